/*
 * Wi-Fi connect request: a callback and SSID, password and BSSID strings, plus a primitive maunal
 * flag that starts false.
 */
package com.tencent.core.bean.jsbean;

public class JsConnectWifiBean {
    /**
     * data : {"SSID":"example-ssid","password":"password","BSSID":"00:00:00:00:00:00","maunal":false}
     * callback : "1234"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String SSID;
        public String password;
        public String BSSID;
        public boolean maunal;
    }
}
