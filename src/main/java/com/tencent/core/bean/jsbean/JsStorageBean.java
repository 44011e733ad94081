/*
 * Holds a callback string plus a key and its data value, both strings.
 */
package com.tencent.core.bean.jsbean;

public class JsStorageBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String key;
        public String data;
    }
}
