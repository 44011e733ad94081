/*
 * Wraps a list of Wi-Fi entries, each with SSID, BSSID, int signal strength and frequency, and a
 * secure flag.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateonGetWifiListBean {

    public List<WifiListBean> wifiList;

    public static class WifiListBean {

        public String SSID;
        public String BSSID;
        public int signalStrength;
        public int frequency;
        public boolean secure;
    }
}
