/*
 * Reads the connected Wi-Fi network's name through the system WifiManager, and provides the
 * callback-based portal approval check that NetworkUtil uses.
 */
package com.tencent.tmf.shark.utils.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.tmf.shark.api.Shark;

import shark.Logger2;

public class WifiUtil {

    /**
     * Returns an empty string when the manager or the connection info is null or a call throws;
     * otherwise returns exactly what WifiInfo.getSSID gives.
     */
    public static String getSsid() {
        try {
            WifiManager wifiManager = (WifiManager) Shark.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getSSID();
                }
            }
        } catch (Throwable e) {
            Logger2.error("WifiUtil", "[shark_w]getSSID: " + e);
        }

        return "";
    }

    /**
     * Implementations receive two flags: whether a Wi-Fi login is needed, and whether the check
     * hit an error.
     */
    public static interface ApproveCallback {
        /**
         * 返回检测 wifi 是否强制登陆结果
         */
        public void onResult(boolean needWifiApprove, boolean receivedError);
    }

    /**
     * No longer checks anything: reports "no approval needed" to the callback and returns null.
     */
    @Deprecated
    public static String checkWifiApprove(ApproveCallback callback) {
    	// A null callback is allowed and skipped; the null return value alone still means no
    	// approval is needed.
    	if(callback != null) {
    		callback.onResult(false, false);
    	}
        return null;
    }


}
