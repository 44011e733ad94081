/*
 * Holds one shared single-thread executor. Tasks passed to execute run in submission order on one
 * background thread, never two at once.
 */
package com.tencent.ocr.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the recognition's background chores one after another.
 */
public class ThreadPoolUtils {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final class Holder {
        public static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
