/*
 * A lazily created singleton that sends hot patch reports through a ReportService built from the
 * TMFBase config. Two report overloads pass their arguments unchanged to that service. The
 * overload taking a result code with a command string and the one taking a HotPatchInfo with codes
 * have empty bodies, so calls to them do nothing.
 */
package com.tencent.tmf.hotpatch.api.controller;

import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.report.ReportService;
import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchInfo;
import com.tencent.tmf.hotpatch.api.controller.report.IHotpatchReportController;
import com.tencent.tmf.shark.api.SharkExtra;

import java.util.List;

/**
 * 热补丁上报，转发至ReportService
 **/
public class HotPatchReportController implements IHotpatchReportController {
    /**
     * volatile lets the double-checked locking in get publish a fully constructed instance.
     */
    private static volatile HotPatchReportController sInstance;
    private ReportService reportService;

    private HotPatchReportController() {
        // The service is built once, from the config present at the first get() call.
        reportService = ReportService.with(TMFBase.getsConfig());
    }

    public static HotPatchReportController get() {
        if (sInstance == null) {
            synchronized (HotPatchReportController.class) {
                if (sInstance == null) {
                    sInstance = new HotPatchReportController();
                }
            }
        }
        return sInstance;
    }


    @Override
    public void report(long requestSeq, int cmdId, int resultCode, int dataRetCode, byte[] data, long time, SharkExtra sharkExtra) {
        reportService.report(requestSeq, cmdId, resultCode, dataRetCode, data, time, sharkExtra);
    }

    @Override
    public void report(int resultCode, String requestDataCmd) {

    }

    @Override
    public void report(HotPatchInfo hotPatchInfo, int resultCode, int retMsg) {

    }

    @Override
    public void report(List<PhaseResult> actions, SharkExtra sharkExtra) {
        reportService.report(actions, sharkExtra);
    }
}
