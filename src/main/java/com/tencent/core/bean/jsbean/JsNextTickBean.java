/*
 * Has two callback strings, one beside the payload and one inside it with a time.
 */
package com.tencent.core.bean.jsbean;

public class JsNextTickBean {
    public DataBean data;
    public String callback;
    public static class DataBean {
        public String time;
        public String callback;
    }
}
