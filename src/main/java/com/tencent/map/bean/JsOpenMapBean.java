/*
 * Carries the page's callback name and the place to show, with coordinates and scale kept as
 * strings.
 */
package com.tencent.map.bean;

/**
 * Argument of openLocation.
 */
public class JsOpenMapBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String latitude;
        public String longitude;
        public String scale;
        public String name;
        public String address;
    }
}
