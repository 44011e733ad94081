/*
 * Holds a callback string plus confirm and cancel text strings.
 */
package com.tencent.core.bean.jsbean;

public class UpdateAppBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String confirmText;
        public String cancelText;
    }
}
