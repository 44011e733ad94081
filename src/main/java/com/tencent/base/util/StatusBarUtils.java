/*
 * Sets the status bar's appearance through the decor view's system UI flags. Each call replaces
 * the whole flag set, so hiding the bar and setting the icon theme undo each other.
 */
package com.tencent.base.util;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {
    public static void hideStatusBar(final Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

    }

    public static void setStatusBarIconTheme(final Activity activity, boolean isDark) {
        final View decorView = activity.getWindow().getDecorView();
        if (isDark) {
            // Without LIGHT_STATUS_BAR the icons stay light, for a dark bar. The else branch adds
            // that flag to get dark icons.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


}
