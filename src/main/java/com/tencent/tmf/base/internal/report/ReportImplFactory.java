package com.tencent.tmf.base.internal.report;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.base.api.TMFBaseConfig;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.report.IReport;
import com.tencent.tmf.base.protocol.CSReportPhaseResult;
import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.base.protocol.SCReportPhaseResult;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallbackEx;
import com.tencent.tmf.shark.api.SharkExtra;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the report implementation: phase results go to the server as a CSReportPhaseResult
 * (cmd 3411, reply 13411) over the config's shark channel.
 */
public final class ReportImplFactory {

    private ReportImplFactory() {
    }

    /**
     * Returns null when there is no config or no shark, so reports are dropped.
     */
    public static IReport create(TMFBaseConfig config) {
        return config == null || config.getShark() == null ? null : new SharkReport(config.getShark());
    }

    private static final class SharkReport implements IReport {

        private static final Logger sLogger = TMFBaseLoggerFactory.getLogger("TMFBase", "Report");
        private final IShark shark;

        SharkReport(IShark shark) {
            this.shark = shark;
        }

        @Override
        public void report(long cmdId, int result, int resultCode, int netType, byte[] buffer) {
        }

        // Arguments, as the callers pass them: taskId, cmd, phase, result, extraData, pushId, extra.
        @Override
        public void report(long taskId, int cmd, int phase, int result, byte[] data, long pushId, SharkExtra extra) {
            // A single result is wrapped as a one-item list so it is sent the same way as a batch.
            PhaseResult phaseResult = new PhaseResult();
            phaseResult.taskId = taskId;
            phaseResult.cmd = cmd;
            phaseResult.phase = phase;
            phaseResult.result = result;
            phaseResult.extraData = data;
            phaseResult.pushId = pushId;
            List<PhaseResult> results = new ArrayList<>();
            results.add(phaseResult);
            report(results, extra);
        }

        @Override
        public void report(List<PhaseResult> results) {
            // No SharkExtra is passed on.
            report(results, null);
        }

        @Override
        public void report(List<PhaseResult> results, SharkExtra extra) {
            // A null or empty list sends nothing.
            if (results == null || results.isEmpty()) {
                return;
            }
            CSReportPhaseResult request = new CSReportPhaseResult();
            // Copied so later changes to the caller's list do not alter the request.
            request.resultList = new ArrayList<>(results);
            // The reply is only logged; nothing here retries a failed report.
            shark.sendSharkEx(3411, request, new SCReportPhaseResult(), 0, new ISharkCallbackEx() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp, SharkExtra sharkExtra) {
                    sLogger.info("report phase results: cmd={} retCode={} dataRetCode={}", cmdId, retCode, dataRetCode);
                }
            }, 10000L, extra);
        }
    }
}
