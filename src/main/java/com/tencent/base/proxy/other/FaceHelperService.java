/*
 * Face verification service: init takes a web view, five strings and an int, then
 * startFacialRecognitionVerify begins verification.
 */
package com.tencent.base.proxy.other;

import androidx.annotation.NonNull;

import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface FaceHelperService extends IProxy {
    void init(@NonNull BaseWebView baseWebView, @NonNull String string, @NonNull String string2,
              @NonNull String string3, int n, @NonNull String string4, @NonNull String string5);

    void startFacialRecognitionVerify();
}
