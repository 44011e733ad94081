/*
 * Collects device facts from Build, the application info, a sysfs file, the runtime and the system
 * and data partitions. The sysfs read and the partition sizes go through SettingsStore.
 */
package com.tencent.tmf.shark.api.wrapper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import shark.SettingsStore;

/**
 * Device facts for the registration record.
 */
public class EnvUtil {
    /**
     * {model, Android release, CPU ABI}.
     */
    public static String[] getPhoneInfo(Context context) {
        return new String[]{Build.MODEL, Build.VERSION.RELEASE, Build.CPU_ABI};
    }

    public static boolean isBuildIn(Context context) {
        // True when the app's flags carry FLAG_SYSTEM, that is, it is installed as a system app.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String getMaxCpuFreq() {
        return SettingsStore.readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    public static int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getSystemAndDataSize() {
        // The sum of the total sizes of the system root and data directories, as SettingsStore
        // reports them.
        return SettingsStore.getTotalSize(Environment.getRootDirectory()) + SettingsStore.getTotalSize(Environment.getDataDirectory());
    }
}
