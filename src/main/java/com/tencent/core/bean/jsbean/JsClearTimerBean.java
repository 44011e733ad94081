package com.tencent.core.bean.jsbean;

/**
 * JS request to clear a timer by its id.
 */
public class JsClearTimerBean {
    /**
     * data : {"timeoutID":"xxx"}
     * callback : "xxx"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        //必填，定时器 ID
        public String timeoutID;
    }
}
