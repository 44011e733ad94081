/*
 * Drives background audio for the page by starting and binding BackgroundAudioServer and
 * forwarding commands to its BackgroundAudioBind binder. setBackgroundAudioState stores the JSON
 * settings and the web view, then play starts the service (as a foreground service on Android O
 * and later), binds it, and once connected hands the settings to the binder and starts playback.
 * pause, seek, stop and getBackgroundAudioState forward to the binder and do nothing, or return
 * "", until that connection exists. Event callbacks live in static JsConstant fields, so every
 * helper shares them.
 */
package com.tencent.core.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsOperteBackgroundAudioBean;
import com.tencent.core.jsapi.JsConstant;
import com.tencent.core.server.BackgroundAudioBind;
import com.tencent.core.server.BackgroundAudioServer;

import org.json.JSONObject;

public class JsBackgroundAudioHelper {
    private Context ctx;
    private String json;
    private BaseWebView webView;
    /**
     * Null until onServiceConnected runs; each forwarding method checks it first.
     */
    private BackgroundAudioBind audioBinder;
    /**
     * Read from the settings JSON when the service connects; it is null before that, so an "off"
     * reply sent earlier carries "null" in its src field.
     */
    private String src;
    /**
     * Kept so that a later play can unbind the previous connection before binding again, leaving
     * at most one bound connection.
     */
    private ServiceConnection connection;

    public JsBackgroundAudioHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 监听背景音频相关回调
     *
     * @param data     数据
     * @param Callback 回调
     * @param view     用于回调的WebView
     */
    private void setDataOn(JsOperteBackgroundAudioBean.DataBean data, String Callback, BaseWebView view) {
        // An "on" type stores this call's callback in the shared JsConstant field; an "off" type
        // clears that field and at once answers the same callback with the current src as
        // {"src":"..."}.
        switch (data.operationType) {
            case "onCanplay":
                JsConstant.backgroundAudioOnCanplayCallback = Callback;
                break;
            case "offCanplay":
                JsConstant.backgroundAudioOnCanplayCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onPlay":
                JsConstant.backgroundAudioOnPlayCallback = Callback;
                break;
            case "offPlay":
                JsConstant.backgroundAudioOnPlayCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onPause":
                JsConstant.backgroundAudioOnPauseCallback = Callback;
                break;
            case "offPause":
                JsConstant.backgroundAudioOnPauseCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onStop":
                JsConstant.backgroundAudioOnStopCallback = Callback;
                break;
            case "offStop":
                JsConstant.backgroundAudioOnStopCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onEnded":
                JsConstant.backgroundAudioOnEndedCallback = Callback;
                break;
            case "offEnded":
                JsConstant.backgroundAudioOnEndedCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onTimeUpdate":
                JsConstant.backgroundAudioOnTimeUpdateCallback = Callback;
                break;
            case "offTimeUpdate":
                JsConstant.backgroundAudioOnTimeUpdateCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onError":
                JsConstant.backgroundAudioOnErrorCallback = Callback;
                break;
            case "offError":
                JsConstant.backgroundAudioOnErrorCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onWaiting":
                JsConstant.backgroundAudioOnWaitingCallback = Callback;
                break;
            case "offWaiting":
                JsConstant.backgroundAudioOnWaitingCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onSeeking":
                JsConstant.backgroundAudioOnSeekingCallback = Callback;
                break;
            case "offSeeking":
                JsConstant.backgroundAudioOnSeekingCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            case "onSeeked":
                JsConstant.backgroundAudioOnSeekedCallback = Callback;
                break;
            case "offSeeked":
                JsConstant.backgroundAudioOnSeekedCallback = null;
                view.loadJs(Callback, "null", "{\"src\":\"" + src + "\"}");
                break;
            default:
                break;
        }
    }



    /**
     * 获取背景音频的播放状态
     */
    public String getBackgroundAudioState() {
        // Returns "" until the service has connected.
        return audioBinder != null ? audioBinder.getBackgroundAudioState() : "";
    }

    /**
     * 暂停
     */
    public void pause() {
        if (audioBinder != null) {
            audioBinder.pause();
        }
    }

    /**
     * 播放音乐
     */
    public void play() {
        // Without settings or a web view there is nothing to play, so the call does nothing.
        if (!TextUtils.isEmpty(json) && webView != null) {
            //开启服务
            Intent intent = new Intent(ctx, BackgroundAudioServer.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }
            //绑定服务
            if (connection != null) {
                ctx.unbindService(connection);
            }
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    LogUtils.d("背景音频服务连接成功");
                    //启动绑定
                    audioBinder = (BackgroundAudioBind) iBinder;
                    // The settings reach the binder before src is parsed and play is called, so
                    // the service plays with the latest JSON.
                    audioBinder.setBackgroundAudioState(json, webView);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optString gives "" when the key is absent; a parse error is only printed
                        // and leaves src unchanged.
                        src = jsonObject.optString("src");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioBinder.play();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    LogUtils.d("背景音频服务中断");
                }
            };
            // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later,
            // asynchronously, in onServiceConnected.
            ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 拖动进度条
     *
     * @param position 位置
     */
    public void seek(int position) {
        if (audioBinder != null) {
            audioBinder.seek(position);
        }
    }

    /**
     * 设置背景音频配置并开始播放
     *
     * @param json 当前配置信息
     */
    public void setBackgroundAudioState(String json, BaseWebView webView) {
        // Each call replaces the settings and rebinds through play, even if audio is already
        // playing.
        this.json = json;
        this.webView = webView;
        play();
    }

    /**
     * 停止
     */
    public void stop() {
        if (audioBinder != null) {
            audioBinder.stop();
        }
    }

    /**
     * 执行操作
     *
     * @param data              数据
     * @param onWaitingCallback 回调
     * @param view              用于回调的WebView
     */
    public void setData(JsOperteBackgroundAudioBean.DataBean data, String onWaitingCallback, BaseWebView view) {
        // Actions run first and setDataOn then checks for on/off types; an action type matches no
        // case there, and an on/off type matches no case here.
        switch (data.operationType) {
            //播放
            case "play":
                play();
                break;
            //停止
            case "stop":
                stop();
                break;
            case "pause":
                //暂停
                pause();
                break;
            //快进
            case "seek":
                // The position string is converted by StringUtils.getInteger before it is
                // forwarded.
                seek(StringUtils.getInteger(data.position));
                break;
            default:
                break;
        }
        setDataOn(data, onWaitingCallback, view);
    }


}
