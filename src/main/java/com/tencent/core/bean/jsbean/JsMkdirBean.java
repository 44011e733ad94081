/*
 * Pairs a callback with a directory path and a boolean recursive flag.
 */
package com.tencent.core.bean.jsbean;

public class JsMkdirBean {
    public DataBean data;

    public String callback;
    public static class DataBean {
        public String dirPath;

        public boolean recursive;
    }
}
