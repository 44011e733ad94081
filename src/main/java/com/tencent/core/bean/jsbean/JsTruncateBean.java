/*
 * Holds a callback string plus a file path and a length kept as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsTruncateBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String filePath;
        public String length;
    }
}
