package com.tencent.tmf.shark.api.wrapper.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MacUtil {
    /**
     * The Wi-Fi MAC address, or null when it cannot be read.
     */
    public static String getMac(Context context) {
        try {
            // Any failure, such as no Wi-Fi service or a missing permission, gives null. Newer
            // Android versions return a fixed placeholder rather than the real address.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
            return null;
        }
    }
}
