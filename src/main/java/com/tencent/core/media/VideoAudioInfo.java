/*
 * Plain data holder filled by MediaUtils.getMediaInfo. A field keeps its default of 0 or null when
 * the source MediaFormat lacks the key, and toString lists every field for logging.
 */
package com.tencent.core.media;

/**
 * 多媒体信息
 */
public class VideoAudioInfo {


    /**
     * Taken from the extractor, not from the format.
     */
    public int trackCount;

    public int sampleRate;

    public int bitRate;

    public int channelCount;

    public int maxWidth;

    public int maxHeight;

    public int colorFormat;

    public int frameRate;

    public int tileWidth;

    public int tileHeight;

    public int gridRows;

    public int gridColumns;

    public int pcmEncoding;

    /**
     * Stored as a float, unlike the other format values.
     */
    public float captureRate;

    /**
     * Integer flag copied directly from the ADTS key.
     */
    public int isAdts;

    public String type;

    public int frameInterval;

    public int width;

    public int height;

    /**
     * The extractor's current sample time when the info was built, or -1 when no sample is
     * available.
     */
    public long sampleTempTime;

    /**
     * Taken from KEY_DURATION, which is in microseconds.
     */
    public long duration;


    @Override
    public String toString() {
        return "VideoAudioInfo{" +
                "trackCount=" + trackCount +
                ", sampleRate=" + sampleRate +
                ", bitRate=" + bitRate +
                ", channelCount=" + channelCount +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                ", colorFormat=" + colorFormat +
                ", frameRate=" + frameRate +
                ", tileWidth=" + tileWidth +
                ", tileHeight=" + tileHeight +
                ", gridRows=" + gridRows +
                ", gridColumns=" + gridColumns +
                ", pcmEncoding=" + pcmEncoding +
                ", captureRate=" + captureRate +
                ", isAdts=" + isAdts +
                ", type='" + type + '\'' +
                ", frameInterval=" + frameInterval +
                ", width=" + width +
                ", height=" + height +
                ", sampleTempTime=" + sampleTempTime +
                ", duration=" + duration +
                '}';
    }
}
