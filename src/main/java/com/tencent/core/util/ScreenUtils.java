/*
 * Reads display density and screen sizes from display metrics, and the window height from the
 * decor view's visible frame.
 */
package com.tencent.core.util;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Sizes in pixels.
 */
public class ScreenUtils {

    public static float getScreenDensity() {
        return ApplicationUtils.getContext().getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height the window's content can use, without the status bar.
     */
    public static int getWindowHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // When the visible frame is empty, the full display height is returned instead.
        return rect.height() > 0 ? rect.height() : getScreenHeight(activity);
    }
}
