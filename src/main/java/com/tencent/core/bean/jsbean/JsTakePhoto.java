/*
 * Holds a callback string plus a quality value carried as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsTakePhoto {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String quality;
    }
}
