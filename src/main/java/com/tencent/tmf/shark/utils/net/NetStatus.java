package com.tencent.tmf.shark.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Cached state of the active network: networkType 0 none, 1 mobile, 3 Wi-Fi; mobileNetType is the
 * mobile APN kind (-1 unknown); mobileSubtype is the radio subtype.
 */
public class NetStatus {
    public static boolean cacheValid = false;
    public static int networkType = 0;
    public static int mobileNetType = -1;
    public static int mobileSubtype = 0;

    public static synchronized void refresh(Context context) {
        // Once the cache is valid it is kept; refresh itself never resets cacheValid.
        if (cacheValid) {
            return;
        }
        NetworkInfo info = null;
        try {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Throwable e) {
            // no access: counted as no network
        }
        // Every type other than Wi-Fi, Ethernet included, counts as mobile (1).
        networkType = info == null ? 0 : info.getType() == ConnectivityManager.TYPE_WIFI ? 3 : 1;
        // On Wi-Fi this holds the Wi-Fi network's own subtype.
        mobileSubtype = info == null ? 0 : info.getSubtype();
        cacheValid = true;
    }
}
