/*
 * Pairs a callback with recording settings that match JsOperateRecordBean's eight string fields,
 * declared in a different order.
 */
package com.tencent.core.bean.jsbean;

public class JsRecordStartBean {

    public DataBean data;
    public String callback;
    public static class DataBean {

        public String format;
        public String duration;
        public String sampleRate;
        public String encodeBitRate;
        public String numberOfChannels;
        public String frameSize;
        public String audioSource;
        public String operationType;
    }
}
