/*
 * Holds one process-wide application context. getAppContext returns null until setAppContext has
 * run.
 */
package com.tencent.tmf.upgrade.utils;

import android.content.Context;

public class ContextHelper {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
