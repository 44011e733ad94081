/*
 * Holds a callback string plus delay and rest values carried as strings.
 */
package com.tencent.core.bean.jsbean;

public class JsTimerBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String delay;
        public String rest;
    }
}
