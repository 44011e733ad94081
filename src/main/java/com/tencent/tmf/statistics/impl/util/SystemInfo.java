/*
 * Collects OS and network facts: SDK level and release name, a root check, the locale's language,
 * the time zone, local IP addresses, the Wi-Fi SSID and the active network type. Network lookups
 * absorb exceptions and missing services, returning null, -1 or null entries instead of failing.
 */
package com.tencent.tmf.statistics.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public final class SystemInfo {

    private SystemInfo() {
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsName() {
        // For release "10" this yields "Android 10".
        return "Android " + Build.VERSION.RELEASE;
    }

    public static boolean isRooted() {
        // Returns true as soon as any listed directory contains a file named su, and false if none
        // does.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getLanguage() {
        // Language code of the default locale, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone() {
        // Zone id of the default time zone, e.g. "Europe/Berlin".
        return TimeZone.getDefault().getID();
    }

    /**
     * {IPv4, IPv6} of the first non-loopback addresses found; an entry is null when none is found.
     */
    public static String[] getIpAddresses(Context context) {
        // Slot 0 holds an IPv4 address and slot 1 an IPv6 address; each stays null until a
        // matching address is seen.
        String[] ips = new String[2];
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    // Each slot is filled only once, so the first address of each family in
                    // interface order wins and later ones are skipped.
                    if (ips[0] == null && address instanceof Inet4Address) {
                        ips[0] = address.getHostAddress();
                    } else if (ips[1] == null && address instanceof Inet6Address) {
                        ips[1] = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return ips;
    }

    /**
     * The connected Wi-Fi's SSID, or null.
     */
    public static String getWifiInfo(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            // Android usually returns the SSID wrapped in double quotes, e.g. "\"home\"".
            return info == null ? null : info.getSSID();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The ConnectivityManager type of the active network, or -1 without one.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // e.g. ConnectivityManager.TYPE_WIFI on Wi-Fi.
        return info == null ? -1 : info.getType();
    }
}
