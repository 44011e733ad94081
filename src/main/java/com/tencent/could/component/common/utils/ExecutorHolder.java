/*
 * Holds one thread pool built at construction; the nested holder's static field gives a single
 * shared instance, created when that holder class first loads.
 */
package com.tencent.could.component.common.utils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {

    public ThreadPoolExecutor executor;

    public static final class InstanceHolder {

        public static final ExecutorHolder INSTANCE = new ExecutorHolder();
    }

    public ExecutorHolder() {
        createExecutor();
    }

    public final void createExecutor() {
        // Up to 8 threads stay alive, and idle extras die after 60 seconds; tasks are handed
        // straight to a thread, and once all 64 are busy the submitting thread runs the task
        // itself.
        this.executor = new ThreadPoolExecutor(
                8,
                64,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
