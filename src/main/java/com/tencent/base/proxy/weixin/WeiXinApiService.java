/*
 * WeChat login and sharing service bound by init to a context and a web view; text, image and web
 * page sharing take string arguments.
 */
package com.tencent.base.proxy.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface WeiXinApiService extends IProxy {
    void init(@NonNull Context context, @NonNull BaseWebView baseWebView);

    void login(@NonNull String string);

    void shareText(@NonNull String string);

    void shareImage(@NonNull String string);

    /**
     * Overload sharing a Bitmap directly; both arguments may be null.
     */
    void shareImage(@Nullable Integer n, @Nullable Bitmap bitmap);

    void shareWebPage(@NonNull String string);
}
