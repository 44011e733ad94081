/*
 * Pairs a callback with a download payload of URL, timeout and target path as strings; its header
 * type declares no fields.
 */
package com.tencent.core.bean.jsbean;

public class JsDownloadFileBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String url;
        public HeaderBean header;
        public String timeout;
        public String filePath;
        public static class HeaderBean {
        }
    }
}
