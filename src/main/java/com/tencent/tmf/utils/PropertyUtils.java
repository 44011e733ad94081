/*
 * Reads Android system properties by key. The static block looks up the hidden
 * android.os.SystemProperties.get(String, String) by reflection. get tries that method first and
 * falls back to running the getprop shell command, and returns defValue when both give an empty
 * result. getQuickly uses reflection only. Failures are logged as warnings through LogUtils and
 * are never thrown.
 */
package com.tencent.tmf.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class PropertyUtils {
    /**
     * Stays null if the static lookup failed; reflection reads then just return their default.
     */
    private static Method systemPropertiesGetMethod;
    private static Class<?> systemPropertiesClass;

    private PropertyUtils() {
    }

    private static String getPropertyByReflection(String key, String defValue) {
        String value = defValue;

        try {
            if(systemPropertiesClass != null && systemPropertiesGetMethod != null) {
                // get is static, so the class passed as receiver is ignored by invoke.
                value = (String)systemPropertiesGetMethod.invoke(systemPropertiesClass, new Object[]{key, defValue});
            }
        } catch (Throwable t) {
            LogUtils.w("PropertyUtils", t);
        }

        return value;
    }

    private static String getPropertyByShell(String key, String defValue) {
        String value = defValue;

        try {
            // The command is split on whitespace, so the key is passed as getprop's single
            // argument.
            Process process = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuilder out = new StringBuilder();

                while(true) {
                    String line;
                    if((line = reader.readLine()) == null) {
                        String output = out.toString();
                        if(!TextUtils.isEmpty(output)) {
                            value = output;
                        }
                        break;
                    }

                    // Lines are joined without separators, so multi-line output arrives as one
                    // string.
                    out.append(line);
                }
            } catch (IOException ignored) {
            } finally {
                if(reader != null) {
                    reader.close();
                }

            }

            // The process is destroyed after its output is read; its exit code is never checked.
            process.destroy();
        } catch (Throwable t) {
            LogUtils.w("PropertyUtils", t);
        }

        return value;
    }

    public static String get(String key, String defValue) {
        if(TextUtils.isEmpty(key)) {
            return defValue;
        } else {
            // A null default lets an empty answer be told apart so the shell fallback can run;
            // defValue is applied only at the end.
            String value = getPropertyByReflection(key, (String)null);
            if(TextUtils.isEmpty(value)) {
                value = getPropertyByShell(key, (String)null);
            }

            return !TextUtils.isEmpty(value)?value:defValue;
        }
    }

    public static String getQuickly(String key, String defValue) {
        // Skips spawning a shell process, so a property the reflection path cannot read simply
        // yields defValue.
        return TextUtils.isEmpty(key)?defValue:getPropertyByReflection(key, defValue);
    }

    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            systemPropertiesGetMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
        } catch (Throwable t) {
            LogUtils.w("PropertyUtils", t);
        }

    }
}
