/*
 * Clipboard request: a callback plus data.data, the clipboard text.
 */
package com.tencent.core.bean.jsbean;

public class JsClipboardDataBean {
    /**
     * data : {"data":"微信好厉害"}
     * callback : "cb"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String data;
    }
}
