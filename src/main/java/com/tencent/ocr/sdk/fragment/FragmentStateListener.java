/*
 * Declares two no-argument lifecycle hooks, onPrepare and onRelease.
 */
package com.tencent.ocr.sdk.fragment;

public interface FragmentStateListener {

    void onPrepare();

    void onRelease();
}
