/*
 * Request shape: a callback string and a data object holding one path.
 */
package com.tencent.core.bean.jsbean;

public class JsAccessBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String path;
    }
}
