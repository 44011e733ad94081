/*
 * Plays background audio for a web page as a foreground service. onStartCommand must run first,
 * because it creates the notification builder and the MediaPlayer that every other method uses. A
 * client then binds, passes a JSON description through setBackgroundAudioInfo (which also stores
 * the web view and updates the notification), and calls play. Player listeners and a
 * once-per-second ticker on the main thread update the public playback fields and report events to
 * the page as JavaScript callbacks carrying the current src. getBackgroundAudioInfo serializes
 * duration, position, paused and buffered state as JSON for the page.
 */
package com.tencent.core.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.tencent.base.util.AppUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.R;
import com.tencent.core.jsapi.JsConstant;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the service itself can be posted as the one-second progress ticker.
 */
public class BackgroundAudioServer extends Service implements Runnable {

    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private MediaPlayer player;
    // Posting to the main looper keeps the ticker on the same thread as the MediaPlayer
    // listeners; one handler for the service's life, so each start command finds the ticker.
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last playback position in milliseconds, taken from getCurrentPosition; reset to 0 on stop,
     * on completion, or when the ticker reaches 100 percent.
     */
    public int currentTime;
    /**
     * Milliseconds as read right after prepare; a value of 0 makes getBackgroundAudioInfo ask the
     * player instead.
     */
    public int duration;
    public long buffered;
    public String src;
    /**
     * Start offset in seconds from the page; it is used once on the next prepare and then cleared.
     */
    public int startTime;
    public String title;
    public String epname;
    public String singer;
    public String coverImgUrl;
    public String webUrl;
    public float playbackRate;
    public String protocol;
    public boolean paused;
    private BaseWebView webView;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder over this same service instance.
        return new BackgroundAudioBind(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rebuilt on each start command; setBackgroundAudioInfo later changes its title and text,
        // so a start must come before that call.
        builder = new Notification
                .Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("背景音乐播放中...");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getResources().getString(R.string.app_name);
            // On Android 8 and later a notification needs a channel; the app id serves as the
            // channel id here and in setChannelId.
            NotificationChannel channel = new NotificationChannel(AppUtils.getAppId(getApplicationContext()), appName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(AppUtils.getAppId(getApplicationContext()));
        }
        // Notification id 1 is the same id that setBackgroundAudioInfo notifies on, so that update
        // replaces this notification.
        startForeground(1, builder.build());
        // A new start stops the ticker and discards any previous player, so later calls work on a
        // fresh, idle MediaPlayer.
        handler.removeCallbacks(this);
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();


        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The ticker is removed before the player is released, so no later run reaches a released
        // player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    public String getBackgroundAudioInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A stored duration of 0 falls back to the player's value; Math.abs turns a negative
            // reported duration into a positive number.
            jsonObject.put("duration", this.duration == 0 ? Math.abs(player.getDuration()) : duration);
            jsonObject.put("currentTime", currentTime);
            jsonObject.put("paused", paused);
            jsonObject.put("buffered", buffered);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void play() {
        // Only a path that exists as a file, or a string starting with "http", is loaded;
        // otherwise no new source is set, but the listeners below are still attached.
        if (FileUtils.fileIsExists(src) || src.startsWith("http")) {
            try {
                // reset returns the player to idle, so setDataSource is legal even after an
                // earlier play or stop.
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(src);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Speed is applied only for rates above 0 up to 2; a rate of 0 can come from a
                    // missing or unparseable playbackRate and keeps the default speed.
                    if (playbackRate > 0 && playbackRate <= 2) {
                        PlaybackParams params = player.getPlaybackParams();
                        params.setSpeed(playbackRate);
                        player.setPlaybackParams(params);

                    }
                }
                // prepare blocks until the source is ready, which for an http source includes
                // network I/O on the calling thread; an IOException sends the error callback to
                // the page.
                player.prepare();

            } catch (IOException e) {
                setReqCallback(JsConstant.backgroundAudioOnErrorCallback);
                LogUtils.d("播放出错");
            }
        }

        // The page gets the canplay and play callbacks. Playback starts at startTime seconds if
        // set, and startTime is then cleared so a later play resumes instead; otherwise it starts
        // at currentTime, so play after pause returns to the saved position. Example: startTime 30
        // calls seek(30), which seeks to 30000 ms.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setReqCallback(JsConstant.backgroundAudioOnCanplayCallback);
                setReqCallback(JsConstant.backgroundAudioOnPlayCallback);
                if (startTime > 0) {
                    seek(startTime);
                    startTime = 0;
                } else {
                    player.seekTo(currentTime);
                }
                player.start();
                paused = false;
                LogUtils.d("开始播放");
            }
        });

        // Read after prepare and kept in milliseconds, the unit the ticker divides by.
        duration = player.getDuration();
        // A local file is buffered whole; a stream reports its buffering below.
        buffered = FileUtils.fileIsExists(src) ? duration : 0;
        // One ticker: a play after pause replaces the one still posted.
        handler.removeCallbacks(this);
        // The first tick runs one second after play.
        handler.postDelayed(this, 1000);

        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (!mp.isPlaying()) {
                    setReqCallback(JsConstant.backgroundAudioOnWaitingCallback);
                    LogUtils.d("没有数据可以播放，正在加载缓冲数据中");
                }
                // Converts the buffered percent to milliseconds: with duration 200000 and 40
                // percent, buffered becomes 80000. The long cast keeps duration * percent from
                // overflowing int on long media.
                buffered = (long) duration * percent / 100;
                LogUtils.d("数据缓冲进度：" + percent);
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setReqCallback(JsConstant.backgroundAudioOnErrorCallback);
                LogUtils.d("播放出错");
                return false;
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setReqCallback(JsConstant.backgroundAudioOnEndedCallback);
                LogUtils.d("播放完毕");
                // Stops the ticker; currentTime 0 makes the next play start from the beginning.
                handler.removeCallbacksAndMessages(null);
                currentTime = 0;
                paused = true;
            }
        });
    }

    @Override
    public void run() {
        currentTime = player.getCurrentPosition();
        // Percent played, rounded up: at 59500 of 60000 ms, 99.17 becomes 100, so the ticker stops
        // and resets currentTime; below 100 it reposts itself and sends a time-update callback.
        int sum = (int) Math.ceil((currentTime * 100.0f / duration));
        LogUtils.d("进度百分比：" + sum);
        LogUtils.d("currentTime：" + currentTime);
        if (sum == 100) {
            handler.removeCallbacks(this);
            currentTime = 0;
        } else {
            handler.postDelayed(this, 1000);
            // The time-update payload is a fixed success object; the position itself is reported
            // by getBackgroundAudioInfo.
            webView.loadJs(JsConstant.backgroundAudioOnTimeUpdateCallback, "null", "{\"success\":true}");
        }
    }

    /**
     * time is in seconds and is multiplied to milliseconds; negative values skip the seek but
     * still send both seek callbacks.
     */
    public void seek(int time) {
        setReqCallback(JsConstant.backgroundAudioOnSeekingCallback);
        if (time >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8 and later, SEEK_CLOSEST lands on the exact frame rather than the
                // nearest sync frame; earlier versions use the default seek.
                this.player.seekTo(time * 1000, MediaPlayer.SEEK_CLOSEST);
            } else {
                player.seekTo(time * 1000);
            }
        }
        setReqCallback(JsConstant.backgroundAudioOnSeekedCallback);
        LogUtils.d("快进");
    }

    public void stop() {
        // stop leaves the player in the stopped state; the next play resets it before reuse.
        player.stop();
        handler.removeCallbacksAndMessages(null);
        currentTime = 0;
        paused = true;
        setReqCallback(JsConstant.backgroundAudioOnStopCallback);
        LogUtils.d("停止");
    }


    public void pause() {
        // The ticker keeps running while paused and keeps currentTime at the paused position,
        // which the next play seeks back to after reloading the source.
        player.pause();
        paused = true;
        setReqCallback(JsConstant.backgroundAudioOnPauseCallback);
        LogUtils.d("暂停");
    }


    public void setBackgroundAudioInfo(String params, BaseWebView view) {
        // Stores the view that every later callback goes to.
        this.webView = view;
        try {
            JSONObject jsonObject = new JSONObject(params);
            this.src = jsonObject.optString("src");
            // startTime and playbackRate are read as strings and then parsed, so both quoted and
            // numeric JSON values go through the same conversion.
            this.startTime = StringUtils.getInteger(jsonObject.optString("startTime"));
            this.title = jsonObject.optString("title");
            this.epname = jsonObject.optString("epname");
            this.singer = jsonObject.optString("singer");
            this.coverImgUrl = jsonObject.optString("coverImgUrl");
            this.webUrl = jsonObject.optString("webUrl");
            this.protocol = jsonObject.optString("protocol");
            this.playbackRate = StringUtils.getFlote(jsonObject.optString("playbackRate"));

            // Updates the notification created in onStartCommand with the title and singer, using
            // the builder kept from that call.
            builder.setContentTitle(this.title).setSmallIcon(R.drawable.ic_map_navigation).setContentText(this.singer);

            notificationManager.notify(1, builder.build());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReqCallback(String name) {
        if (this.webView != null) {
            BaseWebView webView = this.webView;
            // Every callback sends {"src": quoted src}; JSONObject.quote escapes the text, and a
            // null src is sent as the quoted word null.
            webView.loadJs(name, "null", "{\"src\":" + JSONObject.quote(String.valueOf(this.src)) + "}");
        }
    }


}
