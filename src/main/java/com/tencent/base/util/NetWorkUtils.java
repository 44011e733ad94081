/*
 * Reads the device's connectivity and telephony state through ConnectivityManager, WifiManager and
 * TelephonyManager and reduces it to simple values. These are booleans for connected, Wi-Fi,
 * mobile and SIM presence, a network type string, the Wi-Fi IPv4 address, a cell signal level in
 * dBm and a carrier name. getNetworkType relies on getMobleNet to classify mobile subtypes, and
 * getLocalIpAddress relies on int2ip to format the address. getSignalStrength first passes
 * isNetworkConnected and a fine location permission check before it reads any cell.
 */
package com.tencent.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.List;

public class NetWorkUtils {
    // 判断是否有网络连接
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            // This uses isAvailable rather than isConnected, so an active network that reports
            // itself available can count as true before it is fully connected.
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 判断是否连接可以上网的WiFi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            // Wifi
            NetworkInfo activeNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetInfo != null) {
                return activeNetInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 获取本地IP
     */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = wifiInfo.getIpAddress();
            return int2ip(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }


    private static String getMobleNet(NetworkInfo netInfo, String unknown) {
        String _strSubTypeName = netInfo.getSubtypeName();
        // TD-SCDMA 3G
        switch (netInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                // 中国移动 联通 电信 三种3G制式
                if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                    return "3g";
                }
                return _strSubTypeName;
        }
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        String netType = "unknown";//网络类型
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The null or not-connected check comes first, so "none" wins over any type. A connected
        // network that is neither Wi-Fi nor mobile keeps "unknown".
        if (networkInfo == null || !networkInfo.isConnected()) {
            netType = "none";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netType = getMobleNet(networkInfo, "unknown");
        }
        return netType;
    }

    /**
     * 获取信号强度
     */
    public static int getSignalStrength(Activity activity) {
        // 判断是否有网络连接
        if (isNetworkConnected(activity)) {
            // The result stays -1 when the permission is granted but no cell list, or no
            // recognized cell type, is available.
            int result = -1;
            // 判断是否有定位权限
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager= (TelephonyManager)
                        activity.getSystemService(activity.TELEPHONY_SERVICE);
                List<CellInfo> cellInfoList = null;
                cellInfoList = telephonyManager.getAllCellInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        cellInfoList != null) {

                    // Each recognized cell overwrites result, so the last GSM, CDMA, WCDMA or LTE
                    // entry in the list decides the returned dBm. WCDMA cells are read only on API
                    // 18 and up.
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo instanceof CellInfoGsm) {
                            CellSignalStrengthGsm gsmState = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                            result = gsmState.getDbm();
                        } else if (cellInfo instanceof CellInfoCdma) {
                            CellSignalStrengthCdma cdmaState = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                            result = cdmaState.getDbm();
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                CellSignalStrengthWcdma wcdmaState = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                                result = wcdmaState.getDbm();
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte lteState = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            result = lteState.getDbm();
                        }
                    }
                }
                return result;

            }
        }
        // Reached when there is no network connection or the fine location permission is missing.
        return -1;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorNum = telephonyManager.getSimOperator();
        // The SIM operator code is compared against three fixed sets of codes, each mapped to a
        // carrier name. The constant is on the left, so a null code falls through to the "未知"
        // default.
        if ("46001".equals(operatorNum) || "46006".equals(operatorNum) || "46009".equals(operatorNum)) {
            return "中国联通";
        } else if ("46000".equals(operatorNum) || "46002".equals(operatorNum) || "46004".equals(operatorNum)) {
            return "中国移动";
        } else if ("46003".equals(operatorNum) || "46005".equals(operatorNum) || "46011".equals(operatorNum)) {
            return "中国电信";
        }
        return "未知";
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String int2ip(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 检验手机是否插入SIM卡
     *
     * @return true为有SIM卡
     */
    public static boolean isHasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Only ABSENT and UNKNOWN count as no card. Every other state, such as PIN_REQUIRED or
        // READY, returns true.
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 是否是移动网络
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // mobile
        NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }


}
