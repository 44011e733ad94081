/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager through the context held by AppContext. Any exception, including the one
 * thrown when AppContext has no context yet, counts as no network.
 */
package com.tencent.tmf.profile.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active network, read through AppContext.
 */
public class NetworkUtil {
    public static NetworkInfo getActiveNetworkInfo2() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo2();
        return info != null && info.isConnected();
    }
}
