/*
 * Wraps one network request for NetManager's task queue and retries it on failure. The constructor
 * builds a NetRequestImpl carrying the callback marker and parameters. getDelay reports the time
 * left until retryAt, which starts at zero, so a new task's delay is negative and it counts as due
 * at once.
 */
package com.tencent.could.component.common.net;

import com.tencent.could.component.common.eventreport.entry.NetWorkParam;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class NetWorkTask implements Runnable, Delayed {
    public NetRequest request;
    public long retryAt;
    public int retryCount;
    public String errorMessage = "";

    public NetWorkTask(NetMarker callback, NetWorkParam param) {
        this.request = new NetRequestImpl();
        ((NetRequestImpl) this.request).setMarker(callback);
        ((NetRequestImpl) this.request).setParam(param);
    }

    @Override
    public int compareTo(Delayed o) {
        return 0;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(retryAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        try {
            ((NetRequestImpl) request).execute();
        }
        catch (Exception e)
        {
            // A failure re-queues the same task, at most three times; the last one reaches the callback.
            errorMessage = e.getMessage();
            // Post-increment trace: failures seen at counts 0, 1 and 2 re-queue; the fourth
            // failure sees 3 and reports, giving one attempt plus three retries.
            if (retryCount++ >= 3) {
                ((TypedNetCallback<?>) ((NetRequestImpl) request).marker).postResult("request fail: " + errorMessage);
                return;
            }
            NetManager manager = NetManager.INSTANCE;
            // 3秒后重新入队重试
            retryAt = System.currentTimeMillis() + 3000L;
            manager.taskQueue.offer(this);
        }
    }
}
