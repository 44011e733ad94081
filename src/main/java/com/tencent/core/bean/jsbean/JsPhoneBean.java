/*
 * Pairs a callback string with a payload holding one phone number.
 */
package com.tencent.core.bean.jsbean;

public class JsPhoneBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        public String phoneNumber;
    }
}
