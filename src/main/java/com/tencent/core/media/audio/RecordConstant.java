/*
 * File extensions, each with a leading dot; SimpleAudioRecord matches audioFormat against them and
 * names pcm segments with PCM.
 */
package com.tencent.core.media.audio;

public class RecordConstant {

    /**
     * pcm格式
     */
    public static final String PCM = ".pcm";

    /**
     * wav格式
     */
    public static final String WAV = ".wav";

    /**
     * aac格式
     */
    public static final String AAC = ".aac";

    /**
     * mp3格式
     */
    public static final String MP3 = ".mp3";
}
