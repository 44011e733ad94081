/*
 * Pairs a callback with a payload of fd and length, length kept as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsFtruncateBean {
    public DataBean data;
    public String callback;

    public static class DataBean {

        public String fd;
        public String length;
    }
}
