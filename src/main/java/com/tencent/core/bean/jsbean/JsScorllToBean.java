/*
 * Pairs a callback with a scroll-top value, a selector and a duration, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsScorllToBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String scrollTop;
        public String selector;
        public String duration;

    }
}
