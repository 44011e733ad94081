/*
 * Holds a callback string plus data, encoding, fd, length, offset and position values, all kept as
 * strings.
 */
package com.tencent.core.bean.jsbean;

public class JsWriteBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String data;
        public String encoding;
        public String fd;
        public String length;
        public String offset;
        public String position;
    }
}
