// Stand-in for the Bugly crash reporter (com.tencent.bugly), written from its callers in this repo.
package com.tencent.bugly.crashreport;

import android.content.Context;

/** Records nothing and sends nothing. */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
        }

        public void setAppVersion(String appVersion) {
        }

        public void setAppPackageName(String appPackageName) {
        }
    }
}
