/*
 * Video context commands with no init: each call names the web view and the VideoAdapterService to
 * act on, plus a string argument, to create, operate or update a video context.
 */
package com.tencent.base.proxy.video;

import androidx.annotation.NonNull;

import com.tencent.base.proxy.IProxy;
import com.tencent.base.proxy.adapter.VideoAdapterService;
import com.tencent.base.webview.BaseWebView;

public interface VideoAdapterApiService extends IProxy {
    void createVideoContext(@NonNull BaseWebView baseWebView, @NonNull VideoAdapterService videoAdapterService, @NonNull String string);

    void operateVideoContext(@NonNull BaseWebView baseWebView, @NonNull VideoAdapterService videoAdapterService, @NonNull String string);

    void setVideoContextInfo(@NonNull BaseWebView baseWebView, @NonNull VideoAdapterService videoAdapterService, @NonNull String string);
}
