/*
 * ID card OCR service: init takes an activity, a web view and two strings, and idCardOCR takes an
 * int and two strings.
 */
package com.tencent.base.proxy.other;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface OcrService extends IProxy {
    void init(@NonNull Activity activity, BaseWebView baseWebView, @NonNull String string, @NonNull String string2);

    void idCardOCR(int n, @NonNull String string, @NonNull String string2);
}
