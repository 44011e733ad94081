/*
 * Holds a callback string plus a path and a recursive flag kept as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsStatBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String path;
        public String recursive;
    }
}
