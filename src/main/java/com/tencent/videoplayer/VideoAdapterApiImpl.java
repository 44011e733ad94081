/*
 * All three bridge calls share hand. hand parses the JSON into a JsVideoContextBean and answers a
 * missing video id through the page's callback with error code 2. Otherwise it tags the bean with
 * its action and posts it to the adapter on the web view's thread. The adapter tells the three
 * calls apart only by that tag.
 */
package com.tencent.videoplayer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.adapter.VideoAdapterService;
import com.tencent.base.proxy.video.VideoAdapterApiService;
import com.tencent.base.webview.BaseWebView;

/**
 * The page's video context calls: each is read and handed to the page's video adapter on the main thread.
 */
@Route(path = "/videoPlayer/VideoAdapterApiImpl")
public class VideoAdapterApiImpl implements VideoAdapterApiService {

    /**
     * A single Gson is reused for every call; Gson instances can be shared.
     */
    private final Gson gson = new Gson();

    @Override
    public void init(Context context) {
    }

    @Override
    public void createVideoContext(@NonNull BaseWebView webView, @NonNull VideoAdapterService adapter, @NonNull String json) {
        hand(webView, adapter, json, "create");
    }

    @Override
    public void operateVideoContext(@NonNull BaseWebView webView, @NonNull VideoAdapterService adapter, @NonNull String json) {
        hand(webView, adapter, json, "operate");
    }

    @Override
    public void setVideoContextInfo(@NonNull BaseWebView webView, @NonNull VideoAdapterService adapter, @NonNull String json) {
        hand(webView, adapter, json, "info");
    }

    private void hand(BaseWebView webView, VideoAdapterService adapter, String json, String action) {
        JsVideoContextBean bean = gson.fromJson(json, JsVideoContextBean.class);
        if (bean.data == null || TextUtils.isEmpty(bean.data.id)) {
            // The error goes straight back to the page; the adapter never sees the bean.
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "videoId为空"), "null");
            return;
        }
        // action is transient, so Gson neither reads nor writes it and the page cannot set it. It
        // must be set after parsing.
        bean.action = action;
        // Posting moves the adapter's view work onto the web view's UI thread.
        webView.post(() -> adapter.setData(bean));
    }
}
