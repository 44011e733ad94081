/*
 * Pairs a callback with an audio identifier, an operation type and a position string.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateInnerAudioBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String identifier;
        public String operationType;
        public String position;
    }
}
