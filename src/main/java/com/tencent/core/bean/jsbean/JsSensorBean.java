/*
 * Pairs a callback string with a payload holding one interval string.
 */
package com.tencent.core.bean.jsbean;

public class JsSensorBean {
    public DataBean data;

    public String callback;
    public static class DataBean {
       public String interval;
    }
}
