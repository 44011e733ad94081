/*
 * Pairs a callback with a payload of a file path and a flag string.
 */
package com.tencent.core.bean.jsbean;

public class JsFileOpenBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String filePath;
        public String flag;
    }
}
