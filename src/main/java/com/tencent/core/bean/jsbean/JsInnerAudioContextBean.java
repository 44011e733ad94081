/*
 * Pairs a callback with an audio payload for a player named by identifier: source, start time,
 * autoplay and loop flags, volume, rate and read-back timing values.
 */
package com.tencent.core.bean.jsbean;

public class JsInnerAudioContextBean {
    public DataBean data;
    public String callback;

    /**
     * Keeps volume, rate and times as strings, while CreateDataBean below holds the same values as
     * int and float.
     */
    public static class DataBean {
        public String src;
        public String startTime;
        public boolean autoplay;
        public boolean loop;
        public String volume;
        public String playbackRate;
        public String duration;
        public String currentTime;
        public boolean paused;
        public String buffered;
        public String identifier;
    }

    /**
     * Typed twin of DataBean; playbackRate is an int here, so a fractional rate such as 1.5 cannot
     * be stored.
     */
    public static class CreateDataBean {
        public String identifier; //InnerAudioContext的id，由外部指定，不能重复
        public String src;   //音频的资源地址
        public int startTime; //开始播放的位置（单位：s）
        public boolean autoplay; //是否自动开始播放
        public boolean loop; //是否循环播放
        public float volume; //音量范围 0~1
        public int duration;  //当前音频的长度（单位：s）只读
        public int currentTime; //当前音频的播放位置（单位：s）只读
        public boolean paused; //当前是否暂停或停止 只读
        public int buffered; //音频缓冲的时间点，仅保证当前播放时间点到此时间点内容已缓冲 只读
        public int playbackRate; //音频播放速度
    }
}
