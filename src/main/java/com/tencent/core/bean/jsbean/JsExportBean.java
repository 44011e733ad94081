/*
 * Pairs a callback string with a payload naming only a container id.
 */
package com.tencent.core.bean.jsbean;

public class JsExportBean {
    public DataBean data;
    public String callback;
    public static class DataBean {
        public String containerId;
    }
}
