/*
 * Pairs a callback string with a payload whose single field, fd, is a String.
 */
package com.tencent.core.bean.jsbean;

public class JsFileCloseBean {
    public DataBean data;
    public String callback;
    public static class DataBean {
        public String fd;
    }
}
