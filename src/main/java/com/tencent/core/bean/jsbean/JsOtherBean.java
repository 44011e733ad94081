/*
 * Pairs a callback with a payload of target, user id and URL strings.
 */
package com.tencent.core.bean.jsbean;

public class JsOtherBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String target;
        public String userId;

        public String url;
    }
}
