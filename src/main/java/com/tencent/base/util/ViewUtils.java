package com.tencent.base.util;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Sets text and color on a TextView, treating missing or odd values from the page leniently.
 */
public class ViewUtils {

    /**
     * A null text is shown as empty.
     */
    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    /**
     * Text from the page: an empty value keeps the view's own text.
     */
    public static void setJsText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * Color from the page: anything but a hex color keeps the view's own color.
     */
    public static void setJsTextColor(TextView view, String color) {
        // Only hex forms pass, so a name such as "red" is ignored, and no value reaching
        // parseColor can throw.
        if (StringUtils.isColor(color)) {
            view.setTextColor(StringUtils.parseColor(color));
        }
    }
}
