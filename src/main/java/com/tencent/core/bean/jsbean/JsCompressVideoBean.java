/*
 * Video compression request: a callback plus source path, quality level, bitrate, fps and
 * resolution, all as strings, e.g. resolution "0.5".
 */
package com.tencent.core.bean.jsbean;

public class JsCompressVideoBean {
    /**
     * data : {"src":"xxx","quality":"medium","bitrate":"10000","fps":"30","resolution":"0.5"}
     * callback : "cb"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String src;
        public String quality;
        public String bitrate;
        public String fps;
        public String resolution;
    }
}
