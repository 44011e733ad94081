/*
 * Public fields filled from the page's JSON; every value in data, flags included, is kept as a
 * string.
 */
package com.tencent.map.bean;

/**
 * Argument of getLocation.
 */
public class JsGetLocationBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String type;
        public String altitude;
        public String isHighAccuracy;
        public String highAccuracyExpireTime;
    }
}
