/*
 * Pairs a callback with a payload of fd and flag, both strings.
 */
package com.tencent.core.bean.jsbean;

public class JsFileReadBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String fd;
        public String flag;
    }
}
