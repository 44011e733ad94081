/*
 * Adds process and network helpers to ProcessUtils: a main-process check that compares the current
 * process name, a label for the active network, and the app's version name read through AppUtil.
 */
package com.tencent.tmf.statistics.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmf.base.api.utils.AppUtil;
import com.tencent.tmf.utils.ProcessUtils;

public class ProcessUtils2 extends ProcessUtils {

    public static boolean isMainProcess(Context context, String mainProcessName) {
        String name = getCurrentProcessName(context);
        // A process name that cannot be found counts as not the main process.
        return name != null && name.equals(mainProcessName);
    }

    /**
     * "wifi", or the mobile network's extra info (its APN), or null without a network.
     */
    public static String getApn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        // Wi-Fi gives "wifi"; any other type gives getExtraInfo, which may itself be null.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getExtraInfo();
    }

    public static String getAppVersion(Context context) {
        return AppUtil.getVersionName(context);
    }
}
