/*
 * Splits a media file into separate video and audio MP4 files, and merges a video file with an
 * audio file into one MP4, all through MediaExtractor and MediaMuxer. separateTrack() and
 * composeTrack() set output paths and then run the work on a new thread pool, reporting back
 * through VideoTrackListener. Separation scans the tracks, records the video and audio indexes,
 * formats and info in fields the getters expose, and copies audio then video with rebuilt
 * timestamps. Merging writes all video samples and then all audio samples with their original
 * timestamps.
 */
package com.tencent.core.media.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tencent.base.util.FileUtils;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.core.media.MediaUtils;
import com.tencent.core.media.VideoAudioInfo;
import com.tencent.core.util.ApplicationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;

/**
 * 音频分离，视频和音频合成
 */
public class VideoTrack {
    /**
     * Download folder the default paths below are built from; separateTrack() and composeTrack()
     * replace those paths.
     */
    private String folder = FolderUtils.getDownLoadFolder(ApplicationUtils.getContext());
    /**
     * 分离的视频路径
     */
    private String videoPath = folder + "xxx" + ".mp4";
    /**
     * 分离的音频路径
     */
    private String audioPath = folder + "xxx" + ".mp3";
    /**
     * 音视频合并输出路径
     */
    private String outPath = folder + "zzz" + ".mp4";
    /**
     * 文件多媒体轨道数量
     */
    private int trackCount;
    /**
     * 视频音频轨道下标
     */
    private int videoTrackIndex = 0;
    /**
     * Stays 0 when no audio track is found.
     */
    private int audioTrackIndex = 0;
    private MediaFormat audioMediaFormat;
    private MediaFormat videoMediaFormat;
    /**
     * Set during separation and kept on the instance, so the getters return the last scanned
     * file's values.
     */
    private VideoAudioInfo audioMediaInfo;
    private VideoAudioInfo videoMediaInfo;

    /**
     * May be null; every call site checks it before use.
     */
    private VideoTrackListener videoTrackListener;

    /**
     * Frame duration in microseconds, e.g. 30 fps gives 1000000 / 30 = 33333; a missing key or a
     * rate of 0 throws, which separate catches to measure instead.
     */
    private long getSampleTime(MediaFormat mediaFormat) {
        int frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        return 1000 * 1000 / frameRate;
    }

    /**
     * Measures the gap between two consecutive sample timestamps, skipping a leading sync sample.
     * It reads the same extractor that separate then copies from, so it seeks back to the start.
     */
    private long getSampleTime(MediaExtractor mediaExtractor, ByteBuffer byteBuffer) {
        long sampleTime = 0;
        // Reads the current first sample so its sync flag can be checked.
        mediaExtractor.readSampleData(byteBuffer, 0);
        //skip first I frame
        if (mediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC)
            mediaExtractor.advance();
        // Reads whichever sample sits at the first measuring position.
        mediaExtractor.readSampleData(byteBuffer, 0);
        long firstVideoPTS = mediaExtractor.getSampleTime();
        mediaExtractor.advance();
        mediaExtractor.readSampleData(byteBuffer, 0);
        long SecondVideoPTS = mediaExtractor.getSampleTime();
        // abs keeps the gap positive when samples are stored out of display order, e.g. 66666 and
        // 33333 give 33333.
        sampleTime = Math.abs(SecondVideoPTS - firstVideoPTS);
        // Rewinds so the copy loop in separate starts at the beginning.
        mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        return sampleTime;
    }

    /**
     * 进行多媒体分离
     *
     * @param mediaExtractor      媒体分离器
     * @param mediaFormat         轨道格式
     * @param outFilePath         文件输出路径
     * @param extractorTrackIndex 轨道的下标
     * @throws IOException
     */
    private void separate(MediaExtractor mediaExtractor,
                          MediaFormat mediaFormat,
                          String outFilePath,
                          int extractorTrackIndex) throws IOException {
        //获取要复制的轨道的编码格式
        MediaFormat trackFormat = mediaExtractor.getTrackFormat(extractorTrackIndex);

        //创建多媒体混合器
        MediaMuxer mediaMuxer = new MediaMuxer(
                outFilePath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The muxer holds just this one track, and its index is used for every write.
        int muxerVideoTrackIndex = mediaMuxer.addTrack(trackFormat);
        //指定要复制文件的轨道
        mediaExtractor.selectTrack(extractorTrackIndex);
        // MediaMuxer requires every track to be added before start().
        mediaMuxer.start();

        // The buffer size comes from the passed format's KEY_MAX_INPUT_SIZE, so a format without
        // that key throws before any copying.
        ByteBuffer byteBuffer = ByteBuffer.allocate(
                mediaFormat.getInteger(
                        MediaFormat.KEY_MAX_INPUT_SIZE));
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long sampleTime = 0;
        try {
            // Uses the declared frame rate first and falls back to measuring sample spacing on the
            // extractor.
            sampleTime = getSampleTime(trackFormat);
        } catch (Exception e) {
            sampleTime = getSampleTime(mediaExtractor, byteBuffer);
        }
        while (true) {
            int readSampleCount = mediaExtractor.readSampleData(byteBuffer, 0);
            // Negative means the selected track has no more samples.
            if (readSampleCount < 0) {
                break;
            }
            bufferInfo.size = readSampleCount;
            bufferInfo.offset = 0;
            bufferInfo.flags = mediaExtractor.getSampleFlags();
            // Timestamps become a running sum with a constant step, e.g. 33333, 66666, 99999, so
            // the first sample starts at one step instead of 0.
            bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs + sampleTime;
            mediaMuxer.writeSampleData(muxerVideoTrackIndex, byteBuffer, bufferInfo);
            mediaExtractor.advance();
        }
        // Unselecting keeps the next separate() call on this extractor from also reading this
        // track.
        mediaExtractor.unselectTrack(extractorTrackIndex);
        mediaMuxer.stop();
        mediaMuxer.release();
    }

    /**
     * 媒体合成，按时间戳合成，可能会出现音视频不同步的问题
     */
    private void startComposeTrack(String mediaPath, String gapPatch) {
        // Uses track 0 of each file; mediaPath supplies the video and gapPatch the audio.
        try {
            MediaExtractor videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(mediaPath);
            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(gapPatch);
            MediaMuxer mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            videoExtractor.selectTrack(0);
            int videoTrack = mMediaMuxer.addTrack(videoExtractor.getTrackFormat(0));
            audioExtractor.selectTrack(0);
            int audioTrack = mMediaMuxer.addTrack(audioExtractor.getTrackFormat(0));

            // Each sample, placed 100 bytes into the buffer, has to fit in 256 KiB.
            ByteBuffer inputBuffer = ByteBuffer.allocate(256 * 1024);
            ByteBuffer audioByteBuffer = ByteBuffer.allocate(256 * 1024);

            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo videoAudioBufferInfo = new MediaCodec.BufferInfo();
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            mMediaMuxer.start();

            boolean stop = false;
            // 写入所有视频轨道数据

            while (!stop) {
                // Samples are written 100 bytes into the buffer, and offset tells the muxer where
                // the data begins.
                videoBufferInfo.offset = 100;
                videoBufferInfo.size = videoExtractor.readSampleData(inputBuffer, videoBufferInfo.offset);
                // The audio info size starts at 0, so this loop ends only when the video read
                // returns -1.
                if (videoBufferInfo.size >= 0 && videoAudioBufferInfo.size >= 0) { //读取媒体文件
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    mMediaMuxer.writeSampleData(videoTrack, inputBuffer, videoBufferInfo);//写入媒体文件
                    videoExtractor.advance();
                } else {
                    // Resetting the size to 0 lets the audio loop's check on the video info pass.
                    videoBufferInfo.size = 0;
                    stop = true;
                }
            }
            stop = false;
            // 写入所有音频轨道数据
            while (!stop) {
                videoAudioBufferInfo.offset = 100;
                videoAudioBufferInfo.size = audioExtractor.readSampleData(audioByteBuffer, videoAudioBufferInfo.offset);
                if (videoBufferInfo.size >= 0 && videoAudioBufferInfo.size >= 0) { //读取媒体文件
                    videoAudioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    videoAudioBufferInfo.flags = audioExtractor.getSampleFlags();
                    mMediaMuxer.writeSampleData(audioTrack, audioByteBuffer, videoAudioBufferInfo);//写入媒体文件
                    audioExtractor.advance();
                } else {
                    videoAudioBufferInfo.size = 0;
                    stop = true;
                }
            }
            // The muxer is stopped before the listener is told, so the output file is finalized
            // when composeFinish runs.
            mMediaMuxer.stop();
            mMediaMuxer.release();
            audioExtractor.release();
            videoExtractor.release();
            if (videoTrackListener != null) {
                videoTrackListener.composeFinish(outPath);
            }
            LogUtils.d("音视频合并完成：" + outPath);
        } catch (IOException e) {
            if (videoTrackListener != null) {
                videoTrackListener.onError(e.getMessage());
            }
        } catch (Exception e) {
            if (videoTrackListener != null) {
                videoTrackListener.onError(e.getMessage());
            }
        }
    }

    /**
     * 媒体分离
     *
     * @param pathAndName 媒体文件路径
     */
    private void startSeparateTrack(String pathAndName) {
        File file = new File(pathAndName);
        // A missing file is reported through onError and nothing is written.
        if (!FileUtils.isFile(file)) {
            if (videoTrackListener != null) {
                videoTrackListener.onError("文件不存在：" + pathAndName);
            }
            return;
        }
        //使用MediaExtractor读取指定文件
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            if (videoTrackListener != null) {
                videoTrackListener.onError(e.getMessage());
            }
            return;
        }
        //自己解析视频(使用MediaExtractor获取文件的多媒体轨道数量)
        trackCount = mediaExtractor.getTrackCount();
        //遍历所有轨道
        for (int i = 0; i < trackCount; i++) {
            //获取所有轨道的管道格式
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            //根据不同的格式做不同的处理
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            // No break, so with several video or audio tracks the last of each kind is kept.
            if (mime.startsWith("video")) {
                videoTrackIndex = i;
                videoMediaFormat = mediaFormat;
                videoMediaInfo = MediaUtils.getMediaInfo(mediaFormat, mediaExtractor);
            } else if (mime.startsWith("audio")) {
                audioTrackIndex = i;
                audioMediaFormat = mediaFormat;
                audioMediaInfo = MediaUtils.getMediaInfo(mediaFormat, mediaExtractor);
            }
        }
        // Old outputs are deleted first so MediaMuxer writes fresh files.
        File video = new File(videoPath);
        File audio = new File(audioPath);
        if (video.exists()) {
            video.delete();
        }
        if (audio.exists()) {
            audio.delete();
        }
        try {
            // Audio is optional; when no video track has been found, videoMediaFormat is null and
            // the resulting exception reaches onError through the generic catch.
            if (audioMediaFormat != null) {
                separate(mediaExtractor, audioMediaFormat, audioPath, audioTrackIndex);
                LogUtils.d("音频分离完成：" + audioPath);
            }
            separate(mediaExtractor, videoMediaFormat, videoPath, videoTrackIndex);
            LogUtils.d("视频分离完成：" + videoPath);
            if (videoTrackListener != null) {
                // audioPath is passed even when no audio file was written.
                videoTrackListener.separateFinish(videoPath, audioPath);
            }
        } catch (FileNotFoundException e) {
            if (videoTrackListener != null) {
                videoTrackListener.onError(e.getMessage());
            }
        } catch (Exception e) {
            if (videoTrackListener != null) {
                videoTrackListener.onError(e.getMessage());
            }
        } finally {
            // Both separate() calls share this extractor, which is released here in every case.
            mediaExtractor.release();
        }
    }

    /**
     * rate is opened as the video source and gap as the audio source; outPath is set before the
     * work is scheduled.
     */
    public void composeTrack(String rate, String gap, String path) {
        outPath = path;
        Runnable runnable = () -> {
            startComposeTrack(rate, gap);
        };
        // Each call creates a new cached thread pool for this single task.
        Executors.newCachedThreadPool().execute(runnable);
    }

    public VideoAudioInfo getAudioMediaInfo() {
        return audioMediaInfo;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public VideoAudioInfo getVideoMediaInfo() {
        return videoMediaInfo;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoTrackIndex() {
        return videoTrackIndex;
    }

    /**
     * 视频分离
     *
     * @param media 文件路径
     * @param video 视频分离输出路径
     * @param audio 音频分离输出路径
     */
    public void separateTrack(String media, String video, String audio) {
        // Paths are set before the task runs, so the getters return them right away.
        videoPath = video;
        audioPath = audio;
        Runnable runnable = () -> {
            startSeparateTrack(media);
        };
        Executors.newCachedThreadPool().execute(runnable);
    }

    public void setVideoTrackListener(VideoTrackListener videoTrackListener) {
        this.videoTrackListener = videoTrackListener;
    }
}
