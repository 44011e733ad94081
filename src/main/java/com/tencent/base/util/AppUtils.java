/*
 * Static helpers that read the app's identity, version and debug flag, test whether another
 * package is installed, read or fix the screen orientation, and launch the system installer. The
 * two version getters share getPackageInfo, which looks up the app's own package and turns a
 * failed lookup into null.
 */
package com.tencent.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.File;

public class AppUtils {

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives version code 0 here and an empty name in getAppVersionName.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isApkInDebug(Context context) {
        // FLAG_DEBUGGABLE comes from the manifest's debuggable attribute. The mask ignores every
        // other flag.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setHorizontalLandscape(Activity activity) {
        // Pins the activity to landscape, ignoring the sensor, until another orientation is
        // requested.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setVerticalPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Opens the system installer for the apk at path; nothing happens when the file is missing.
     */
    public static void startInstallApp(Context context, String authority, String path) {
        Intent intent = ProcessUtils.installApk(context, new File(path), authority);
        // When ProcessUtils returns a null intent, nothing is started and the call returns
        // quietly.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
