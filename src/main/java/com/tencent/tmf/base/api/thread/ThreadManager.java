/*
 * A lazily created singleton that runs tasks in one of three places. These are a fixed-size pool
 * created along with the instance, the handler UpdateInfo returns for "Business_HandlerThread",
 * and the main thread through a Handler bound to the main looper.
 */
package com.tencent.tmf.base.api.thread;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tmf.base.impl.handler.UpdateInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager implements IThreadManager {
    /**
     * Twice the processor count plus one; for example, 4 cores give 9 threads.
     */
    private static final int DEFAULT_MAX_NUM_THREADS = ((Runtime.getRuntime().availableProcessors() * 2) + 1);
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThreadManager mThreadManager = null;
    private Handler mMainHandler = null;
    private ExecutorService mPool = Executors.newFixedThreadPool(DEFAULT_MAX_NUM_THREADS);

    private ThreadManager() {
        // Binding to the main looper makes runOnUIThread run its tasks on the UI thread whichever
        // thread builds the instance.
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static ThreadManager getInstance() {
        if (mThreadManager == null) {
            synchronized (ThreadManager.class) {
                if (mThreadManager == null) {
                    mThreadManager = new ThreadManager();
                }
            }
        }
        return mThreadManager;
    }

    public void runOnMultiThread(Runnable r) {
        this.mPool.execute(r);
    }

    /**
     * The whole list runs in order on one pool thread, not in parallel. An exception from one
     * runnable skips the runnables after it.
     */
    public void runOnMultiThread(final List<Runnable> runnables) {
        this.mPool.execute(new Runnable() {
            public void run() {
                for (Runnable runnable : runnables) {
                    runnable.run();
                }
            }
        });
    }

    public void runOnSingleThread(Runnable r) {
        // Looks up the handler by the same fixed name on each call and posts the task to it.
        UpdateInfo.getInstance("Business_HandlerThread").post(r);
    }

    public void runOnSingleThreadOnDelay(Runnable r, long delay) {
        // The delay is in milliseconds and is handed straight to postDelayed.
        UpdateInfo.getInstance("Business_HandlerThread").postDelayed(r, delay);
    }

    public void runOnUIThread(Runnable r) {
        this.mMainHandler.post(r);
    }
}
