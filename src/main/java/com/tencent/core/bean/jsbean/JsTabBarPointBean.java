/*
 * Holds a callback string plus an index carried as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsTabBarPointBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String index;
    }
}
