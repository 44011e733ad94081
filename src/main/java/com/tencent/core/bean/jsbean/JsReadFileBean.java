/*
 * Pairs a callback with a file read of a path at a position and length, with an encoding, all
 * strings.
 */
package com.tencent.core.bean.jsbean;

public class JsReadFileBean {

    public DataBean data;

    public String callback;
    public static class DataBean {
        public String encoding;
        public String position;
        public String filePath;
        public String length;

    }
}
