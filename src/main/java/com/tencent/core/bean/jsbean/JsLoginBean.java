/*
 * Unlike most siblings, the callback is an object naming success and fail separately, and the data
 * type is empty.
 */
package com.tencent.core.bean.jsbean;

public class JsLoginBean{
    public DataBean data;
    public CallbackBean callback;

    public static class DataBean {
    }

    public static class CallbackBean {
        public String success;
        public String fail;
    }
}
