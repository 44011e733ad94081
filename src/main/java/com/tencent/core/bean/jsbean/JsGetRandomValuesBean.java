/*
 * Pairs a callback with a payload whose only field, length, is a string.
 */
package com.tencent.core.bean.jsbean;

public class JsGetRandomValuesBean {
    public Data data;
    public String callback;

    public static class Data {
        public String length;
    }
}
