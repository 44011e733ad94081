/*
 * Holds a callback string plus a single title string.
 */
package com.tencent.core.bean.jsbean;

public class JsTitleBarTitleBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String title;
    }
}
