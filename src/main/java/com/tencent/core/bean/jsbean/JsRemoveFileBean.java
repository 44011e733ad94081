/*
 * Pairs a callback string with a payload holding one file path.
 */
package com.tencent.core.bean.jsbean;

public class JsRemoveFileBean {

    public  DataBean data;
    public  String callback;

    public static class DataBean {
        public  String filePath;
    }
}
