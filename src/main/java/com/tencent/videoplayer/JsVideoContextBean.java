package com.tencent.videoplayer;

/**
 * What the page sends to createVideoContext (id and frame), setVideoContextInfo (id and the video's
 * attributes) and operateVideoContext (id, operationType and its argument).
 */
public class JsVideoContextBean {

    /**
     * Name of the page's JS callback. VideoAdapterApiImpl answers an error through it.
     */
    public String callback;
    public DataBean data;
    /**
     * Which call the bean came from: "create", "info" or "operate".
     */
    public transient String action;

    public static class DataBean {
        public String id;
        public int left;
        public int top;
        public int right;
        public int bottom;

        public String src;
        /**
         * Boxed, so an attribute the page left out stays null rather than reading as false or 0.
         */
        public Boolean autoplay;
        public Boolean loop;
        public Boolean muted;
        /**
         * Seconds to start from.
         */
        public Double initialTime;

        /**
         * play, pause, stop, seek, requestFullScreen, exitFullScreen or playbackRate.
         */
        public String operationType;
        /**
         * Seconds, for seek.
         */
        public Double position;
        /**
         * Speed, for playbackRate.
         */
        public Float rate;
        /**
         * 0 upright, 90 or -90 sideways, for requestFullScreen.
         */
        public Integer direction;
    }
}
