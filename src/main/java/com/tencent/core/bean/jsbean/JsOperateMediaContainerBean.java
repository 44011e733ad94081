/*
 * Pairs a callback with a media container operation: type, kind, source, id, and int volume and
 * duration.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateMediaContainerBean {
    public String callback;
    public Data data;


    public static class Data {

        public String operationType;
        public String kind;
        public String source;
        public int volume;
        public int duration;
        public String id;
    }

    /**
     * Unlike Data, Track is an inner, non-static class, so each instance needs an enclosing
     * JsOperateMediaContainerBean.
     */
    public class Track {
        public String kind;
        public int volume;
        public int duration;

    }
}
