/*
 * Holds a callback string plus a single file path string.
 */
package com.tencent.core.bean.jsbean;

public class JsUnlinkBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String filePath;
    }
}
