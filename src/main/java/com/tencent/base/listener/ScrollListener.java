/*
 * Scroll callback with new and old positions for each change, plus separate top and bottom
 * signals.
 */
package com.tencent.base.listener;

public interface ScrollListener {
    void onChanged(int l, int t, int oldl, int oldt);

    void top();

    void bottom();
}
