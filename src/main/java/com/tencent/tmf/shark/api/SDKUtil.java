/*
 * Returns the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.tencent.tmf.shark.api;

import android.os.Build;

public class SDKUtil {
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
