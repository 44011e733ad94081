/*
 * Pairs a callback string with a payload of a source and a container id.
 */
package com.tencent.core.bean.jsbean;

public class JsExtractDataSourceBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String source;
        public String containerId;
    }
}
