package com.tencent.tmf.hotpatch.api.controller.report;

import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchInfo;
import com.tencent.tmf.shark.api.SharkExtra;

import java.util.List;

/**
 *
 * @Description: 上报接口
 */
public interface IHotpatchReportController {

    /**
     * 上报补丁下载结果
     *
     * @param inApplyTime 补丁下发时间
     * @param newVersion  要更新到的版本号
     * @param result      结果
     * @param step        返回更新的步骤
     * @param rqdId       腾讯分析返回RQD_ID
     * @param downloadTime
     * @param sharkExtra  案例测信息
     */
    void report(long inApplyTime, int newVersion, int result, int step, byte[] rqdId, long downloadTime, SharkExtra sharkExtra);

    /**
     * 上报补丁更新结果
     *
     * @param patchInfo    补丁信息
     * @param asyncResult  异步结果
     * @param localVersion 本地补丁版本
     */
    void report(HotPatchInfo patchInfo, int asyncResult, int localVersion);

    /**
     * 上报补丁更新步骤耗时
     *
     * @param phaseResultList 补丁步骤结果
     * @param sharkExtra      案例测信息
     */
    void report(List<PhaseResult> phaseResultList, SharkExtra sharkExtra);

    /**
     * 自定义上报
     *
     * @param errCode 错误码
     * @param data    参数
     */
    void report(int errCode, String data);
}
