/*
 * Callback contract for passing a single MotionEvent to a listener.
 */
package com.tencent.ocr.sdk.holder;

import android.view.MotionEvent;

public interface TouchListener {

    void onTouchEvent(final MotionEvent event);
}
