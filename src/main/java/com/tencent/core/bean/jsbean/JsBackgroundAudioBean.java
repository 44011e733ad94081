/*
 * Flat background-audio state: source, cover and web URLs, title, singer, timing values, playback
 * rate, buffered amount and a paused flag, with no callback or data wrapper.
 */
package com.tencent.core.bean.jsbean;

public class JsBackgroundAudioBean {

    public long buffered;
    public float playbackRate;
    public String protocol;
    public int duration;
    public String coverImgUrl;
    public String src;
    public String epname;
    public int startTime;
    public String webUrl;
    public int currentTime;
    public boolean paused;
    public String singer;
    public String title;
}
