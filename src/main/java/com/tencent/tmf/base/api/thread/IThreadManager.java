/*
 * Declares the task-scheduling operations ThreadManager implements: pooled, single-thread, delayed
 * and UI-thread execution.
 */
package com.tencent.tmf.base.api.thread;

import java.util.List;

public interface IThreadManager {
    void runOnMultiThread(Runnable r);

    void runOnMultiThread(List<Runnable> list);

    void runOnSingleThread(Runnable r);

    void runOnSingleThreadOnDelay(Runnable r, long milliseconds);

    void runOnUIThread(Runnable r);
}
