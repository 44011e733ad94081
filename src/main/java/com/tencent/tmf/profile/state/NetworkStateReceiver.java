/*
 * Reacts to connectivity broadcasts by telling ProfileUploader whether a network is connected and,
 * if so, which one. On API level 23 and later it walks all networks and reports the first
 * connected one; on older levels it checks only the Wi-Fi and mobile types, preferring Wi-Fi. The
 * outcome is logged in both paths.
 */
package com.tencent.tmf.profile.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkStateReceiver() {}

    public static NetworkStateReceiver getInstance() {
        return NetworkStateReceiver.InstanceHolder.getInstance();
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("TMF_ProfileNetWork", "onReceive network state changed");
        int currentSdkVersion = Build.VERSION.SDK_INT;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        String netLogMsg = "";
        if (currentSdkVersion >= 23) {
            Network[] networks = connectivityManager.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            boolean allNetworksAreDisConnected = true;

            // Stops at the first connected network, so at most one connected report is sent per
            // broadcast and the log text lists only the networks checked up to that point.
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo == null) {
                    // Skips a network that has no info and examines the rest.
                    continue;
                }

                sb.append(networkInfo.getTypeName()).append(" connect is ").append(networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                    allNetworksAreDisConnected = false;
                    ProfileUploader.getInstance().onNetworkChanged(true, networkInfo);
                    break;
                }
            }


            // Reached with the flag still true when no network is connected, including when
            // getAllNetworks returns an empty array.
            if (allNetworksAreDisConnected) {
                ProfileUploader.getInstance().onNetworkChanged(false, null);
            }

            netLogMsg = "network：" + sb.toString();
        } else {
            // Types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
            if (wifiInfo == null && mobileInfo == null) {
                // Returns without reporting if neither network type has info. A type with no
                // info, as on devices without a mobile radio, counts as disconnected.
                return;
            }
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();

            // When both are connected, the Wi-Fi info is the one reported.
            if (wifiConnected && mobileConnected) {
                ProfileUploader.getInstance().onNetworkChanged(true, wifiInfo);
                netLogMsg = "WiFi is connected, mobile net is connected";
            } else if (wifiConnected && !mobileConnected) {
                ProfileUploader.getInstance().onNetworkChanged(true, wifiInfo);
                netLogMsg = "WiFi is connected, mobile net is disConnected";
            } else if (!wifiConnected && mobileConnected) {
                ProfileUploader.getInstance().onNetworkChanged(true, mobileInfo);
                netLogMsg = "WiFi is disConnected, mobile net is connected";
            } else {
                ProfileUploader.getInstance().onNetworkChanged(false, null);
                netLogMsg = "all network disConnected";
            }
        }

        Log.d("TMF_ProfileNetWork", netLogMsg);
    }

    /**
     * Single instance created on the first getInstance call; the private constructor keeps other
     * code from making more.
     */
    public static class InstanceHolder {
        private static NetworkStateReceiver instance = new NetworkStateReceiver();

        public static NetworkStateReceiver getInstance() {
            return instance;
        }
    }
}
