/*
 * Pairs a callback with a payload of a title and a mask flag string.
 */
package com.tencent.core.bean.jsbean;

public class JsLoadingBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String title;
        public String mask;
    }
}
