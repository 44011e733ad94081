/*
 * init(activity, frameLayout, webView) must run before setFrame or setData, because every new
 * VideoPlayer is built from those three. setData handles the beans the API side posts: create
 * makes or moves a player and acknowledges success, while info and operate go to an existing
 * player or get error code 5. On ON_PAUSE every player is paused; on ON_DESTROY all are released
 * and forgotten.
 */
package com.tencent.videoplayer;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.adapter.VideoAdapterService;
import com.tencent.base.webview.BaseWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's video views: one VideoPlayer per video id, laid over the web view in the page's frame.
 */
@Route(path = "/videoPlayer/VideoAdapterServiceImpl")
public class VideoAdapterServiceImpl implements VideoAdapterService {

    /**
     * Set by the three-argument init; null before that.
     */
    private BaseActivity activity;
    private FrameLayout frameLayout;
    private BaseWebView webView;
    /**
     * Keyed by video id, one player per id. Entries stay until onDestroy clears the map.
     */
    private final Map<String, VideoPlayer> players = new HashMap<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public void init(@NonNull BaseActivity activity, @NonNull FrameLayout frameLayout, @NonNull BaseWebView webView) {
        this.activity = activity;
        this.frameLayout = frameLayout;
        this.webView = webView;
    }

    /**
     * Places the video id at rect, making its view the first time.
     */
    @Override
    public void setFrame(@NonNull String id, @NonNull Rect rect) {
        VideoPlayer player = players.get(id);
        if (player == null) {
            // For example, the first setFrame("v1", rect) builds and stores a player; a later call
            // with "v1" only moves it.
            player = new VideoPlayer(activity, frameLayout, webView, id);
            players.put(id, player);
        }
        player.setFrame(rect);
    }

    /**
     * A JsVideoContextBean from VideoAdapterApiImpl: "create" places the view and takes the callback that
     * the video's events go to; "info" and "operate" need a created video.
     */
    @Override
    public void setData(@Nullable Object object) {
        // The cast assumes setData receives a JsVideoContextBean.
        JsVideoContextBean bean = (JsVideoContextBean) object;
        JsVideoContextBean.DataBean data = bean.data;
        if ("create".equals(bean.action)) {
            // A second create for the same id moves the existing player and replaces its event
            // callback; no new player is made.
            setFrame(data.id, new Rect(data.left, data.top, data.right, data.bottom));
            // get cannot return null here, because setFrame has just stored a player for this id.
            players.get(data.id).setEventCallback(bean.callback);
            // The success object is passed as the third argument, matching how the error paths
            // pass their error in the second.
            webView.loadJs(bean.callback, "null", "{\"success\":true}");
            return;
        }
        VideoPlayer player = players.get(data.id);
        if (player == null) {
            // info and operate for an id that was never created fail with code 5.
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "请先创建createVideoContext"), "null");
        } else if ("info".equals(bean.action)) {
            player.setInfo(bean);
        } else {
            // Any action other than create or info, including an unknown one, counts as an
            // operation.
            player.operate(bean);
        }
    }

    /**
     * Back leaves full screen first.
     */
    @Override
    public boolean onPressBack() {
        // Only the first full-screen player found leaves full screen. Returning true consumes the
        // back press.
        for (VideoPlayer player : players.values()) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
                return true;
            }
        }
        // false lets the host handle back as usual.
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        for (VideoPlayer player : players.values()) {
            player.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        for (VideoPlayer player : players.values()) {
            player.release();
        }
        // Clearing the map means a later create builds a fresh player instead of reusing a
        // released one.
        players.clear();
    }
}
