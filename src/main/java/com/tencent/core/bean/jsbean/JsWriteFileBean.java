/*
 * Holds a callback string plus a file path, data and encoding.
 */
package com.tencent.core.bean.jsbean;

public class JsWriteFileBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String filePath;
        public String data;
        public String encoding;
    }
}
