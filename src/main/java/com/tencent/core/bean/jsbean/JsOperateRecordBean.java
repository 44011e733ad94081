/*
 * Pairs a callback with recorder settings: operation type, format, duration, sample and bit rates,
 * channels, frame size and audio source, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateRecordBean {
    public DataBean data;
    public String callback;
    public static class DataBean {

        public String format;
        public String operationType;
        public String duration;
        public String sampleRate;
        public String encodeBitRate;
        public String numberOfChannels;
        public String frameSize;
        public String audioSource;
    }
}
