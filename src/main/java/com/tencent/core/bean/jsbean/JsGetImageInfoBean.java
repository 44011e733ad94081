/*
 * Pairs a callback string with a payload holding a single image source string.
 */
package com.tencent.core.bean.jsbean;

public class JsGetImageInfoBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        public String src;
    }
}
