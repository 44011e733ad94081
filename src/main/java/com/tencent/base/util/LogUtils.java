/*
 * Wraps android.util.Log behind a global isDebug switch, which is on by default and silences every
 * method when false. Each message gets a fixed prefix, and a null message prints as "null". The
 * one-argument overloads derive their tag from the call stack through getTag, while the
 * two-argument ones use the caller's tag.
 */
package com.tencent.base.util;

import android.util.Log;

public class LogUtils {

    private static boolean isDebug = true;
    private static final String TAG = "LogUtils.java";
    private static final String MSG = "WeApps_log: ";


    public static void d(Object msg) {
        if (isDebug) {

            Log.d(getTag(), MSG + (msg == null ? "null" : msg.toString()));
        }
    }

    public static void e(Object msg) {
        if (isDebug) {
            Log.e(getTag(), MSG + (msg == null ? "null" : msg.toString()));
        }
    }

    private static String getTag() {
        StackTraceElement stackTraceElement[] = Thread.currentThread().getStackTrace();
        // Index 4 skips the two frames of the stack-trace call, getTag itself and the one-argument
        // logging method, which lands on that method's caller. Reached through any other call
        // path, the tag names a different frame.
        int index = 4;
        if (stackTraceElement.length < 5) {
            Log.e(TAG, "Stack to shallow");
            return TAG;
        }

        String className = stackTraceElement[index].getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);

        // Builds a tag such as "MainActivity.onCreate():42" from the simple class name, the method
        // name and the line number.
        String tag = className + "." + stackTraceElement[index].getMethodName() + "():" + stackTraceElement[index].getLineNumber();

        return tag;
    }

    public static void i(Object msg) {
        if (isDebug) {
            Log.i(getTag(), MSG + (msg == null ? "null" : msg.toString()));
        }
    }


    public static boolean isIsDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        LogUtils.isDebug = isDebug;
    }

    public static void w(Object msg) {
        if (isDebug) {
            Log.w(getTag(), MSG + (msg == null ? "null" : msg.toString()));
        }
    }

    public static void d(String tag, Object msg) {
        if (isDebug) {
            Log.d(tag, MSG + (msg == null ? "null" : msg.toString()));
        }
    }

    public static void e(String tag, Object msg) {
        if (isDebug) {
            Log.e(tag, MSG + (msg == null ? "null" : msg.toString()));
        }
    }

    public static void i(String tag, Object msg) {
        if (isDebug) {
            Log.i(tag, MSG + (msg == null ? "null" : msg.toString()));
        }
    }

    public static void w(String tag, Object msg) {
        if (isDebug) {
            Log.w(tag, MSG + (msg == null ? "null" : msg.toString()));
        }
    }


}
