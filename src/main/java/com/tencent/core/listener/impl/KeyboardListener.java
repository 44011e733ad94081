package com.tencent.core.listener.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible area: when more than a quarter of the screen is covered at the
 * bottom the soft keyboard counts as open, with the covered height in pixels.
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardListener {
        void onKeyboardClose();

        void onKeyboardOpened(int keyboardHeight);
    }

    private final View rootView;
    private OnKeyboardListener listener;

    public KeyboardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    /**
     * Callbacks start only once this is called, since registration happens here.
     */
    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The observer keeps this object until removed, so call this when the activity goes.
     */
    public void removeGlobalLayoutListener() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // Example: height 2400, visible bottom 1400 gives 1000 covered, over 600, so opened(1000).
        int covered = rootView.getHeight() - visible.bottom;
        if (covered > rootView.getHeight() / 4) {
            listener.onKeyboardOpened(covered);
        } else {
            listener.onKeyboardClose();
        }
    }
}
