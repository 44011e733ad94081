/*
 * Pairs a callback string with a payload holding one text style string.
 */
package com.tencent.core.bean.jsbean;

public class JsRefreshTextStyleBean {

    public DataBean data;

    public String callback;
    public static class DataBean {
        public String textStyle;
    }
}
