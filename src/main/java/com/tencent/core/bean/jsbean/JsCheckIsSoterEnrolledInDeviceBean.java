/*
 * Request shape: a callback and a checkAuthMode string naming the mode to check, e.g. fingerPrint.
 */
package com.tencent.core.bean.jsbean;

public class JsCheckIsSoterEnrolledInDeviceBean {
    /**
     * data : {"checkAuthMode":"fingerPrint"}
     * callback : "cb"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String checkAuthMode;
    }
}
