/*
 * Pairs a callback with an HTTP request payload of URL, method, body, header, response type,
 * timeout and HTTP/2, QUIC and cache switches, every scalar a string.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsHttpBean {
    public DataBean data;
    public String callback;
    public static class DataBean{
        public String url;
        /**
         * The body can be held three ways, as this string list, the object below or the plain data
         * string, with dataType stored beside them.
         */
        public ArrayList<String> dataList;

        public ObjDataBean dataObj;

        public String dataType;
        public String data;

        public static class ObjDataBean {
        }
        public String responseType;
        public String method;
        public HeaderBean header;
        public String timeout;
        public String enableHttp2;
        public String enableQuic;
        public String enableCache;

        public static class HeaderBean {
        }
    }
}
