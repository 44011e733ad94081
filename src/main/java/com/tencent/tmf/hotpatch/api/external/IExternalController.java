/*
 * Declares a registry of four replaceable hotpatch collaborators (network, patch-info cache,
 * download and report), each with a getter and a matching setter, so an implementation can hold
 * whichever instances the host installs and hand them to callers.
 */
package com.tencent.tmf.hotpatch.api.external;

import com.tencent.tmf.hotpatch.api.controller.cache.IPatchInfoCacheController;
import com.tencent.tmf.hotpatch.api.controller.download.IDownloadController;
import com.tencent.tmf.hotpatch.api.controller.report.IHotpatchReportController;
import com.tencent.tmf.hotpatch.api.controller.service.IPatchNetworkController;

/**
 *
 * @Description: 对外接口管理类
 */
public interface IExternalController {

    /**
     * 获取网络接口网关
     *
     * @return
     */
    IPatchNetworkController getHotpatchNetworkController();

    /**
     * 获取补丁信息相关接口
     *
     * @return
     */
    IPatchInfoCacheController getPatchInfoController();

    /**
     * 获取下载补丁的接口
     *
     * @return
     */
    IDownloadController getDownloadController();

    /**
     * 获取上报接口
     *
     * @return
     */
    IHotpatchReportController getReportController();

    /**
     * Installs the instance that getDownloadController later returns; the other setters below work
     * the same way for their own getter.
     */
    void setDownloadController(IDownloadController downloadController);


    void setHotpatchNetworkController(IPatchNetworkController patchNetworkController);

    void setPatchInfoController(IPatchInfoCacheController patchInfoCacheController);

    void setReportController(IHotpatchReportController hotpatchReportController);

}
