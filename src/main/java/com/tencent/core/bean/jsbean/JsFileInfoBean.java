/*
 * Pairs a callback string with a payload of a file path and a digest algorithm name.
 */
package com.tencent.core.bean.jsbean;

public class JsFileInfoBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String filePath;
        public String digestAlgorithm;
    }
}
