/*
 * Implements ISharkThreadPool: normal tasks go to a fixed pool of five workers, each urgent task
 * gets its own new thread, and newFreeHandlerThread returns a HandlerThread that has not been
 * started. Task names are ignored, and null runnables are silently dropped.
 */
package com.tencent.tmf.shark.api.wrapper;

import android.os.HandlerThread;

import com.tencent.tmf.shark.api.ISharkThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleThreadPool implements ISharkThreadPool {
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override // com.tencent.tmf.shark.api.ISharkThreadPool
    public void addTask(Runnable runnable, String name) {
        if (runnable == null) {
            return;
        }
        this.executor.execute(runnable);
    }

    @Override // com.tencent.tmf.shark.api.ISharkThreadPool
    public void addUrgentTask(Runnable runnable, String name) {
        if (runnable == null) {
            return;
        }
        // Urgent tasks skip the pool's queue, so they start even when all five workers are busy.
        new Thread(runnable).start();
    }

    @Override // com.tencent.tmf.shark.api.ISharkThreadPool
    public HandlerThread newFreeHandlerThread(String name, int priority) {
        return new HandlerThread(name, priority);
    }
}
