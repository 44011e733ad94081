/*
 * Holds a callback string plus a zip file path and a target path.
 */
package com.tencent.core.bean.jsbean;

public class JsUnzipBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String zipFilePath;
        public String targetPath;
    }
}
