/*
 * Writes a debug line to logcat under the fixed tag TMFBase.
 */
package com.tencent.tmf.base.api.utils;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d("TMFBase", msg);
    }
}
