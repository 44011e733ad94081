/*
 * Pairs a callback string with a payload holding one directory path.
 */
package com.tencent.core.bean.jsbean;

public class JsReaddirBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        public String dirPath;

    }
}
