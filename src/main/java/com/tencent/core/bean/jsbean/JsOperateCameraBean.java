/*
 * Pairs a callback with camera settings of zoom, type, quality and timeout callback, plus a
 * boolean compressed flag.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateCameraBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String zoom;
        public String type;
        public String quality;
        public String timeoutCallback;
        public boolean compressed;
    }
}
