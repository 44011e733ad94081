/*
 * Copy request: a callback plus source and destination paths.
 */
package com.tencent.core.bean.jsbean;

public class JsCopyFileBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String srcPath;
        public String destPath;
    }
}
