/*
 * Image compression request with a source path and an int quality; quality has no initializer, so
 * a new instance holds 0, not the 70 default described below.
 */
package com.tencent.core.bean.jsbean;

public class JsCompressImageBean {
    /**
     * data : {"src":"xxx","quality":500}
     * callback : "xxx"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        //必填，图片路径，图片的路径，支持本地路径
        public String src;
        //非必填，压缩质量，范围 0 ~ 100，数值越小，质量越低，压缩率越大；默认值为 70
        public int quality;
    }
}
