/*
 * Pairs a callback string with a payload of a URL and a title.
 */
package com.tencent.core.bean.jsbean;

public class JsOpenH5Bean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String url;
        public String title;
    }
}
