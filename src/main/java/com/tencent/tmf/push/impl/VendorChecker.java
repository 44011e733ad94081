/*
 * Classifies the device into a vendor push type from 1 to 5, using Build.BRAND and a system
 * property, and PushInitializer uses the type to pick a channel. checkManuEnable computes the type
 * once into enableState. getManuEnable caches it again in manuEnableType, where 0 means not yet
 * computed.
 */
package com.tencent.tmf.push.impl;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class VendorChecker {

    public static VendorChecker getInstance() {
        return Holder.getInstance();
    }

    private int manuEnableType;
    private AtomicInteger enableState = null;

    private VendorChecker() {
    }

    /**
     * Reads a system property through the hidden SystemProperties.get by reflection. If that
     * throws or gives an empty value, it runs getprop and returns its first output line, or null
     * on IOException.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            String propertyValue = (String)get.invoke(systemProperties, key);
            if (!TextUtils.isEmpty(propertyValue))
                return propertyValue;
        } catch (Exception e) {
            Log.w("TMF_PUSH", "reflection error.", e);
        }

        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String ret = input.readLine();
            input.close();
            return ret;
        } catch (IOException ex) {
            Log.w("TMF_PUSH", "Unable to read sysprop " + key, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w("TMF_PUSH", "Exception while closing InputStream", e);
                }
            }
        }
    }

    private int checkManuEnable() {
        if (enableState == null) {
            enableState = new AtomicInteger();
            String brand = Build.BRAND;
            // Brand tests run in order and the first match wins; the isMiui property check comes
            // before the remaining brands, and a device matching none gets 5.
            if ("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)) {
                enableState.set(1);
            } else if (isMiui()) {
                enableState.set(2);
            } else if ("oppo".equalsIgnoreCase(brand) || "oneplus".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(brand)) {
                enableState.set(3);
            } else if ("vivo".equalsIgnoreCase(brand)) {
                enableState.set(4);
            } else {
                enableState.set(5);
            }
        }

        Log.i("TMF_PUSH", "checkManuEnable, enable = " + enableState.get());
        return enableState.get();
    }


    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * checkManuEnable returns 1 to 5 and never 0, so the check and its log run only on the first
     * call.
     */
    public int getManuEnable() {
        if (manuEnableType == 0) {
            manuEnableType = checkManuEnable();
        }

        return manuEnableType;
    }

    public static class Holder {
        private static VendorChecker INSTANCE = new VendorChecker();

        public static VendorChecker getInstance() {
            return INSTANCE;
        }
    }
}
