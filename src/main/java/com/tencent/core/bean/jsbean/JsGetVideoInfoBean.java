/*
 * Pairs a callback string with a payload holding one video source string.
 */
package com.tencent.core.bean.jsbean;

public class JsGetVideoInfoBean{

    public Data data;
    public String callback;
    public static class Data {
        public String src;
    }
}
