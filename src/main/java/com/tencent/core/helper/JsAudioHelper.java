/*
 * Plays one audio source for a web page with Android's MediaPlayer and reports playback events
 * back to JavaScript through the web view. Requests come in through setInnerAudioState, which
 * stores the source settings, and through invokeMethod, which either registers event callbacks or
 * runs play, stop, pause, destroy or seek. The player moves through four states tracked by fields:
 * no player, preparing, prepared, and stopped (prepared false) until it is prepared again. While
 * playing, the helper posts itself to the handler every second to sample the position and fire
 * time-update callbacks. The listeners added in onPrepared report completion, errors, seeks and
 * buffering.
 */
package com.tencent.core.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsInnerAudioContextBean;
import com.tencent.core.bean.jsbean.JsOperateInnerAudioBean;
import com.tencent.core.bean.jsbean.JsSetInnerAudioOptionBean;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The helper is itself the Runnable posted to the handler for progress polling, so
 * removeCallbacks(this) cancels exactly that polling.
 */
public class JsAudioHelper implements Runnable, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    private BaseActivity activity;
    private BaseWebView webView;
    /**
     * Source settings from the page; null until setInnerAudioState is called, and checkArgument
     * rejects every action while it is null.
     */
    private JsInnerAudioContextBean.DataBean data;
    private MediaPlayer player;
    /**
     * Last sampled position and total length, both in milliseconds; duration stays 0 until
     * onPrepared, and while it is 0 run() returns without polling.
     */
    private int currentTime;
    private int duration;
    private Handler handler;
    /**
     * Each is set once play's interval has fired the matching callback; nothing shown resets them,
     * so each callback fires at most once per helper.
     */
    private boolean advanceOnCanplayCallback;
    private boolean advanceOnWaitingCallback;
    private Disposable subscribe;
    /**
     * preparing is true from the start of a prepare until onPrepared; stop clears prepared so the
     * next play prepares again instead of calling start on a stopped player.
     */
    private boolean preparing;
    private boolean prepared;

    public boolean isAppInterruptVideoPlay = false;

    /**
     * Static, so setInnerAudioOption changes them for every instance at once.
     */
    private static boolean mixWithOther = true;
    private static boolean obeyMuteSwitch = true;
    private static boolean speakerOn = true;
    /**
     * JavaScript callback identifiers for each event; null means no listener, and invokeOn sets
     * and clears them.
     */
    public String onCanplayCallback;
    public String onEndedCallback;
    public String onErrorCallback;
    public String onPauseCallback;
    public String onPlayCallback;
    public String onSeekedCallback;
    public String onSeekingCallback;
    public String onStopCallback;
    public String onTimeUpdateCallback;
    public String onWaitingCallback;


    public JsAudioHelper(BaseActivity activity, BaseWebView webView, Handler handler) {
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
    }

    /**
     * 播放回调予以H5
     *
     * @param callback 回调
     */
    private void callBackYes(String callback) {
        // Every event and action acknowledgement goes out as a null error plus {"success":true}.
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * 检查参数合法性
     *
     * @return 是否合法
     */
    private boolean checkArgument(String callback) {
        // A remote source is accepted on its "http" prefix alone, so https passes too; any other
        // source must name an existing file. On failure the given callback gets error code 2 and
        // the action is not run.
        String error = null;
        if (data == null || TextUtils.isEmpty(data.src)) {
            error = "没有设置播放地址src";
        } else if (!data.src.startsWith("http") && !FileUtils.fileIsExists(data.src)) {
            error = "src地址不存在";
        }

        if (error != null) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, error), "null");
            return false;
        }
        return true;
    }


    /**
     * 设置音频播放选项
     */
    public static final void setInnerAudioOption(JsSetInnerAudioOptionBean.DataBean data) {
        mixWithOther = data.mixWithOther;
        obeyMuteSwitch = data.obeyMuteSwitch;
        speakerOn = data.speakerOn;
    }

    /**
     * 执行操作
     *
     * @param data        数据
     * @param onWaitingCallback 回调
     */
    public void invokeMethod(JsOperateInnerAudioBean.DataBean data, String onWaitingCallback) {
        //on或off打头时都是设置回调，无需src
        if (data.operationType.startsWith("on") || data.operationType.startsWith("off")) {
            // Registering or removing a listener needs no source, so these calls skip
            // checkArgument.
            invokeOn(data, onWaitingCallback);
        } else if (checkArgument(onWaitingCallback)) {
            // Actions reach invokeAction only when src is valid; play runs the same check again
            // itself.
            invokeAction(data, onWaitingCallback);
        }
    }


    /**
     * 操作
     *
     * @param data        数据
     * @param onWaitingCallback 回调
     */
    private void invokeAction(JsOperateInnerAudioBean.DataBean data, String onWaitingCallback) {
        switch (data.operationType) {
            //播放
            case "play":
                play(onWaitingCallback);
                break;
            //停止
            case "stop":
                stop();
                break;
            case "pause":
                //暂停
                pause();
                break;
            //销毁
            case "destroy":
                destroy();
                break;
            //快进
            case "seek":
                seek(data.position);
            default:
                break;
        }
        //通知H5
        callBackYes(onWaitingCallback);
    }

    /**
     * 注册或注销回调
     *
     * @param data        数据
     * @param onWaitingCallback 回调
     */
    private void invokeOn(JsOperateInnerAudioBean.DataBean data, String onWaitingCallback) {
        // An "on" type stores the callback id from this same call as the event listener, and the
        // matching "off" type clears it. Unknown types are ignored and get no reply.
        switch (data.operationType) {
            case "onCanplay":
                onCanplayCallback = onWaitingCallback;
                break;
            case "offCanplay":
                onCanplayCallback = null;
                break;
            case "onPlay":
                onPlayCallback = onWaitingCallback;
                break;
            case "offPlay":
                onPlayCallback = null;
                break;
            case "onPause":
                onPauseCallback = onWaitingCallback;
                break;
            case "offPause":
                onPauseCallback = null;
                break;
            case "onStop":
                onStopCallback = onWaitingCallback;
                break;
            case "offStop":
                onStopCallback = null;
                break;
            case "onEnded":
                onEndedCallback = onWaitingCallback;
                break;
            case "offEnded":
                onEndedCallback = null;
                break;
            case "onTimeUpdate":
                onTimeUpdateCallback = onWaitingCallback;
                break;
            case "offTimeUpdate":
                onTimeUpdateCallback = null;
                break;
            case "onError":
                onErrorCallback = onWaitingCallback;
                break;
            case "offError":
                onErrorCallback = null;
                break;
            case "onWaiting":
                // The this. prefix is needed because the parameter has the same name as the field.
                this.onWaitingCallback = onWaitingCallback;
                break;
            case "offWaiting":
                this.onWaitingCallback = null;
                break;
            case "onSeeking":
                onSeekingCallback = onWaitingCallback;
                break;
            case "offSeeking":
                onSeekingCallback = null;
                break;
            case "onSeeked":
                onSeekedCallback = onWaitingCallback;
                break;
            case "offSeeked":
                onSeekedCallback = null;
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前音频状态，自动播放时开始播放
     *
     * @param data 数据
     */
    public void setInnerAudioState(JsInnerAudioContextBean.DataBean data, String callback) {
        // Replacing data does not touch an existing player, so a new src takes effect only after
        // destroy, when the next play builds a fresh player.
        this.data = data;
        if (data.autoplay) {
            play(callback);
        }
    }

    /**
     * 获取当前音频播放状态
     */
    public String getInnerAudioState() {
        // With no data yet the result is an empty JSON object, "{}".
        JSONObject parmasJson = new JSONObject();
        Gson gson = new Gson();
        if (data != null) {
            JsInnerAudioContextBean.CreateDataBean dataBean = new JsInnerAudioContextBean.CreateDataBean();
            // Missing or unparsable values fall back to volume 1, buffered 0, startTime 0 and
            // playbackRate 1.
            dataBean.volume = StringUtils.getFloat(data.volume, 1);
            dataBean.buffered = StringUtils.getInteger(data.buffered, 0);
            dataBean.autoplay = data.autoplay;
            dataBean.identifier = data.identifier;
            dataBean.loop = data.loop;
            dataBean.paused = isPaused();
            dataBean.src = data.src;
            dataBean.startTime = StringUtils.getInteger(data.startTime, 0);
            dataBean.playbackRate = StringUtils.getInteger(data.playbackRate, 1);
            // Positions are kept in milliseconds and reported as whole seconds; for example, 2,500
            // ms becomes 2.
            dataBean.currentTime = currentTime / 1000;
            dataBean.duration = duration / 1000;
            return gson.toJson(dataBean);
        } else {
            return parmasJson.toString();
        }
    }

    /**
     * 当前音频是否暂停
     *
     * @return 是否暂停
     */
    public boolean isPaused() {
        // A player that has not been created yet, or has already been destroyed, counts as paused.
        if (player == null) {
            return true;
        }
        return !player.isPlaying();
    }

    /**
     * 播放音乐
     */
    public void play(String callback) {
        if (!checkArgument(callback)) {
            return;
        }
        // Repeats with a period of 50 so that onCanplay and onWaiting fire once on the first tick;
        // onBufferingUpdate disposes this subscription.
        subscribe = AppExecutors.getInstance().setInterval(activity, 50, tick -> {
            //onCanplay,在第一次播放回调
            if (onCanplayCallback != null && !advanceOnCanplayCallback) {
                advanceOnCanplayCallback = true;
                callBackYes(onCanplayCallback);
            }
            //onWaiting,在第一次播放回调
            if (onWaitingCallback != null && !advanceOnWaitingCallback) {
                advanceOnWaitingCallback = true;
                callBackYes(onWaitingCallback);
            }
        });
        if (player == null) {
            // First play: the blocking prepare() runs on a background thread, and onPrepared then
            // starts playback.
            player = new MediaPlayer();
            preparing = true;
            //开启子线程去加载资源
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(data.src);
                        player.setLooping(data.loop);
                        setVolume();
                        //播放速度
                        setPlaybackRate();
                        player.setOnPreparedListener(JsAudioHelper.this);
                        player.prepare();
                    } catch (IOException e) {
                        // A load failure goes to the page's error callback with code -1 and the
                        // exception message.
                        webView.loadJs(onErrorCallback, BaseApiManager.getErrorJson(-1, e.getMessage()), "null");
                        LogUtils.d("播放出错：" + e.getMessage());
                    }
                }
            });
        } else if (preparing) {
            // 正在加载，onPrepared中开始播放
            LogUtils.d("加载中");
        } else if (!prepared) {
            // 停止后需重新准备，onPrepared中开始播放
            preparing = true;
            // After stop, MediaPlayer must be prepared again before start; prepareAsync returns at
            // once and onPrepared resumes playback.
            player.prepareAsync();
        } else {
            // Resuming after a pause: the player is already prepared, so it starts directly and
            // the one-second polling that pause removed is restarted.
            player.start();
            //开始播放回调
            callBackYes(onPlayCallback);
            //循环查询进度（首次播放由onPrepared开始）
            handler.postDelayed(this, 1000);
        }

    }

    /**
     * 拖动进度条
     *
     * @param position 位置
     */
    public void seek(String position) {

        // The seeking callback fires before the seek is issued; onSeekComplete later fires the
        // seeked callback.
        callBackYes(onSeekingCallback);
        setSeek(position);

    }

    /**
     * 停止
     */
    public void stop() {
        if (player == null) {
            return;
        }
        // Clearing prepared sends the next play through prepareAsync.
        player.stop();
        prepared = false;
        //关闭handler循环
        handler.removeCallbacks(this);
        // Resets the reported position so getInnerAudioState shows 0 after a stop.
        currentTime = 0;
        callBackYes(onStopCallback);
        LogUtils.d("停止");
    }

    /**
     * 暂停
     */
    public void pause() {
        if (player == null) {
            return;
        }
        // The player is paused only while it is playing, but the pause callback fires even if it
        // was already paused.
        if (!isPaused()) {
            player.pause();
        }

        //关闭handler循环
        handler.removeCallbacks(this);
        //暂停回调
        callBackYes(onPauseCallback);
        LogUtils.d("暂停");
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if (player == null) {
            return;
        }
        // stop runs first so that polling is cancelled and the stop callback fires before release;
        // setting player to null makes the next play build a new one.
        stop();
        player.release();
        player = null;
        LogUtils.d("销毁");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        // Reports canplay and play again, then ends the interval started in play.
        callBackYes(onCanplayCallback);
        callBackYes(onPlayCallback);
        subscribe.dispose();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.d("播放完毕");
        //完成回调
        callBackYes(onEndedCallback);
        //关闭handler循环
        handler.removeCallbacks(this);
        currentTime = 0;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Error code -1 with the two MediaPlayer codes joined by "--"; what=1 and extra=-1004 give
        // "1---1004". Returning false marks the error as unhandled, so MediaPlayer then calls
        // onCompletion, which fires the ended callback.
        webView.loadJs(onErrorCallback, BaseApiManager.getErrorJson(-1, i + "--" + i1), "null");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtils.d("开始播放");
        // Both prepare paths end here, the first background prepare and the prepareAsync after a
        // stop, because the listener stays set on the same player.
        preparing = false;
        prepared = true;
        //设置进度（从头播放时无需跳转）
        if (StringUtils.getInteger(data.startTime, 0) > 0) {
            setSeek(data.startTime);
        }
        player.start();
        callBackYes(onPlayCallback);
        // Milliseconds; once this is set, run() can compute progress.
        duration = mediaPlayer.getDuration();
        //进度完成逻辑
        handler.postDelayed(this, 1000);

        //设置监听
        player.setOnCompletionListener(this);
        // These listeners are registered only after the first prepare, so completion, error, seek
        // and buffering events are not reported before then.
        player.setOnErrorListener(this);

        //设置监听
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        //完成回调
        callBackYes(onSeekedCallback);
    }

    @Override
    public void run() {
        if (player == null) {
            return;
        }
        // Without a length from onPrepared, progress cannot be computed, so polling stops without
        // scheduling itself again.
        if (duration == 0) {
            return;
        }
        //相对时间
        LogUtils.d("111-------");
        currentTime = player.getCurrentPosition();
        //进度百分比
        int progress = (int) (Math.ceil(currentTime * 100.00f / duration));
        LogUtils.d("进度百分比：" + progress + " %");
        LogUtils.d("当前时间：" + calculateTime(currentTime / 1000));
        LogUtils.d("总时间：" + calculateTime(duration / 1000));

        //结束
        if (progress == 100) {
            //关闭循环
            handler.removeCallbacks(this);
            // At 100% polling stops and the position resets; otherwise the task reschedules itself
            // one second later and fires the time-update callback.
            currentTime = 0;
        } else {
            //循环进度
            handler.postDelayed(this, 1000);
            //音频进度改变时触发回调
            callBackYes(onTimeUpdateCallback);

        }

    }

    /**
     * 算时间
     *
     * @param seconds 进度
     * @return 时间
     */
    public String calculateTime(int seconds) {

        //60秒及以上
        if (seconds >= 60) {
            // Formats seconds as zero-padded mm:ss: 75 gives "01:15", 5 gives "00:05" and 605
            // gives "10:05"; minutes have no cap, so 6,000 gives "100:00".
            int ms = seconds / 60;
            int m = seconds % 60;
            //判断是否小于10
            if (ms >= 0 && ms < 10) {
                //判断是否小于10
                if (m >= 0 && m < 10) {
                    return "0" + ms + ":0" + m;
                }

                return "0" + ms + ":" + m;

            } else {
                //判断是否小于10
                if (m >= 0 && m < 10) {
                    return ms + ":0" + m;
                }

                return ms + ":" + m;

            }
        }// 60秒以下
        else if (seconds < 60) {

            //不足10 前面+0
            if (seconds >= 0 && seconds < 10) {
                return "00:0" + seconds;
            }
            return "00:" + seconds;
        } else {
            return "";
        }
    }

    /**
     * 设置速度(API 23及以上)
     */
    private void setPlaybackRate() {
        if (player == null) {
            return;
        }
        // A rate outside 0.5 to 2.0, or a device below API 23, leaves the player at its default
        // speed.
        float rate = StringUtils.getFloat(data.playbackRate, 1);
        //在0.5~2.0范围内合法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && rate >= 0.5 && rate <= 2.0) {
            //设置速度
            PlaybackParams params = player.getPlaybackParams();
            params.setSpeed(rate);
            player.setPlaybackParams(params);
        }

    }

    /**
     * 设置进度
     */
    private void setSeek(String startTime) {
        if (player == null) {
            return;
        }
        //有效进度
        int position = StringUtils.getInteger(startTime, -1);
        if (position >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, SEEK_CLOSEST seeks to the closest position rather than to a nearby
                // sync point.
                player.seekTo(position * 1000, MediaPlayer.SEEK_CLOSEST);
            } else {
                player.seekTo(position * 1000);
            }
        }
        LogUtils.d("快进");

    }

    /**
     * 设置音量
     */
    private void setVolume() {
        if (player == null) {
            return;
        }
        //设置，默认
        float volume = StringUtils.getFloat(data.volume, 1);
        // A volume outside 0 to 1 is ignored and the player keeps its current volume.
        if (volume >= 0 && volume <= 1.0) {
            player.setVolume(volume, volume);
        }

    }


}
