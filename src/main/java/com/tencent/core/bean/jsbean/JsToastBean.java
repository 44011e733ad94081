/*
 * Holds a callback string plus title, icon, image, duration and mask, all kept as strings.
 */
package com.tencent.core.bean.jsbean;

public class JsToastBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String title;
        public String icon;
        public String image;
        public String duration;
        public String mask;
    }
}
