package com.tencent.core.bean.jsbean;

import java.util.List;

/**
 * The iBeacons found so far, as sent to the page.
 */
public class JsIBeaconInfoBean {

    public List<BeaconsData> beacons;

    public static class BeaconsData {
        /**
         * uuid, major and minor together identify one beacon.
         */
        public String uuid;
        public int major;
        public int minor;
        public int proximity;
        public double accuracy;
        public int rssi;
    }
}
