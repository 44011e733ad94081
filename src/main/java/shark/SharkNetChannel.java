/*
 * Tracks each network request as a TaskRecord keyed by sequence number, from creation to final
 * report. createTask registers a record, and the logStep methods then set step bits and return
 * codes and log the milliseconds since the previous step. finishAndReport removes the record,
 * derives a final code, logs a one-line summary and reports it to the ISharkOutlet. A
 * NetworkMonitor listener flags every live record when the network changes. pendingSeqs holds only
 * the tasks created with track set, and cmdFlags is a separate per-command option table.
 */
package shark;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.Shark;

import skahr.NetworkMonitor;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

public class SharkNetChannel {

    public SharkNetChannel(ISharkOutlet outerReporter, SharkImpl config) {
        this.outlet = outerReporter;
        this.config = config;

        try {
            // If the lookup fails, powerManager stays null and createTask leaves screenOn false.
            powerManager = (PowerManager) (Shark.getAppContext().getSystemService(Context.POWER_SERVICE));
        } catch (Throwable e) {
            // ignore
        }

        NetworkMonitor.getInstance().addListener(new NetworkMonitor.NetworkChangeListener() {

            @Override
            public void onNetworkChanged() {
                // Marks the tasks that were in flight when the network changed, so finishAndReport
                // can rewrite their network error codes.
                synchronized (tasks) {
                    if (tasks.size() <= 0) {
                        return;
                    }

                    // for all task, mark networkChanged as true;
                    SharkLogger.debug("SharkTracker", "[shark_tcp]mark network changed for every running task, seqNos: " + tasks.getMap().keySet());
                    for (Iterator<Map.Entry<Integer, TaskRecord>> iter = tasks.getMap().entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry<Integer, TaskRecord> entry = iter.next();

                        entry.getValue().networkChanged = true;
                    }
                }
            }
        });
    }

    /**
     * Per-request trace state. stepBits records every step number logged. tcpRetCode, httpRetCode
     * and retCode hold the last code for TCP steps, HTTP step 52 and all other steps. startTime is
     * used for the total cost, and stepTime for the time between steps.
     */
    public static class TaskRecord {
        public BitSet stepBits = new BitSet();
        public int cmd = 0;
        public String apiName = "";
        public String reason = "";
        public boolean screenOn = false;
        public boolean networkChanged = false;
        public long timeout = 0;
        public int tcpRetCode = 0;
        public int httpRetCode = 0;
        public int retCode = 0;
        public long startTime = System.currentTimeMillis();
        public long stepTime = System.currentTimeMillis();
        public String sendFlow = "";
        public String recFlow = "";
        public boolean silent = false;
        public boolean canceled = false;
    }

    public void removeCmdFlag(byte cmd) {
        synchronized (cmdFlags) {
            cmdFlags.delete(cmd);
        }
    }

    public void putCmdFlag(byte cmd, int optionFlag) {
        synchronized (cmdFlags) {
            // SparseIntArray.append also accepts keys that arrive out of order, so it works as a
            // plain put.
            cmdFlags.append(cmd, optionFlag);
        }
    }

    public void startTask(int seqNo, int cmd, long timeoutMS, String reason) {
        startTaskEx(seqNo, cmd, timeoutMS, reason, false, false);
    }

    public void startTaskEx(int seqNo, int cmd, long timeoutMS, String reason, boolean silent, boolean track) {
        createTask(seqNo, cmd, timeoutMS, reason, silent, track, null);
    }

    /**
     * The record is stored before it is tracked, so hasPendingTasks only counts sequence numbers
     * that also have a record. The command argument goes into pendingSeqs only; the record's cmd
     * is set later by the logStep methods.
     */
    public void createTask(int seqNo, int cmd, long timeoutMS, String reason, boolean silent, boolean track, String api) {
        TaskRecord taskRecord = new TaskRecord();
        taskRecord.apiName = api;
        taskRecord.reason = reason;
        taskRecord.timeout = timeoutMS;
        taskRecord.silent = silent;

        if (powerManager != null) {
            try {
                // Screen state is sampled once, when the task starts, and reported unchanged at
                // finish.
                taskRecord.screenOn = powerManager.isScreenOn();
            } catch (Throwable e) {

                // ignore
            }
        }

        synchronized (tasks) {
            tasks.put(seqNo, taskRecord);
        }

        if (track) {
            synchronized (pendingSeqs) {
                pendingSeqs.append(seqNo, cmd);
            }
        }
    }

    public void setTaskApiName(int cmd, int seqNo, String apiName) {
        TaskRecord taskRecord = null;
        synchronized (tasks) {
            taskRecord = tasks.get(seqNo);
        }

        if (taskRecord != null) {
            taskRecord.apiName = apiName;
        }
    }

    public void logStep(String seqTrace, int cmd, int seqNo, int step, int retCode) {
        logStepWithFlow(seqTrace, cmd, seqNo, step, retCode, null);
    }

    /**
     * Updates a task that is still registered and returns silently for unknown or finished
     * sequence numbers. flowTrace goes to recFlow, so this variant logs the receive side.
     */
    public void logStepWithFlow(String seqTrace, int cmd, int seqNo, int step, int retCode, String flowTrace) {
        TaskRecord taskRecord = null;
        synchronized (tasks) {
            taskRecord = tasks.get(seqNo);
        }

        if (taskRecord == null) {
            return;
        }

        taskRecord.cmd = cmd;

        if (flowTrace != null) {
            taskRecord.recFlow = flowTrace;
        }

        taskRecord.stepBits.set(step, true);
        // Step 41 is the TCP result and step 52 the HTTP result; any other step overwrites
        // retCode, which later decides success in finishAndReport.
        if (step == 41) {
            taskRecord.tcpRetCode = retCode;
        } else if (step == 52) {
            taskRecord.httpRetCode = retCode;
        } else {
            taskRecord.retCode = retCode;
        }

        SharkLogger.info("" + seqTrace,
                "[shark_tracker]" + "|cmdId|cmd_" + cmd + "|apiName|apiName_" + taskRecord.apiName +
                        "|st|" + ((config.builder.serverType == 1)?"test":"release") +
                        "|isMain|" + config.builder.isMainShark  +
                        "|in|" + config.builder.instanceName +
                        "|seqNo|seq_" + seqNo + "|step_v2|" + step + "|stepTime|" + (System.currentTimeMillis() - taskRecord.stepTime)
                        + "|retCode|" + retCode + "|recFlow|" + flowTrace);

        // Reset after logging, so the next stepTime in the log measures only the gap since this
        // step.
        taskRecord.stepTime = System.currentTimeMillis();
    }

    public void logStepPacket(String seqTrace, int cmd, int seqNo, PendingPacket packet, int step) {
        logStepPacketWithFlow(seqTrace, cmd, seqNo, packet, step, 0, null);
    }

    /**
     * Send-side counterpart of logStepWithFlow. flow goes to sendFlow, steps 41 and 33 also
     * forward the TCP code and step 52 the HTTP code to the outlet, and the payload length is
     * logged as csData.
     */
    public void logStepPacketWithFlow(String seqTrace, int cmd, int seqNo, PendingPacket packet, int step, int ret, String flow) {
        TaskRecord taskRecord = null;
        synchronized (tasks) {
            taskRecord = tasks.get(seqNo);
        }

        if (taskRecord == null) {
            return;
        }

        taskRecord.cmd = cmd;
        taskRecord.stepBits.set(step, true);
        if (flow != null) {
            taskRecord.sendFlow = flow;
        }

        if (step == 41 || step == 33) {
            taskRecord.tcpRetCode = ret;
            if (outlet != null) {
                outlet.onTcpResult(cmd, ret);
            }
        } else if (step == 52) {
            taskRecord.httpRetCode = ret;
            if (outlet != null) {
                outlet.onHttpResult(cmd, ret);
            }
        } else {
            taskRecord.retCode = ret;
        }

        SharkLogger.info("" + seqTrace,
                "[shark_tracker]" + "|cmdId|cmd_" + cmd + "|apiName|apiName_" + taskRecord.apiName +
                        "|st|" + ((config.builder.serverType == 1)?"test":"release") +
                        "|isMain|" + config.builder.isMainShark  +
                        "|in|" + config.builder.instanceName +
                        "|seqNo|seq_" + seqNo + "|step_v2|" + step + "|stepTime|" + (System.currentTimeMillis() - taskRecord.stepTime)
                        + "|retCode|" + ret + "|sendFlow|" + flow + "|csData|" + ((packet != null && packet.payload != null) ? packet.payload.length : ""));

        taskRecord.stepTime = System.currentTimeMillis();
    }

    /**
     * Logs one step for every packet of a batched request, each under the task found by that
     * packet's type as command and flag as sequence number. Example: totalBytes 304 with 2 items
     * gives flow "304/2" for both. With totalBytes 0 the flow is null, so the tasks' sendFlow is
     * left as it was.
     */
    public void logPacketResults(String seqTrace, int step, HttpConfig.RequestData request, int ret, int totalBytes) {
        if (request == null || request.items == null) {
            return;
        }

        int totalNum = request.items.size();
        if (totalNum <= 0) {
            return;
        }

        for (PendingPacket item : request.items) {
            if (item == null) {
                continue;
            }

            String flow = totalBytes > 0 ? String.format("%d/%d", totalBytes, totalNum) : null;
            logStepPacketWithFlow(seqTrace, item.type, item.flag,
                    item, step, ret, flow);
        }

    }


    public boolean hasPendingTasks() {
        synchronized (pendingSeqs) {
            return pendingSeqs.size() > 0;
        }
    }

    public boolean finishTask(int seqNo) {
        return finishAndReport(seqNo, true);
    }

    /**
     * Returns true only when the task passed through step 50, which the summary reports as the
     * http channel. It returns false for an unknown sequence number. hitSample decides the log
     * marker of a failure and whether a failure reaches the outlet.
     */
    public boolean finishAndReport(int seqNo, boolean hitSample) {
        boolean outlay = false;

        // record
        TaskRecord taskRecord = null;
        synchronized (tasks) {
            taskRecord = tasks.get(seqNo);
        }

        if (taskRecord == null) {
            return outlay;
        }
        // remove this task
        synchronized (tasks) {
            // Removing the record first means that later logStep calls for this sequence number
            // are ignored and a second finish returns false.
            tasks.remove(seqNo);
        }

        synchronized (pendingSeqs) {
            pendingSeqs.delete(seqNo);
        }

        boolean hasHttpStep = taskRecord.stepBits.get(50);
        boolean eccontainsNoNetworkTransferFm = taskRecord.stepBits.get(51);
        boolean timeoutinTcpRecevcieException = taskRecord.stepBits.get(36);
        int retCode = taskRecord.retCode;
        // The derived code differs from the recorded one in two cases. Step 36 forces -2700.
        // Otherwise, when the filtered code is -50000 and the network changed, code R becomes R +
        // 50000 - 550000; for example -50003 becomes -550003.
        if (retCode != 0) {
            if (timeoutinTcpRecevcieException) {
                retCode = -2700;
            } else {
                int generalRetCode = ESharkCode.filterNetworkCode(retCode);
                if (generalRetCode == -50000) {
                    if (taskRecord.networkChanged) {
                        retCode = retCode - generalRetCode - 550000;
                    }
                }
            }
        }

        // report result
        long totalCost = System.currentTimeMillis() - taskRecord.startTime;
        StringBuilder builder = new StringBuilder();
        builder.append("|st|" + ((config.builder.serverType == 1)?"test":"release"));
        builder.append("|isMain|" + config.builder.isMainShark);
        builder.append("|in|" + config.builder.instanceName);
        builder.append("|cmd|cmd_").append(taskRecord.cmd).append("|apiName|apiName_")
                .append(taskRecord.apiName).append("|seqNo|seq_").append(seqNo)
                .append("|isCancel|").append(taskRecord.canceled);

        if (!TextUtils.isEmpty(taskRecord.reason)) {
            builder.append("|reason|").append(taskRecord.reason);
        }

        builder.append("|fm|").append(eccontainsNoNetworkTransferFm)
                .append("|channel|").append(hasHttpStep ? "http" : "tcp").append("|step_v2|")
                .append(taskRecord.stepBits.toString()).append("|isScreenOn|")
                .append(taskRecord.screenOn).append("|isNetworkChanged|").append(taskRecord.networkChanged)
                .append("|tcpRetCode|").append(taskRecord.tcpRetCode).append("|httpRetCode|").append(taskRecord.httpRetCode)
                .append("|retCode|").append(taskRecord.retCode);

        // Shows the rewrite as recorded->derived, e.g. |retCode|-50003->-550003.
        if (retCode != taskRecord.retCode) {
            builder.append("->").append(retCode);
        }

        builder.append("|timeOut|").append(taskRecord.timeout)
                .append("|totalTime|").append(totalCost)
                .append("|sendFlow|").append(taskRecord.sendFlow)
                .append("|recFlow|").append(taskRecord.recFlow);

        // Success depends on the recorded retCode. Successes are logged at info level, with the _t
        // tag once the total exceeds 1500 ms, and failures are logged as warnings.
        if (taskRecord.retCode == 0) {
            SharkLogger.info("SharkTracker", ((totalCost > 1500) ? "[shark_tracker_t]" : "[shark_tracker]")
                    + builder.toString());
        } else {
            if (hitSample) {
                SharkLogger.warn("SharkTracker", "[shark_e]xxxxxxxxxxxx [shark_tracker]" +
                        builder.toString());
            } else {
                SharkLogger.warn("SharkTracker", "[shark_e]tttt [shark_tracker]" +
                        builder.toString());
            }
        }

        // whether the task went through http
        outlay = hasHttpStep;

        if (outlet != null && !taskRecord.silent) {
            int cmd = taskRecord.cmd;
            // Commands between 10000 and 20000 are reported without the 10000 offset, e.g. 10123
            // becomes 123.
            if (cmd > 10000 && cmd < 20000) {
                cmd = cmd - 10000;
            }


            // These four commands are never reported. Successes always reach the outlet, but
            // failures only when hitSample is true.
            if (cmd != 999 && cmd != 794 && cmd != 797 && cmd != 782) {
                if (retCode == 0) {
                    if (!TextUtils.isEmpty(taskRecord.apiName)) {
                        outlet.onConnectResult(cmd, taskRecord.apiName, retCode);
                    } else {
                        outlet.onConnectResult(cmd, retCode);
                    }
                } else if (hitSample) {
                    if (!TextUtils.isEmpty(taskRecord.apiName)) {
                        outlet.onConnectResult(cmd, taskRecord.apiName, retCode);
                    } else {
                        outlet.onConnectResult(cmd, retCode);
                    }

                }
            }
        }

        return outlay;
    }

    public int getCmdFlag(byte cmd) {
        synchronized (cmdFlags) {
            // -1 means no flag was stored for this command.
            return cmdFlags.get(cmd, -1);
        }
    }

    /**
     * Guarded by synchronizing on itself; TaskRecord fields are then updated outside that lock.
     */
    public BoundedMap<Integer, TaskRecord> tasks = new BoundedMap<>(200);
    /**
     * Maps a tracked sequence number to its command; a non-empty array makes hasPendingTasks true.
     */
    public SparseIntArray pendingSeqs = new SparseIntArray();

    public ISharkOutlet outlet = null;

    public SharkImpl config = null;

    public PowerManager powerManager = null;

    public SparseIntArray cmdFlags = new SparseIntArray();
}
