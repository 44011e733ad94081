/*
 * Pairs a callback with a dialog payload whose fields, showCancel and the colors included, are all
 * Strings, so flags and colors arrive as text.
 */
package com.tencent.core.bean.jsbean;

public class JsDialogBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public String title;
        public String content;
        public String showCancel;
        public String cancelText;
        public String cancelColor;
        public String confirmText;
        public String confirmColor;

    }
}
