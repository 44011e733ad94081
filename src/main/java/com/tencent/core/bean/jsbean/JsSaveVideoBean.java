/*
 * Pairs a callback string with a payload holding one video file path.
 */
package com.tencent.core.bean.jsbean;

public class JsSaveVideoBean {


    public DataBean data;
    public String callback;
    public static class DataBean {
        public String filePath;
    }
}
