/*
 * Pairs a callback with one flat payload: an operationType string beside path, fd, length,
 * position, data, encoding, digest and zip fields. Every field is a String, so numeric values such
 * as length or position reach consumers as text that must be parsed.
 */
package com.tencent.core.bean.jsbean;

public class JsOperateFileSystemManagerBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String tempFilePath;
        public String path;
        public String operationType;
        public String digestAlgorithm;
        public String file;
        public String filePath;
        public String fd;
        public String length;
        public String position;
        public String data;
        public String oldPath;
        public String dirPath;
        public String newPath;
        public String encoding;
        public String srcPath;
        public String targetPath;
        public String zipFilePath;
        public String destPath;
    }
}
