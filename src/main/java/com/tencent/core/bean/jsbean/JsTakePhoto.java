package com.tencent.core.bean.jsbean;

/**
 * The field is spelled callbcak, so JSON keyed "callback" will not bind to it by name.
 */
public class JsTakePhoto {
    public String callbcak;
    public DataBean data;

    public static class DataBean {
        public String quality;
    }
}
