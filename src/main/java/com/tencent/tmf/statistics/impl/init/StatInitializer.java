package com.tencent.tmf.statistics.impl.init;

import android.util.Log;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.send.EventManager;

/**
 * Starts sending and, once per process, hooks uncaught exceptions to store an error event
 * (when error tracking is on) before the previous handler runs.
 */
public final class StatInitializer {

    private static boolean sHooked;

    private StatInitializer() {
    }

    public static synchronized void start() {
        // This runs on every call; only the hook below is limited to once per process.
        EventManager.getInstance().start();
        if (sHooked) {
            return;
        }
        sHooked = true;
        // The previous handler is kept so it still runs and the process ends as it would without
        // this hook.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    // config can still be null if the crash happens before stats are configured.
                    if (StatManager.config != null && StatManager.config.isErrorTrackenable()) {
                        StatManager.trackError(1, e.getClass().getName(), 0, System.currentTimeMillis(),
                                Log.getStackTraceString(e), 0, thread.getName());
                    }
                } catch (Throwable ignored) {
                    // the crash itself is what matters
                }
                // When there is no previous handler, the crash is only recorded here.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
