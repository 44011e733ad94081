/*
 * Bridges a web page's recorder commands to the device's audio recorder and reports each result by
 * calling JavaScript through the web view. Commands named after events only store a JavaScript
 * callback name, while every other command passes a record-audio permission check and then runs
 * start, pause, stop or resume. start validates the options into the shared recording fields,
 * builds an AudioRecord and hands it to SimpleAudioRecord, whose callback turns audio chunks into
 * frame events and reports the finished file through onStop. Audio focus is requested on
 * construction and abandoned in release, and a posted task stops the recording after the
 * configured duration.
 */
package com.tencent.core.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateRecordframeBuffBean;
import com.tencent.core.bean.jsbean.JsOperateRecordBean;
import com.tencent.core.jsapi.JsConstant;
import com.tencent.core.media.MediaUtils;
import com.tencent.core.media.audio.AudioStatus;
import com.tencent.core.media.audio.IAudioCallback;
import com.tencent.core.media.audio.SimpleAudioRecord;
import com.tencent.core.util.ByteUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsOperateRecordHelper {

    /**
     * Names of the page's listener callbacks, set by go() for operation types beginning with "on";
     * each stays null until the page registers it and is passed as is to loadJs.
     */
    private String onPauseCallback;
    private String onResumeCallback;
    private String onStartCallback;
    private String onInterruptionBeginCallback;
    private String onInterruptionEndCallback;
    private String onStopCallback;
    private String onErrorCallback;
    private String onFrameRecordedCallback;
    /**
     * Names of the callbacks that answer a single direct command; other() sets each one just
     * before the matching method runs, so a later command of the same type replaces it.
     */
    private String resumeCallback;
    private String pauseCallback;
    private String startCallback;
    private String stopCallback;
    private boolean isRecording;
    private BaseWebView webView;
    private AudioRecord audioRecord;
    /**
     * Recording settings kept across calls: checkoutStart overwrites them from each start's
     * options, and when the options are null the values already here are used.
     */
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int sampleRateInHz = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    private String audioFormat = ".aac";
    /**
     * Auto-stop delay in milliseconds; start accepts 0 to 600000, and an empty duration option
     * keeps the value left by the previous start.
     */
    private int duration = 60000;
    private Activity activity;
    private AudioManager mAudioManager;
    private SimpleAudioRecord audioRecorder;
    /**
     * Bytes buffered for the next frame event, each stored as its signed value from -128 to 127;
     * fileSize counts the same buffer, and both are always reset together.
     */
    private ArrayList<Integer> dataBytesList = new ArrayList<>();
    private int fileSize;
    /**
     * The pending auto-stop task posted on the web view, kept so stop() and the next start can
     * remove it.
     */
    private Runnable autoStop;

    /**
     * Audio focus is requested as soon as the helper is built, so the focus listener can fire
     * before any recording starts.
     */
    public JsOperateRecordHelper(Activity activity, BaseWebView webView) {
        this.webView = webView;
        this.activity = activity;
        initFocus();

    }

    /**
     * Validates the start options in the order audioSource, sampleRate, numberOfChannels, format,
     * duration, writing each into its field; the first invalid one sends error code 5 to
     * startCallback and returns false, leaving the earlier fields already updated. For example, a
     * sampleRate of "44000" is not in the allowed list, so getSampleRate gives -1 and start fails
     * with the sampleRate message. Null options return true and change nothing.
     */
    private boolean checkoutStart(JsOperateRecordBean.DataBean options) {
        if (options != null) {
            audioSource = getAudioSource(options.audioSource);
            if (audioSource < 0) {
                String json = BaseApiManager.getErrorJson(5, "audioSource参数不合法");
                webView.loadJs(startCallback, json, "null");
                return false;
            }

            sampleRateInHz = getSampleRate(options.sampleRate);
            if (sampleRateInHz < 0) {
                String json = BaseApiManager.getErrorJson(5, "sampleRate参数不合法");
                webView.loadJs(startCallback, json, "null");
                return false;
            }

            channelConfig = getChannelConfig(options.numberOfChannels);
            if (channelConfig < 0) {
                String json = BaseApiManager.getErrorJson(5, "numberOfChannels参数不合法");
                webView.loadJs(startCallback, json, "null");
                return false;
            }

            audioFormat = getAudioFormat(options.format);
            if (audioFormat == null) {
                String json = BaseApiManager.getErrorJson(5, "format参数不合法");
                webView.loadJs(startCallback, json, "null");
                return false;
            }

            if (!TextUtils.isEmpty(options.duration)) {
                duration = StringUtils.getInteger(options.duration);
                // Both ends of the range are accepted: 0 and 600000 pass, while 600001 fails.
                if (duration < 0 || duration > 600000) {
                    String json = BaseApiManager.getErrorJson(5, "duration参数不合法");
                    webView.loadJs(startCallback, json, "null");
                    return false;
                }
            }
        }
        return true;
    }

    private void initFocus() {
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Maps focus changes to page events: regaining focus reports an interruption end, a permanent
     * loss stops the recording, and a transient loss only reports an interruption begin while
     * recording goes on. Any other change, such as a loss that allows ducking, is ignored.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    webView.loadJs(onInterruptionEndCallback, "null", "null");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    webView.loadJs(onInterruptionBeginCallback, "null", "null");
                    break;
            }
        }
    };

    /**
     * An empty value gives the default 8000; otherwise only the nine listed rates pass, and
     * anything else, including a parse result of -1, gives -1, which checkoutStart treats as
     * invalid.
     */
    private int getSampleRate(String sampleRate) {
        if (TextUtils.isEmpty(sampleRate)) {
            return 8000;
        }
        int sampleRateTemp = StringUtils.getInteger(sampleRate);
        if (sampleRateTemp == -1) return -1;
        switch (sampleRateTemp) {
            case 8000:
            case 11025:
            case 12000:
            case 16000:
            case 22050:
            case 24000:
            case 32000:
            case 44100:
            case 48000:
                return sampleRateTemp;
        }
        return -1;
    }

    /**
     * Maps a channel count to an AudioFormat mask: an empty value or "2" gives stereo, "1" gives
     * mono, and any other count gives -1.
     */
    private int getChannelConfig(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        int channelTemp = StringUtils.getInteger(channel);
        if (channelTemp == -1) return -1;

        switch (channelTemp) {
            case 1:
                return AudioFormat.CHANNEL_CONFIGURATION_MONO;
            case 2:
                return AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        return -1;
    }

    /**
     * Matches the page's source names exactly and case-sensitively; empty, "auto" and the two
     * compatibility names all give DEFAULT, and an unknown name gives -1.
     */
    private int getAudioSource(String audioSource) {
        if (TextUtils.isEmpty(audioSource)) {
            return MediaRecorder.AudioSource.DEFAULT;
        }
        if (audioSource.equals("auto")) {
            return MediaRecorder.AudioSource.DEFAULT;
        } else if (audioSource.equals("mic")) {
            return MediaRecorder.AudioSource.MIC;
        } else if (audioSource.equals("camcorder")) {
            return MediaRecorder.AudioSource.CAMCORDER;
        } else if (audioSource.equals("voice_communication")) {
            return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else if (audioSource.equals("voice_recognition")) {
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        } else if (audioSource.equals("buildInMic")) {
            // 使用默认，作为兼容的方案
            return MediaRecorder.AudioSource.DEFAULT;
        } else if (audioSource.equals("headsetMic")) {
            // 兼容方案为设置audioSource为default
            return MediaRecorder.AudioSource.DEFAULT;
        }
        return -1;
    }

    /**
     * The checks use containment, so a partial value such as "mp" or "a" also matches, and the
     * first matching format in this order wins. This method writes the audioFormat field directly, as well as
     * returning the value.
     */
    private String getAudioFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            audioFormat = ".aac";
        } else if (".mp3".contains(format)) {
            audioFormat = ".mp3";
        } else if (".aac".contains(format)) {
            audioFormat = ".aac";
        } else if (".wav".contains(format)) {
            audioFormat = ".wav";
        } else if (".pcm".contains(format)) {
            audioFormat = ".pcm";
        } else {
            audioFormat = null;
        }
        return audioFormat;
    }

    /**
     * Operation types starting with "on" only register a listener callback and need no permission;
     * every other type, including an unknown one, goes to other().
     */
    public void go(JsOperateRecordBean.DataBean options, String callback) {
        switch (options.operationType) {
            case "onStart":
                onStartCallback = callback;
                break;
            case "onPause":
                onPauseCallback = callback;
                break;
            case "onStop":
                onStopCallback = callback;
                break;
            case "onResume":
                onResumeCallback = callback;
                break;
            case "onInterruptionBegin":
                onInterruptionBeginCallback = callback;
                break;
            case "onInterruptionEnd":
                onInterruptionEndCallback = callback;
                break;
            case "onError":
                onErrorCallback = callback;
                break;
            case "onFrameRecorded":
                onFrameRecordedCallback = callback;
                break;
            default:
                other(options, callback);
                break;
        }
    }

    /**
     * The command runs only after RECORD_AUDIO is granted, inside the permission listener, and a
     * refusal answers the direct callback with code 9 without running anything. The direct
     * callback field is set before each method runs, because the method answers through that
     * field.
     */
    private void other(JsOperateRecordBean.DataBean options, String callback) {
        String[] permission = {Manifest.permission.RECORD_AUDIO};
        PermissionManager.getInstance().checkPermission(activity, permission, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                switch (options.operationType) {
                    case "start":
                        startCallback = callback;
                        start(options);
                        break;
                    case "pause":
                        pauseCallback = callback;
                        pause();
                        break;
                    case "stop":
                        stopCallback = callback;
                        stop();
                        break;
                    case "resume":
                        resumeCallback = callback;
                        resume();
                        break;
                    default:
                        webView.loadJs(callback, BaseApiManager.getErrorJson(5, "参数错误或者未支持"), "null");
                        break;
                }

            }

            @Override
            public void refuse() {
                webView.loadJs(callback, BaseApiManager.getErrorJson(9, "录音权限被拒"), "null");
            }
        });
    }

    /**
     * Builds a fresh AudioRecord using 16-bit PCM and the minimum buffer size for the chosen rate
     * and channels. It then gives the AudioRecord to the recorder, along with a callback that
     * turns the recorder's output into page events.
     */
    private void start(JsOperateRecordBean.DataBean options) {
        if (!checkoutStart(options)) {
            return;
        }
        int createBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, createBufferSize);

        audioRecorder = SimpleAudioRecord.getInstance(new IAudioCallback() {
            @Override
            public synchronized void success(String filePath) {
                LogUtils.d("filePath：" + filePath);
                // The bytes left short of a frame go out as the last frame, before onStop; a late
                // read waits for it, as both methods are synchronized.
                if (StringUtils.getInteger(options.frameSize, 0) > 0 && !dataBytesList.isEmpty()) {
                    JsCreateRecordframeBuffBean bean = new JsCreateRecordframeBuffBean();
                    bean.isLastFrame = true;
                    bean.frameBuffer = dataBytesList;
                    webView.loadJs(onFrameRecordedCallback, "null", new Gson().toJson(bean));
                    fileSize = 0;
                    dataBytesList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tempFilePath", filePath);
                    // The duration and size come from the finished file, not from the running
                    // fileSize field, which counts only the frame buffer.
                    jsonObject.put("duration", MediaUtils.getAudioFileVoiceTime(filePath));
                    jsonObject.put("fileSize", FileUtils.getFileSize(filePath));
                    webView.loadJs(onStopCallback, "null", jsonObject.toString());
                } catch (JSONException e) {
                    // A JSON failure goes to onError with code 4 instead of onStop.
                    String json = BaseApiManager.getErrorJson(4, e.getMessage());
                    webView.loadJs(onErrorCallback, json, "null");
                }
            }

            @Override
            public void error(String s) {
                LogUtils.d("录制失败："+s);
                String jsonError = BaseApiManager.getErrorJson(4,s);
                webView.loadJs(onErrorCallback,jsonError,"null");
            }

            @Override
            public synchronized void onData(byte[] data) {
                for (byte datum : data) {
                    // Each byte is boxed into the shared list that becomes the frame's JSON array.
                    dataBytesList.add((int) datum);
                }
                fileSize += ByteUtils.getByteRealSize(data);
                // A frameSize that is missing or zero disables frame events, and the buffered
                // bytes are dropped.
                int frameSize = StringUtils.getInteger(options.frameSize, 0);
                if (frameSize == 0) {
                    fileSize = 0;
                    dataBytesList.clear();
                    return;
                }
                // A frame goes out once the count reaches frameSize and carries everything
                // buffered, so a frame can be larger than frameSize. With frameSize 4096 and two
                // chunks counted as 3000 each, the second chunk brings the count to 6000, and both
                // chunks go out together as one frame.
                if (fileSize >= frameSize) {
                    LogUtils.d("-----fileSize:" + fileSize);
                    LogUtils.d("-----frameSize:" + frameSize);
                    JsCreateRecordframeBuffBean bean = new JsCreateRecordframeBuffBean();
                    bean.isLastFrame = false;
                    bean.frameBuffer = dataBytesList;
                    // The list is serialized here, before the clear below, so emptying the shared
                    // list afterwards does not empty the frame that was sent.
                    String json = new Gson().toJson(bean);
                    LogUtils.d(JsConstant.onFrameRecordedCallback);
                    webView.loadJs(onFrameRecordedCallback, "null", json);
                    // All of the buffered bytes were sent with this frame, so the count starts again.
                    fileSize = 0;
                    dataBytesList.clear();
                }

            }
        });

        // Only an active recording blocks a new start; a paused one is dropped, and a new one
        // starts with the new settings.
        if (audioRecorder.getStatus() == AudioStatus.STATUS_START) {
            webView.loadJs(startCallback, BaseApiManager.getErrorJson(9, "正在录音中……"), "null");
            return;
        }

        // Emptying the frame buffer keeps bytes left from an earlier recording out of the new
        // recording's first frame.
        fileSize = 0;
        dataBytesList.clear();
        audioRecorder.createDefaultAudio(audioRecord, createBufferSize, audioFormat);
        audioRecorder.startRecord();
        LogUtils.d("开始录音");

        // Auto-stop after duration ms; stop() and a new start cancel it.
        webView.removeCallbacks(autoStop);
        autoStop = () -> {
            // When the timer fires, a recording that is already stopped is not stopped again.
            if (audioRecorder.getStatus() != AudioStatus.STATUS_STOP) {
                stop();
            }
        };
        webView.postDelayed(autoStop, duration);

        // The direct answer and the listener both get the same success payload.
        webView.loadJs(startCallback, "null", "{\"success\":true}");
        webView.loadJs(onStartCallback, "null", "{\"success\":true}");
    }

    /**
     * Both success callbacks are sent only when a running recording was paused; otherwise the
     * direct callback gets an error.
     */
    public void pause() {
        if (audioRecorder == null) {
            String json = BaseApiManager.getErrorJson(7, "未开始录音，无法暂停");
            webView.loadJs(pauseCallback, json, "null");
            return;
        }
        if (audioRecorder.getStatus() == AudioStatus.STATUS_START) {
            audioRecorder.pauseRecord();
            LogUtils.d("暂停");
            webView.loadJs(pauseCallback, "null", "{\"success\":true}");
            webView.loadJs(onPauseCallback, "null", "{\"success\":true}");
            return;
        } else if (audioRecorder.getStatus() == AudioStatus.STATUS_NO_READY) {
            LogUtils.d("未开始");
        } else if (audioRecorder.getStatus() == AudioStatus.STATUS_STOP) {
            LogUtils.d("已结束");
        } else {
            LogUtils.d("准备中");
        }
        // Every state other than running reaches this line and gets code -1; only the log line
        // above differs between them.
        webView.loadJs(pauseCallback, BaseApiManager.getErrorJson(-1, "没有在录音，无法暂停"), "null");
    }

    /**
     * Stops the recorder whatever its status, even when it is paused or already stopped; only a
     * recorder that was never created gives error code 7. The file result and onStop come from the
     * recorder callback's success, not from here.
     */
    public void stop() {
        if (audioRecorder == null) {
            String json = BaseApiManager.getErrorJson(7, "未开始录音，无法停止");
            webView.loadJs(stopCallback, json, "null");
            return;
        }
        webView.removeCallbacks(autoStop);
        audioRecorder.stopRecord();
        LogUtils.d("停止录音");
        webView.loadJs(stopCallback, "null", "{\"success\":true}");
        // Answered once: a later auto-stop has no direct call to answer.
        stopCallback = null;
    }

    public void resume() {
        if (audioRecorder == null) {
            String json = BaseApiManager.getErrorJson(7, "未开始录音，无法继续录音");
            webView.loadJs(resumeCallback, json, "null");
            return;
        }
        // Only a paused recording can resume, and its success is reported before recording
        // restarts; every other state gets code -1 with a message for that state.
        if (audioRecorder.getStatus() == AudioStatus.STATUS_PAUSE) {

            webView.loadJs(resumeCallback, "null", "{\"success\":true}");
            webView.loadJs(onResumeCallback, "null", "{\"success\":true}");
            audioRecorder.startRecord();

        } else if (audioRecorder.getStatus() == AudioStatus.STATUS_NO_READY) {
            webView.loadJs(resumeCallback, BaseApiManager.getErrorJson(-1, "录音未开始，无法继续"), "null");
        } else if (audioRecorder.getStatus() == AudioStatus.STATUS_STOP) {
            webView.loadJs(resumeCallback, BaseApiManager.getErrorJson(-1, "录音已结束，无法继续"), "null");
        } else {
            webView.loadJs(resumeCallback, BaseApiManager.getErrorJson(-1, "准备中"), "null");
        }
    }

    /**
     * The recorder is released when it exists; audio focus requested in initFocus is always
     * abandoned, removing the listener registered in audioFocusChangeListener.
     */
    public void release() {
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder.releaseAudioTrack();
        }
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    }


}
