/*
 * Pairs a callback with a decoder operation: type, abort-audio and abort-video flags, mode,
 * source, position and id, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateVideoDecoderBean {

    public DataBean data;

    public String callback;

    public static class DataBean {
        public String operationType;
        public String abortAudio;
        public String abortVideo;
        public String mode;
        public String source;
        public String position;
        public String id;

    }
}
