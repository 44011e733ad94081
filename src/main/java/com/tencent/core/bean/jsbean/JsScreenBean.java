/*
 * Pairs a callback with a value string and a keep-screen-on flag string.
 */
package com.tencent.core.bean.jsbean;

public class JsScreenBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        public String value;
        public String keepScreenOn;
    }
}
