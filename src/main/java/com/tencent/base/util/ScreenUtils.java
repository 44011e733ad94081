/*
 * Reads the screen width and height in pixels from the activity's resource display metrics, anew
 * on every call.
 */
package com.tencent.base.util;

import android.app.Activity;

/**
 * Sizes in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
