/*
 * Connects to a Wi-Fi network, toggles Wi-Fi and checks a scan result for encryption. connectWifi
 * has three paths: open the settings screen, use a network request with a WPA2 specifier on
 * Android 10 and later, or add a saved configuration on older versions. Each outcome is reported
 * once through WifiAutoConnectListener. Every WifiManager call goes through getWifiManager, which
 * uses the application context.
 */
package com.tencent.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.core.listener.WifiAutoConnectListener;

public class WifiUtils {

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * With manual the Wi-Fi settings open and the user connects there (listener is not called).
     * Otherwise a WPA2 network is requested: from Android 10 through a network request, before
     * through a saved configuration.
     */
    public static void connectWifi(Context context, String ssid, String bssid, String password, boolean manual, WifiAutoConnectListener listener) {
        if (manual) {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            return;
        }
        // Q is API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password);
            // The BSSID is optional. Without it, any access point with that SSID and passphrase
            // can match.
            if (!TextUtils.isEmpty(bssid)) {
                builder.setBssid(MacAddress.fromString(bssid));
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(builder.build())
                    .build();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // onAvailable reports success once the system joins the requested network.
            // onUnavailable reports failure when no match is found or the user declines.
            manager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    listener.onSuccess();
                }

                @Override
                public void onUnavailable() {
                    listener.onFailure();
                }
            });
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a plain-text SSID and WPA passphrase wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        WifiManager wifiManager = getWifiManager(context);
        // addNetwork returns -1 when the configuration is rejected. enableNetwork with true also
        // disables the other saved networks. Success here means the switch was accepted, not that
        // a connection exists.
        int netId = wifiManager.addNetwork(config);
        if (netId != -1 && wifiManager.enableNetwork(netId, true)) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /**
     * Has no effect from Android 10, where apps may not switch Wi-Fi.
     */
    public static void openWifi(Context context) {
        getWifiManager(context).setWifiEnabled(true);
    }

    public static void closeWifi(Context context) {
        getWifiManager(context).setWifiEnabled(false);
    }

    /**
     * Any of the four tokens in the capability string counts as secured. "[WPA2-PSK-CCMP][ESS]"
     * gives true, while an open "[ESS]" or null capabilities give false.
     */
    public static boolean isSecurity(ScanResult result) {
        String capabilities = result.capabilities;
        return capabilities != null && (capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }
}
