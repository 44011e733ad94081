/*
 * Keeps a small media container for the page. extractDataSource splits a source file into separate
 * video and audio files through VideoTrack and records them under the request's container id.
 * addTrack and removeTrack choose which recorded audio and video paths fill the two slots in
 * videoArray, and export merges the chosen pair into one file at outPath and reports its metadata.
 * The calls must come in that order, extraction then adding both kinds then export, because export
 * refuses to run until both slots hold paths. Each operation answers through the callback, with
 * error JSON as the second argument or result JSON as the third.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateExportBean;
import com.tencent.core.bean.jsbean.JsCreateExtractDataSourceBean;
import com.tencent.core.bean.jsbean.JsOperateMediaContainerBean;
import com.tencent.core.media.MediaUtils;
import com.tencent.core.media.VideoAudioInfo;
import com.tencent.core.media.video.VideoTrack;
import com.tencent.core.media.video.VideoTrackListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：extractDataSource处理类
 */
public class JsExtractDataSourceHelper {

    private Activity activity; //activity
    private BaseWebView webView; //Activity WebView对象
    private VideoTrack videoTrack; //音视频轨道分离与合并
    /**
     * Chosen once in the constructor, so every export from this helper writes to the same path.
     */
    private String outPath; //输出路径

    /**
     * A slot holds null before any addTrack and "" after removeTrack, and export treats both as
     * missing.
     */
    private String[] videoArray = new String[2]; //已添加的轨道：[0]音频，[1]视频

    /**
     * <container-id, extractDataSource>
     */
    private Map<String, ExtractDataSource> extractDataSourceMap = new HashMap<>();


    public JsExtractDataSourceHelper(Activity activity, BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;

        videoTrack = new VideoTrack();
        outPath = FileUtils.getDiskRandomCacheDir(this.activity, "mp4");
    }

    /**
     * 删除轨道
     */
    public void removeTrack(JsOperateMediaContainerBean.Data data, String callback) {
        if (TextUtils.isEmpty(data.kind)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "kind为空"), "null");
            return;
        }
        // No container id is needed here; the slot is cleared no matter which container filled it.
        if (data.kind.equals("audio")) {
            videoArray[0] = "";
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else if (data.kind.equals("video")) {
            videoArray[1] = "";
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "kind类型错误"), "null");
        }
    }

    /**
     * 添加轨道
     */
    public void addTrack(JsOperateMediaContainerBean.Data data, String callback) {

        if (TextUtils.isEmpty(data.kind)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "kind为空"), "null");
            return;
        }

        // The id must belong to an extraction that has already finished, because the map is filled
        // only in separateFinish.
        ExtractDataSource mExtractDataSource = extractDataSourceMap.get(data.id);
        if (mExtractDataSource == null) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "没有找到id=" + data.id + "对应的辊道"), "null");
            return;
        }

        // Slots hold plain paths, so audio from one container and video from another can be
        // combined, and a later addTrack of the same kind overwrites the earlier one.
        if (data.kind.equals("audio")) {
            videoArray[0] = mExtractDataSource.audioPath;
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else if (data.kind.equals("video")) {
            videoArray[1] = mExtractDataSource.videoPath;
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "kind类型错误"), "null");
        }

    }

    /**
     * 输出视频
     */
    public void export(JsOperateMediaContainerBean.Data data, String callback) {

        if (TextUtils.isEmpty(videoArray[0]) || TextUtils.isEmpty(videoArray[1])) {
            String json = BaseApiManager.getErrorJson(6, "容器为空，请使用addTrack添加轨道");
            webView.loadJs(callback, json, "null");
            return;
        }

        String videoPath = videoArray[1];
        String audioPath = videoArray[0];

        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            String json = BaseApiManager.getErrorJson(-1, "视频或者音频轨道缺失，无法合并");
            webView.loadJs(callback, json, "null");
            return;
        }

        // A fresh VideoTrack and listener are made for each operation, so the field only refers to
        // the most recent job.
        videoTrack = new VideoTrack();
        videoTrack.setVideoTrackListener(new VideoTrackListener() {
            @Override
            public void separateFinish(String videoPath, String audioPath) {

            }

            @Override
            public void composeFinish(String outPath) {

                // Reopens the merged file at outPath so that the reported metadata comes from the
                // tracks actually written, not from the inputs.
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(JsExtractDataSourceHelper.this.outPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String mimeOut = null;

                VideoAudioInfo videoInfo = null;
                VideoAudioInfo audioInfo = null;
                // If the file holds several tracks of one kind, the last one read sets videoInfo
                // or audioInfo.
                for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                    MediaFormat format = mediaExtractor.getTrackFormat(i);
                    mimeOut = format.getString(MediaFormat.KEY_MIME);
                    if (mimeOut.startsWith("video")) {
                        videoInfo = MediaUtils.getMediaInfo(format, mediaExtractor);
                    } else if (mimeOut.startsWith("audio")) {
                        audioInfo = MediaUtils.getMediaInfo(format, mediaExtractor);
                    }
                }

                if (videoInfo == null || audioInfo == null) {
                    // Calls the listener's own onError, so a merged file missing a track reaches
                    // the page as the same code -1 error as a failed merge.
                    onError("合并后的文件缺少音频或视频轨道");
                    return;
                }

                JsCreateExportBean bean = new JsCreateExportBean();
                bean.tempFilePath = JsExtractDataSourceHelper.this.outPath;
                bean.size = FileUtils.getFileSize(JsExtractDataSourceHelper.this.outPath);
                // The top-level duration is taken from the video track, not the audio track.
                bean.duration = videoInfo.duration;
                // Echoes the id passed to export, which need not be the container the tracks were
                // added from.
                bean.containerId = data.id;

                JsCreateExportBean.AudioBean audioBean = new JsCreateExportBean.AudioBean();
                audioBean.bitrate = audioInfo.bitRate;
                audioBean.channel = audioInfo.channelCount;
                audioBean.samplerate = audioInfo.sampleRate;
                audioBean.codecName = audioInfo.type;
                audioBean.duration = audioInfo.duration;
                bean.audio = audioBean;

                JsCreateExportBean.VideoBean videoBean = new JsCreateExportBean.VideoBean();
                videoBean.bitrate = videoInfo.bitRate;
                videoBean.codecName = videoInfo.type;
                videoBean.duration = videoInfo.duration;
                videoBean.fps = videoInfo.frameRate;
                videoBean.width = videoInfo.width;
                videoBean.height = videoInfo.height;

                bean.video = videoBean;

                String json = new Gson().toJson(bean);

                webView.loadJs(callback, "null", json);
            }

            @Override
            public void onError(String message) {
                String json = BaseApiManager.getErrorJson(-1, message);
                webView.loadJs(callback, json, "null");
            }
        });
        videoTrack.composeTrack(videoPath, audioPath, outPath);
    }


    /**
     * 提取数据源
     */
    public void extractDataSource(JsOperateMediaContainerBean.Data data, String callback) {
        if (TextUtils.isEmpty(data.source)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "source为空"), "null");
            return;
        }
        videoTrack = new VideoTrack();
        videoTrack.setVideoTrackListener(new VideoTrackListener() {
            @Override
            public void separateFinish(String videoPath, String audioPath) {
                // The record is stored only after the split succeeds, which is what later makes
                // addTrack with this id work.
                ExtractDataSource mExtractDataSource = new ExtractDataSource();
                mExtractDataSource.audioPath = audioPath;
                mExtractDataSource.videoPath = videoPath;
                mExtractDataSource.originPath = data.source;
                extractDataSourceMap.put(data.id, mExtractDataSource);

                JsCreateExtractDataSourceBean bean = new JsCreateExtractDataSourceBean();
                bean.containerId = data.id;

                ArrayList<JsCreateExtractDataSourceBean.TracksBean> tracksBeanList = new ArrayList<>();
                JsCreateExtractDataSourceBean.TracksBean tracksBean1 = new JsCreateExtractDataSourceBean.TracksBean();
                // Both track durations come from MediaUtils.getAudioFileVoiceTime and are
                // truncated to int.
                tracksBean1.duration = (int) MediaUtils.getAudioFileVoiceTime(videoPath);
                // The track id sent to the page is the separated file's path itself, not the
                // container id.
                tracksBean1.id = videoPath;
                tracksBean1.kind = "video";
                tracksBeanList.add(tracksBean1);

                JsCreateExtractDataSourceBean.TracksBean tracksBean2 = new JsCreateExtractDataSourceBean.TracksBean();
                tracksBean2.duration = (int) MediaUtils.getAudioFileVoiceTime(audioPath);
                tracksBean2.id = audioPath;
                tracksBean2.kind = "audio";
                tracksBeanList.add(tracksBean2);
                bean.tracks = tracksBeanList;

                String json = new Gson().toJson(bean);
                webView.loadJs(callback, "null", json);
            }

            @Override
            public void composeFinish(String outPath) {

            }

            @Override
            public void onError(String message) {
                String json = BaseApiManager.getErrorJson(-1, message);
                webView.loadJs(callback, json, "null");
            }
        });
        // The results arrive only through the listener set above, so the listener must be in place
        // before this call starts the split.
        videoTrack.separateTrack(data.source, FileUtils.getDiskRandomCacheDir(activity, "mp4"), FileUtils.getDiskRandomCacheDir(activity, "mp3"));
    }


    /**
     * 记录源数据
     */
    public class ExtractDataSource {
        public String videoPath; //分离后的视频路径
        public String audioPath; //分离后的音频路径
        public String originPath; //原始路径
    }
}
