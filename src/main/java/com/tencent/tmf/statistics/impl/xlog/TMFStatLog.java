package com.tencent.tmf.statistics.impl.xlog;

import android.util.Log;

import com.tencent.tmf.statistics.impl.StatManager;

/**
 * Statistics log to logcat; debug lines only when the config enables debug.
 */
public final class TMFStatLog {

    private static final String TAG = "TMFStat";

    private TMFStatLog() {
    }

    public static void printD(String msg) {
        // Debug lines are dropped while the config is unset, so any printed before init are lost.
        if (StatManager.config != null && StatManager.config.isDebugEnable()) {
            Log.d(TAG, msg);
        }
    }

    public static void printE(String msg) {
        // Errors always print, whether or not a config exists.
        Log.e(TAG, msg);
    }
}
