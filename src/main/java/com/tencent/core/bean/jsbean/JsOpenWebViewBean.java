/*
 * Pairs a callback with a URL, a title and two navigation bar color values, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsOpenWebViewBean {
    public DataBean data;
    public String callback;
    public static class DataBean {
        public String url;
        public String title;
        public String navigationBarColor;
        public String navigationBarTintColor;
    }
}
