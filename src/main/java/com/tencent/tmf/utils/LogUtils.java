/*
 * A logging helper with only static methods; w logs a throwable at warning level.
 */
package com.tencent.tmf.utils;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }
}
