/*
 * Static media helpers. They read a file's duration with MediaPlayer, copy the keys present in a
 * MediaFormat into a VideoAudioInfo, send music-service command broadcasts, set the music stream
 * volume from a fraction, and pass a path to RxFFmpegInvoke for an info string. Each method stands
 * alone; the ones that need a Context take it from ApplicationUtils.
 */
package com.tencent.core.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;

import com.tencent.core.util.ApplicationUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.IOException;

/**
 * 多媒体工具类
 */
public class MediaUtils {

    /**
     * 音频时长
     *
     * @param path 音频文件路径
     * @return 时长（毫秒），失败为0
     */
    public static long getAudioFileVoiceTime(String path) {
        // A null or empty path returns 0 before any player is created.
        if (path == null || path.isEmpty()) {
            return 0;
        }

        long duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks until the source has been parsed.
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The player is stopped, reset and released on both the success path and the IOException
        // path.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();

        return duration;
    }

    /**
     * Each field is set only when its key is present, so a missing key leaves the Java default of
     * 0 or null, which cannot be told apart from a real zero.
     */
    public static VideoAudioInfo getMediaInfo(MediaFormat format, MediaExtractor extractor) {

        VideoAudioInfo videoAudioInfo = new VideoAudioInfo();
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            videoAudioInfo.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }

        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            videoAudioInfo.bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }

        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            videoAudioInfo.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        if (format.containsKey(MediaFormat.KEY_MAX_WIDTH)) {
            videoAudioInfo.maxWidth = format.getInteger(MediaFormat.KEY_MAX_WIDTH);
        }

        if (format.containsKey(MediaFormat.KEY_MAX_HEIGHT)) {
            videoAudioInfo.maxHeight = format.getInteger(MediaFormat.KEY_MAX_HEIGHT);
        }

        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            videoAudioInfo.colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }

        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            videoAudioInfo.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }

        if (format.containsKey(MediaFormat.KEY_TILE_HEIGHT)) {
            videoAudioInfo.tileHeight = format.getInteger(MediaFormat.KEY_TILE_HEIGHT);
        }

        if (format.containsKey(MediaFormat.KEY_TILE_WIDTH)) {
            videoAudioInfo.tileWidth = format.getInteger(MediaFormat.KEY_TILE_WIDTH);
        }

        if (format.containsKey(MediaFormat.KEY_GRID_ROWS)) {
            videoAudioInfo.gridRows = format.getInteger(MediaFormat.KEY_GRID_ROWS);
        }

        if (format.containsKey(MediaFormat.KEY_GRID_COLUMNS)) {
            videoAudioInfo.gridColumns = format.getInteger(MediaFormat.KEY_GRID_COLUMNS);
        }

        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            videoAudioInfo.pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        }

        if (format.containsKey(MediaFormat.KEY_CAPTURE_RATE)) {
            // Capture rate is the only value read as a float.
            videoAudioInfo.captureRate = format.getFloat(MediaFormat.KEY_CAPTURE_RATE);
        }

        if (format.containsKey(MediaFormat.KEY_IS_ADTS)) {
            videoAudioInfo.isAdts = format.getInteger(MediaFormat.KEY_IS_ADTS);
        }

        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            videoAudioInfo.width = format.getInteger(MediaFormat.KEY_WIDTH);
        }

        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            videoAudioInfo.height = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            // Read as a long; under MediaFormat's KEY_DURATION the value is in microseconds.
            videoAudioInfo.duration = format.getLong(MediaFormat.KEY_DURATION);
        }

        if (format.containsKey(MediaFormat.KEY_MIME)) {
            videoAudioInfo.type = format.getString(MediaFormat.KEY_MIME);
        }

        if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            videoAudioInfo.frameInterval = format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
        }

        // These two values come from the extractor rather than the format; getSampleTime reflects
        // the extractor's current position and is -1 when no sample is available.
        videoAudioInfo.trackCount = extractor.getTrackCount();
        videoAudioInfo.sampleTempTime = extractor.getSampleTime();


        return videoAudioInfo;
    }


    /**
     * Sends a broadcast with a toggle-pause action and command extra; the effect depends on
     * whichever music app receives it.
     */
    public static void setAudioContinue() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.togglepause");
        String temCommand = "togglepause";
        intent.putExtra("command", temCommand);
        ApplicationUtils.getContext().sendBroadcast(intent);
    }


    public static void setAudioPause() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        String temCommand = "pause";
        intent.putExtra("command", temCommand);
        ApplicationUtils.getContext().sendBroadcast(intent);
    }

    /**
     * The fraction is clamped and truncated. For example, with a max of 15, 0.5 gives 7.5 and sets
     * 7, -0.2 sets 0 and 1.3 sets 15. Flags 0 means no volume UI is shown.
     */
    public static void setStreamVolume(float percent) {
        AudioManager audioManager = (AudioManager) ApplicationUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float temp;
        if (percent < 0) {
            temp = 0;
        } else if (percent > 1) {
            temp = max;
        } else {
            temp = percent * max;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) temp, 0);
    }

    /**
     * Returns whatever string RxFFmpegInvoke reports for the given path.
     */
    public static String getMediaInfo(String inputPath) {
        return RxFFmpegInvoke.getInstance().getMediaInfo(inputPath);
    }

}
