/*
 * Carries the callback name and a position as latitude and longitude strings.
 */
package com.tencent.map.bean;

/**
 * Argument of chooseLocation.
 */
public class JschooseLocationBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String latitude;
        public String longitude;
    }
}
