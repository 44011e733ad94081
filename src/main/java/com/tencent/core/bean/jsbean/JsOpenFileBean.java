/*
 * Pairs a callback with a file path, a file type and a show-menu flag held as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsOpenFileBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String filePath;
        public String showMenu;
        public String fileType;

    }
}
