/*
 * Implements the controller registry as a lazily created process-wide singleton. Callers fill it
 * through the setters and read it through the getters. The fields are plain references with no
 * synchronization, so a controller set on one thread is not guaranteed to be visible to another.
 * Each getter returns null until its setter has run.
 */
package com.tencent.tmf.hotpatch.impl;

import com.tencent.tmf.hotpatch.api.controller.cache.IPatchInfoCacheController;
import com.tencent.tmf.hotpatch.api.controller.download.IDownloadController;
import com.tencent.tmf.hotpatch.api.controller.report.IHotpatchReportController;
import com.tencent.tmf.hotpatch.api.controller.service.IPatchNetworkController;
import com.tencent.tmf.hotpatch.api.external.IExternalController;

/**
 *
 * @Description: 对外统一接口
 */
public class ControllerManagers implements IExternalController {
    /**
     * Volatile so the double-checked lazy creation in get cannot hand another thread a reference
     * to a partly constructed instance.
     */
    private static volatile ControllerManagers sInstance;
    private IDownloadController mDownloadController;
    private IPatchNetworkController mNetworkController;
    private IPatchInfoCacheController mPatchInfoController;
    private IHotpatchReportController mReportController;

    /**
     * Private so get is the only way to obtain an instance.
     */
    private ControllerManagers() {

    }

    public static ControllerManagers get() {
        // The first unsynchronized check skips locking once the instance exists; the second,
        // inside the lock, stops two racing threads from each creating one.
        if (null == sInstance) {
            synchronized (ControllerManagers.class) {
                if (null == sInstance) {
                    sInstance = new ControllerManagers();
                }
            }
        }
        return sInstance;
    }

    @Override
    public IDownloadController getDownloadController() {
        // Null until setDownloadController has been called.
        return mDownloadController;
    }

    @Override
    public IPatchNetworkController getHotpatchNetworkController() {
        return mNetworkController;
    }

    @Override
    public IPatchInfoCacheController getPatchInfoController() {
        return mPatchInfoController;
    }

    @Override
    public IHotpatchReportController getReportController() {
        return mReportController;
    }

    @Override
    public void setDownloadController(IDownloadController downloadController) {
        this.mDownloadController = downloadController;
    }

    @Override
    public void setHotpatchNetworkController(IPatchNetworkController patchNetworkController) {
        this.mNetworkController = patchNetworkController;
    }

    @Override
    public void setPatchInfoController(IPatchInfoCacheController patchInfoCacheController) {
        this.mPatchInfoController = patchInfoCacheController;
    }

    @Override
    public void setReportController(IHotpatchReportController hotpatchReportController) {
        this.mReportController = hotpatchReportController;
    }
}
