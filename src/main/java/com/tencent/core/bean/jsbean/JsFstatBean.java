/*
 * Pairs a callback string with a payload holding only fd as a String.
 */
package com.tencent.core.bean.jsbean;

public class JsFstatBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String fd;
    }
}
