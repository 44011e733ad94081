/*
 * Request shape: a callback, plus data naming a container ID and a track ID.
 */
package com.tencent.core.bean.jsbean;

public class JsAddTrackBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String containerId;
        public String trackId;
    }
}
