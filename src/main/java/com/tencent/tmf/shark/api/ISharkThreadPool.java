/*
 * Runs the channel's named tasks, ordinary or urgent, and makes new HandlerThreads at a given
 * priority.
 */
package com.tencent.tmf.shark.api;

import android.os.HandlerThread;

public interface ISharkThreadPool {
    void addTask(Runnable runnable, String name);

    void addUrgentTask(Runnable runnable, String name);

    HandlerThread newFreeHandlerThread(String name, int priority);
}
