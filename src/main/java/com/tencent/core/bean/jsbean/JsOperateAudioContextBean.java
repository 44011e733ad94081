/*
 * Pairs a callback with an operation on an audio context named by identifier: type, source and
 * position strings.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateAudioContextBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String identifier;
        public String type;
        public String src;
        public String position;

    }
}
