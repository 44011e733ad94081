/*
 * Queues upgrade stage reports in ReportPrefs and sends them in batches over shark.
 * reportUpgradeStage stores each report as an underscore-joined string and schedules a flush on a
 * private handler thread three seconds later. flushReports reads every stored entry, turns the
 * well-formed ones into PhaseResult records and sends them as one request. Stored entries are
 * removed only after the server confirms the batch, so entries from a failed send stay stored for
 * a later flush.
 */
package app.upgrade;

import Protocol.MPhaseResultReport.CSReportPhaseResult;
import Protocol.MPhaseResultReport.PhaseResult;
import Protocol.MPhaseResultReport.SCReportPhaseResult;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallbackEx;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.upgrade.api.IUpgradeReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PhaseReporter implements IUpgradeReporter {

    /**
     * Bound to the looper of its own HandlerThread, so flushes run off the caller's thread, one at
     * a time.
     */
    public Handler handler;

    public PhaseReporter() {

        HandlerThread ht = new HandlerThread("TMF_Upgrade_Report");
        ht.start();
        handler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Log.d("TMF_Upgrade_Report", "MSG_REPORT");
                    // Drops any flush still queued, so several reports within the delay window are
                    // sent in one flush.
                    handler.removeMessages(1);
                    flushReports();
                }
            }
        };
    }

    public final void flushReports() {
        IShark shark = com.tencent.tmf.upgrade.utils.UpdateInfo.getShark();
        // Without a shark instance nothing is sent and the entries stay stored.
        if (shark == null) return;

        Map allInfo = ReportPrefs.getInstance().getAllReports();
        // The trace id goes with the request through SharkExtra rather than into each PhaseResult.
        String traceid = com.tencent.tmf.upgrade.impl.UpgradeChecker.getInstance().getTraceId();
        Log.d("TMF_Upgrade_Report", "report map.size=" + allInfo.size());
        final ArrayList<PhaseResult> phaseResults = new ArrayList<>();
        final ArrayList<String> reportedKeys = new ArrayList<>();
        for (Iterator iterator = allInfo.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry next = (Map.Entry) iterator.next();
            String key = (String) next.getKey();
            String value = (String) next.getValue();
            // 值格式: taskId_cmdId_pushId_traceId_stage
            String[] onAct = value.split("_");
            // Only entries with exactly five parts become results, and the trace id part at index
            // 3 is not used; for "100_200_300_t1_5" this gives taskId 100, cmd 200, pushId 300,
            // phase 4 and result 71.
            if (onAct.length == 5) {
                long taskId = Long.parseLong(onAct[0]);
                int cmdId = Integer.parseInt(onAct[1]);
                long pushId = Long.parseLong(onAct[2]);
                int taskStatus = Integer.parseInt(onAct[4]);
                PhaseResult result = new PhaseResult();
                result.cmd = cmdId;
                result.taskId = taskId;
                result.pushId = pushId;
                result.phase = mapPhase(taskStatus);
                result.result = mapResult(taskStatus);

                phaseResults.add(result);
            }
            // Added even for entries that did not split into five parts, so those are also removed
            // after a successful send.
            reportedKeys.add(key);
        }
        CSReportPhaseResult request = new CSReportPhaseResult();
        request.resultList = phaseResults;
        for (PhaseResult phaseResult : phaseResults) {
            Log.d("TMF_Upgrade_Report", "reportUpgradeStage phaseResult.taskId=" + phaseResult.taskId + ",phaseResult.cmdId=" + phaseResult.cmd + ",phaseResult.phase=" + phaseResult.phase + ",phaseResult.result=" + phaseResult.result + ",pushId=" + phaseResult.pushId);
        }
        SCReportPhaseResult response = new SCReportPhaseResult();
        // Command 3411 with a 10000 ms timeout; success requires errcode 0, datalen 0, reply
        // command 13411, an SCReportPhaseResult and a result of 0.
        shark.sendSharkEx(3411, request, response, 0, new ISharkCallbackEx() {
            @Override
            public void onFinish(int tranid, int cmdid, int errcode, int datalen, JceStruct obj, SharkExtra sharkExtra) {
                Log.d("TMF_Upgrade_Report", "reportUpgradeStage seqNo=" + tranid + ",cmdId=" + cmdid + ",retCode=" + errcode + ",dataRetCode=" + datalen + ",resp=" + obj);
                if (errcode == 0 && datalen == 0 && cmdid == 13411 && obj instanceof SCReportPhaseResult) {
                    SCReportPhaseResult scReportPhaseResult = (SCReportPhaseResult) obj;
                    if (scReportPhaseResult.result == 0) {
                        try {
                            //上报成功后,删除已上报内容
                            for (String key : reportedKeys) {
                                boolean result = ReportPrefs.getInstance().removeReport(key);
                                Log.d("TMF_Upgrade_Report", "UpgradeReportDao remove key = " + key + ", result = " + result);
                            }
                            phaseResults.clear();
                            reportedKeys.clear();
                        } catch (Throwable e) {
                            Log.e("TMF_Upgrade_Report", "UpgradeReporter crash on shark finish. " + e.getMessage());
                        }
                    }
                }
            }
        }, 10000L, new SharkExtra().putTraceId(traceid));
    }

    @Override
    public void reportUpgradeStage(UpgradeReportInfo info, int stage) {
        Log.i("TMF_Upgrade_Report", "reportUpgrade info:" + info.toString() + ", Stage:" + stage);
        // The key is the current time in milliseconds plus the stage, and the value is
        // taskId_cmdId_pushId_traceId_stage, matching what flushReports parses.
        ReportPrefs.getInstance().putReport(
                System.currentTimeMillis() + "_" + stage,
                info.getTaskId() + "_" + info.getCmdId() + "_" + info.getPushId()
                        + "_" + info.getTraceId() + "_" + stage);
        // Each call queues another delayed message, and the first one to fire removes the rest.
        handler.sendEmptyMessageDelayed(1, 3000L);
    }


    // 上报阶段对应的PhaseResult.phase
    public final int mapPhase(int code) {
        // Unlisted stages pass through unchanged, e.g. 14 stays 14, while 11 and 12 both map to
        // 10.
        switch (code) {
            case 1:
                return 3;
            case 2:
                return 8;
            case 3:
            case 5:
                return 4;
            case 4:
            case 6:
                return 9;
            case 7:
                return 6;
            case 8:
            case 9:
                return 7;
            case 10:
                return 5;
            case 11:
            case 12:
                return 10;
            case 13:
                return 2;
            default:
                return code;
        }
    }

    // 上报阶段对应的PhaseResult.result
    public final int mapResult(int code) {
        // Failure results are 71 for stages 5 and 6 and 31 for stage 9; stages outside both lists,
        // such as 11, give -1.
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 12:
            case 13:
                return 0;
            case 5:
            case 6:
                return 71;
            case 9:
                return 31;
            default:
                return -1;
        }
    }

}
