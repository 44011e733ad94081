/*
 * Holds a callback string plus four string fields for tab bar colors and border style.
 */
package com.tencent.core.bean.jsbean;

public class JsSetTabBarStyleBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String color;
        public String selectedColor;
        public String backgroundColor;
        public String borderStyle;
    }
}
