package com.tencent.tmf.statistics.impl.task;

import android.os.Process;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.event.EtError;
import com.tencent.tmf.statistics.impl.util.ProcessUtils2;

/**
 * Stores an error event at once on the calling thread (it may be about to die); it is sent with
 * the stored events at the next start.
 */
public class ErrorTask implements Runnable {

    private final int exceptionTag;
    private final String exceptionName;
    private final long eventTime;
    private final String exceptionStack;
    private final int reason;

    // errorCode and extra have no field in the error event.
    public ErrorTask(int exceptionTag, String exceptionName, int errorCode, long eventTime,
                     String exceptionStack, int reason, String extra) {
        this.exceptionTag = exceptionTag;
        this.exceptionName = exceptionName;
        this.eventTime = eventTime;
        this.exceptionStack = exceptionStack;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Process and thread ids are those of the thread that calls run, not the one that built
        // the task.
        EtError et = new EtError(exceptionTag, ProcessUtils2.getCurrentProcessName(StatManager.context),
                Process.myPid(), Thread.currentThread().getId(), exceptionName, reason, exceptionStack);
        // Set before storing, so the stored JSON carries the time of the error rather than the
        // time it was stored.
        et.ts = eventTime;
        Tasks.stampAndStore(et);
    }
}
