/*
 * Gathers device facts for reports: build constants, display metrics taken from the context's
 * resources, total memory and storage, the primary ABI, and Wi-Fi state. Sizes are returned as
 * decimal text of byte counts. Lookups that need a system service return null or false when that
 * service is not available.
 */
package com.tencent.tmf.statistics.impl.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        // Follows the resources' current display metrics, so width and height can swap with
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Total RAM in bytes, as text.
     */
    public static String getRamSize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed MemoryInfo; totalMem is a byte count, e.g. "4000000000".
        manager.getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    /**
     * Size of the data partition in bytes, as text.
     */
    public static String getRomSize() {
        // Measures the partition that holds the data directory, not external storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(statFs.getTotalBytes());
    }

    public static String getCpuInfo() {
        // The first entry is the most preferred ABI, e.g. "arm64-v8a"; an empty list gives null.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    public static String getMac(Context context) {
        try {
            // Asks the application context for the Wi-Fi service; any exception along the way
            // yields null.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // true only when an active network exists, is connected and is of the Wi-Fi type; no
        // active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
