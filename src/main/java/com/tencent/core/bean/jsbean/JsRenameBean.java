/*
 * Pairs a callback with a payload of the old and new paths.
 */
package com.tencent.core.bean.jsbean;

public class JsRenameBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String oldPath;
        public String newPath;
    }
}
