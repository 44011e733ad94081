/*
 * Pairs a callback with a background audio operation type and a position string.
 */
package com.tencent.core.bean.jsbean;

public class JsOperteBackgroundAudioBean {

    public DataBean data;

    public String callback;

    public static class DataBean {
        public String operationType;
        public String position;

    }
}
