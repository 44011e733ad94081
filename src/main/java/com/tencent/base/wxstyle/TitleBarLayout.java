/*
 * Gives the title bar two one-call presets: hide the right capsule, recolor the bar from a color
 * string, and apply the white or black theme, with the first form also setting the title.
 */
package com.tencent.base.wxstyle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class TitleBarLayout extends WXTitleBarLayout {

    public TitleBarLayout(Context context) {
        super(context);
    }

    /**
     * The theme runs after the background, so its text color overrides any earlier setTitleColor;
     * an invalid color string or an empty title leaves that part unchanged.
     */
    public void setTitle(String title, String strokeColor, boolean isWhite) {
        isShowRightIcon(false);
        setBackgroundBarColor(strokeColor);
        if (isWhite) {
            showWhiteTheme(false);
        } else {
            showBlackTheme(false);
        }
        setTitle(title);
    }

    public void setTitle(String color, boolean isWhite) {
        isShowRightIcon(false);
        setBackgroundBarColor(color);
        if (isWhite) {
            showWhiteTheme(false);
        } else {
            showBlackTheme(false);
        }
    }

    public TitleBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
