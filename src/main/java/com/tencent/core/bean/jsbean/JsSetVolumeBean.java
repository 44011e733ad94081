/*
 * Holds a callback string plus volume, container and track identifiers, all as strings.
 */
package com.tencent.core.bean.jsbean;

public class JsSetVolumeBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String volume;
        public String containerId;
        public String trackId;
    }
}
