/*
 * File-picking request: a callback, type and count strings, and an extension object with no
 * fields, so nothing inside it is kept as a field.
 */
package com.tencent.core.bean.jsbean;

public class JsChooseMessageFile {
    /**
     * data : {"type":"all","count":2,"extension":{}}
     * callback : "123"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String type;
        public String count;
        public ExtensionBean extension;

        public static class ExtensionBean {
        }
    }
}
