/*
 * Pairs a callback string with a nested payload of content, logo and size, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsCreateQrBean{

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String content;
        public String logo;
        public String size;
    }
}
