/*
 * Reads a video file's metadata once, in the constructor, into fields exposed by getters. parse()
 * fills size, rotation, bitrate, MIME type and duration from MediaMetadataRetriever and the file.
 * Frame rate comes from frame count divided by duration, or else from the track format through
 * MediaExtractor, defaulting to 29. An empty or missing path leaves every number at 0 and both
 * strings empty.
 */
package com.tencent.core.media.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.tencent.base.util.FileUtils;
import com.tencent.base.util.StringUtils;

import java.io.IOException;

/**
 * 视频文件解析
 */
public class VideoParse {
    private int bitrate;
    private long duration;
    private int height;
    private int rotation;
    private long size;
    /**
     * Stays empty unless the path is non-empty and the file exists.
     */
    private String src = "";
    /**
     * extractMetadata returns null for a missing key, so this may become null after parse().
     */
    private String type = "";
    private int width;
    private int fps;

    /**
     * @param src 视频文件路径
     */
    public VideoParse(String src) {
        // Invalid paths skip parsing entirely rather than throwing.
        if (!TextUtils.isEmpty(src) && FileUtils.fileIsExists(src)) {
            this.src = src;
            try {
                parse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: 300 frames over a 10000 ms duration gives 10000 / 300 = 33.33 ms per frame, and 1 /
     * 33.33 * 1000 = 30.0 frames per second.
     */
    private int getFps(MediaMetadataRetriever mediaMetadataRetriever) {
        String frameCount = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);//获取不到时从轨道格式中读取帧率
        // When the retriever has no frame count, the file is reopened with MediaExtractor and the
        // rate is read from the track format.
        if (frameCount == null) {
            return getFps(src);
        }
        //帧数除以时长(毫秒)，换算为每秒帧数
        String durEachFrame = String.valueOf((((1.0 / (duration / StringUtils.getFlote(frameCount))) * 1000.0)));
        // The decimal string is cut by the StringUtils helpers, with 29 passed as the fallback
        // argument.
        return StringUtils.getInteger(StringUtils.getNoneDecimal(durEachFrame), 29);
    }

    private void parse() {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
        metadataRetriever.setDataSource(src);
        this.height = StringUtils.getInteger(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        );
        this.width = StringUtils.getInteger(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        );
        this.rotation = StringUtils.getInteger(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        );
        this.bitrate = StringUtils.getInteger(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
        );
        this.type = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        this.duration = StringUtils.getLong(
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        );
        this.size = FileUtils.getFileSize(src);
        // Must come after duration is set, because getFps divides by it.
        this.fps = getFps(metadataRetriever);
        } finally {
            try {
                // The retriever is released even if reading metadata throws.
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public long getSize() {
        return size;
    }

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Every video track that has KEY_FRAME_RATE overwrites the result, so the last one wins;
     * returns 29 for an empty path, an open failure or no rate key.
     */
    public int getFps(String videoFilePath) {
        if (TextUtils.isEmpty(videoFilePath)) {
            return 29;
        }
        int frameRate = 29; // may be default
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoFilePath);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Release everything
            extractor.release();
        }
        return frameRate;
    }

    public int getFps() {
        return this.fps;
    }
}
