/*
 * One no-argument callback, onBack, for handling a back key press.
 */
package com.tencent.base.listener;

public interface KeyBackListener {
    void onBack();
}
