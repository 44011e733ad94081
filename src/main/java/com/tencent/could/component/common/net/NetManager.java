package com.tencent.could.component.common.net;

import com.tencent.could.component.common.utils.ExecutorHolder;

import java.util.concurrent.DelayQueue;

/**
 * Runs request tasks on the shared executor; a task put on taskQueue runs again once its delay
 * has passed.
 */
public class NetManager {
    public static final NetManager INSTANCE = new NetManager();

    public final DelayQueue<NetWorkTask> taskQueue = new DelayQueue<>();

    private NetManager() {
        // Blocks on take until a task's delay runs out, then hands it to the executor; as a daemon
        // it does not keep the process alive.
        Thread retry = new Thread(() -> {
            try {
                while (true) {
                    execute(taskQueue.take());
                }
            } catch (InterruptedException ignored) {
            }
        }, "NetRetry");
        retry.setDaemon(true);
        retry.start();
    }

    public void execute(NetWorkTask task) {
        ExecutorHolder.InstanceHolder.INSTANCE.executor.execute(task);
    }
}
