/*
 * Pairs a callback with a payload of a temp file path and a target file path.
 */
package com.tencent.core.bean.jsbean;

public class JsSaveFileBean {
    public DataBean data;

    public String callback;

    public static class DataBean {
        public String tempFilePath;
        public String filePath;
    }
}
