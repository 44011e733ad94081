/*
 * Converts between dp and pixels, reads colors, dimensions and strings from resources, and shows
 * toasts, each of which is posted through one main-thread Handler made when the class loads.
 */
package com.tencent.base.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Unit conversion, resources and toasts; toasts are posted to the main thread, so any thread may
 * call them.
 */
public class UIUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static int densityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds a positive result to nearest: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // The same rounding the other way: 28 px at density 2.75 is about 10.18, plus 0.5
        // truncates to 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Text colors for a checkable view: the first when checked, the second otherwise.
     */
    public static ColorStateList getCheckedColorStateList(String checkedColor, String color) {
        // The empty state set matches every state, so it must stay last or the checked entry would
        // never be reached.
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {StringUtils.parseColor(checkedColor), StringUtils.parseColor(color)};
        return new ColorStateList(states, colors);
    }

    public static int getColor(Context context, int res) {
        return ContextCompat.getColor(context, res);
    }

    public static int getDimension(Context context, int res) {
        return context.getResources().getDimensionPixelSize(res);
    }

    public static String getString(Context context, int res) {
        return context.getString(res);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Shown only while debug logging is on.
     */
    public static void showToastDebug(Context context, String msg) {
        if (LogUtils.isIsDebug()) {
            showToast(context, msg);
        }
    }

    private static void show(Context context, String msg, int duration) {
        Context app = context.getApplicationContext();
        // The lambda captures the application context rather than the caller's, so a queued toast
        // holds no activity that may close first.
        MAIN.post(() -> Toast.makeText(app, msg, duration).show());
    }
}
