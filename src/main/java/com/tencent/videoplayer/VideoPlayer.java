/*
 * Keeps a MediaPlayer and its SurfaceView in step with commands from the page. setInfo loads a
 * source and applies attributes, operate runs the playback and full-screen commands, and the
 * player's listeners turn its callbacks into page events. Two flags are shared: prepared is true
 * only between a finished prepare and a reset, error or release, and playWhenPrepared defers a
 * play until preparation ends. setEventCallback must be called first, because send passes
 * eventCallback to the page unchanged. The surface callbacks attach and detach the display as the
 * view's surface appears and goes away.
 */
package com.tencent.videoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;

/**
 * One video of the page: a SurfaceView in the page's frame showing a MediaPlayer. Its events (loadedmetadata,
 * play, pause, stop, timeupdate, seeked, ended, fullscreenchange, error) go to the page under the callback
 * of createVideoContext as {"id","type",...}.
 */
class VideoPlayer implements SurfaceHolder.Callback {

    /**
     * How often timeupdate is sent while playing, in ms.
     */
    private static final int TIME_UPDATE = 500;

    private final Activity activity;
    private final BaseWebView webView;
    private final String id;
    private final SurfaceView surfaceView;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The last frame the page gave. It is kept so exitFullScreen can restore it.
     */
    private Rect rect;
    private String eventCallback;
    /**
     * The loaded source, or null when none is loaded or after an error. While it is null, operate
     * refuses every command except the full-screen ones.
     */
    private String src;
    private boolean prepared, playWhenPrepared, fullScreen;
    /**
     * Start offset in ms that is seeked to once a source is prepared; for example, initialTime 1.5
     * gives 1500. It stays set for later sources until setInfo changes it.
     */
    private int startAt;

    VideoPlayer(Activity activity, FrameLayout frameLayout, BaseWebView webView, String id) {
        this.activity = activity;
        this.webView = webView;
        this.id = id;
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(this);
        frameLayout.addView(surfaceView);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // 0 means play from the start, so no seek is issued.
            if (startAt > 0) {
                mp.seekTo(startAt);
            }
            JsonObject event = event("loadedmetadata");
            // Converts ms to seconds; for example, 65432 becomes 65.432.
            event.addProperty("duration", mp.getDuration() / 1000.0);
            event.addProperty("width", mp.getVideoWidth());
            event.addProperty("height", mp.getVideoHeight());
            send(event);
            // Plays only after loadedmetadata has been sent, so the page sees that event before
            // play.
            if (playWhenPrepared) {
                play();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> send(event("ended")));
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            JsonObject event = event("seeked");
            event.addProperty("currentTime", mp.getCurrentPosition() / 1000.0);
            send(event);
        });
        // Clearing src forces a new setInfo before any playback command works again. Returning
        // true marks the error as handled, so MediaPlayer does not also call the completion
        // listener and send ended.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            src = null;
            error("播放出错: " + what + "/" + extra);
            return true;
        });
    }

    void setEventCallback(String callback) {
        this.eventCallback = callback;
    }

    /**
     * While in full screen only the rect is stored; the view keeps its full size until
     * exitFullScreen applies the rect.
     */
    void setFrame(Rect rect) {
        this.rect = rect;
        if (!fullScreen) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * The video's attributes; a new src loads it.
     */
    void setInfo(JsVideoContextBean bean) {
        JsVideoContextBean.DataBean data = bean.data;
        if (data.loop != null) {
            mediaPlayer.setLooping(data.loop);
        }
        if (data.muted != null) {
            // muted sets the volume of both channels to 0, otherwise both to 1.
            mediaPlayer.setVolume(data.muted ? 0 : 1, data.muted ? 0 : 1);
        }
        if (data.initialTime != null) {
            startAt = (int) (data.initialTime * 1000);
        }
        if (data.autoplay != null) {
            playWhenPrepared = data.autoplay;
        }
        // Sending the same src again does not reload, so the position is kept, but the attributes
        // above still take effect.
        if (data.src != null && !data.src.equals(src)) {
            src = data.src;
            prepared = false;
            try {
                // A player that already has a source must be reset before setDataSource accepts a
                // new one.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(data.src);
                // Returns at once; the prepared or error listener finishes the work later.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtils.e("video " + id + ": " + e.getMessage());
                src = null;
                // On failure the page gets both an error reply (code 3) on the call's callback and
                // an error event.
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(3, "视频无法播放: " + data.src), "null");
                error("视频无法播放: " + data.src);
                return;
            }
        }
        // This success reply only confirms that loading started, not that the video is playable.
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    void operate(JsVideoContextBean bean) {
        JsVideoContextBean.DataBean data = bean.data;
        String type = String.valueOf(data.operationType);
        // Full-screen changes work without a source because they only move the view.
        if (src == null && !type.equals("requestFullScreen") && !type.equals("exitFullScreen")) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "未设置视频src"), "null");
            return;
        }
        switch (type) {
            case "play":
                if (prepared) {
                    play();
                } else {
                    // A play that arrives before prepared is remembered and run by the prepared
                    // listener.
                    playWhenPrepared = true;
                }
                break;
            case "pause":
                // Clears any pending play so that a prepare finishing later does not start
                // playback.
                playWhenPrepared = false;
                pause();
                break;
            case "stop":
                playWhenPrepared = false;
                // Before preparation there is nothing to rewind, but the stop event is still sent.
                if (prepared) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                }
                send(event("stop"));
                break;
            case "seek":
                if (data.position == null || !prepared) {
                    webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "position为空或视频未就绪"), "null");
                    return;
                }
                // Converts seconds to ms; for example, 12.5 becomes 12500. The seeked event comes
                // later from the seek-complete listener.
                mediaPlayer.seekTo((int) (data.position * 1000));
                break;
            case "playbackRate":
                // Only a positive rate is accepted; for example, 0 or -1 gives error code 2.
                if (data.rate == null || data.rate <= 0) {
                    webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "rate不合要求"), "null");
                    return;
                }
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(data.rate));
                break;
            case "requestFullScreen":
                requestFullScreen(data.direction);
                break;
            case "exitFullScreen":
                exitFullScreen();
                break;
            default:
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "operationType不合要求"), "null");
                return;
        }
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    private void play() {
        // The check prevents a second start and a second timeUpdate chain while the video is
        // already playing.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            send(event("play"));
            webView.postDelayed(this::timeUpdate, TIME_UPDATE);
        }
    }

    void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            send(event("pause"));
        }
    }

    private void timeUpdate() {
        // The chain ends by itself once the video is paused, stopped, finished or no longer
        // prepared. The next play starts a new chain.
        if (prepared && mediaPlayer.isPlaying()) {
            JsonObject event = event("timeupdate");
            event.addProperty("currentTime", mediaPlayer.getCurrentPosition() / 1000.0);
            event.addProperty("duration", mediaPlayer.getDuration() / 1000.0);
            send(event);
            webView.postDelayed(this::timeUpdate, TIME_UPDATE);
        }
    }

    boolean isFullScreen() {
        return fullScreen;
    }

    private void requestFullScreen(Integer direction) {
        fullScreen = true;
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Raises the view above the other children of the frame so the full-size video is not
        // covered.
        surfaceView.bringToFront();
        // A positive direction means landscape, a negative one means reverse landscape, and null
        // or 0 leaves the orientation as it is.
        if (direction != null && direction != 0) {
            activity.setRequestedOrientation(direction > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        fullScreenChange();
    }

    void exitFullScreen() {
        // Does nothing, and sends no event, when not in full screen.
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // If setFrame was never called there is no rect, and the view keeps its full size.
        if (rect != null) {
            setFrame(rect);
        }
        fullScreenChange();
    }

    private void fullScreenChange() {
        JsonObject event = event("fullscreenchange");
        event.addProperty("fullScreen", fullScreen);
        send(event);
    }

    void release() {
        // Cleared first so that timeUpdate and pause short-circuit before calling isPlaying on the
        // released player.
        prepared = false;
        mediaPlayer.release();
    }

    private void error(String message) {
        JsonObject event = event("error");
        event.addProperty("errMsg", message);
        send(event);
    }

    private JsonObject event(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("type", type);
        return event;
    }

    private void send(JsonObject event) {
        // Every event goes to the page with "null" in the error position.
        webView.loadJs(eventCallback, "null", event.toString());
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The player draws only once the surface exists; surfaceDestroyed detaches it again.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }
}
