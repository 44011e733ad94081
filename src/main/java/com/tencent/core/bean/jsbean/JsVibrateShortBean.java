/*
 * Holds a callback string plus a type string.
 */
package com.tencent.core.bean.jsbean;

public class JsVibrateShortBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String type;
    }
}
