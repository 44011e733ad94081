/*
 * Pairs a callback with a payload of a type and an identifier.
 */
package com.tencent.core.bean.jsbean;

public class JsRequestBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        public String type;
        public String identifier;
    }
}
