/*
 * Pairs a callback with a background color and separate top and bottom colors, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsRefreshbgColorBean {
    public DataBean data;

    public String callback;
    public static class DataBean {
       public String backgroundColor;
       public String backgroundColorTop;
       public String backgroundColorBottom;
    }
}
