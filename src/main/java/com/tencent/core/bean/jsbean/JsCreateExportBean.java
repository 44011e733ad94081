package com.tencent.core.bean.jsbean;

/**
 * Flat result; the sample shows errCode 0 with errMsg "ok".
 */
public class JsCreateExportBean {
    /**
     * errCode : 0
     * errMsg : “ok”
     * tempFilePath : xxx
     * size : 10
     * duration : 10
     * video : {"codecName":"h264","duration":3000,"width":1280,"height":720,"bitrate":3000,"fps":30}
     * audio : {"codecName":"aac","duration":3000,"samplerate":48000,"channel":1,"bitrate":64}
     * eventType : 1
     * errDesc : " "
     * spent : 142
     * containerId : "0"
     */

    public int errCode;
    public String errDesc;
    public String errMsg;
    public String tempFilePath;
    public long size;
    public long duration;
    /**
     * video and audio are nested objects and can be null.
     */
    public VideoBean video;
    public AudioBean audio;
    public int eventType;
    public int spent;
    /**
     * containerId is a String; the sample quotes "0".
     */
    public String containerId;

    public static class VideoBean {
        /**
         * codecName : h264
         * duration : 3000
         * width : 1280
         * height : 720
         * bitrate : 3000
         * fps : 30
         */

        public String codecName;
        public long duration;
        public int width;
        public int height;
        public int bitrate;
        public int fps;
    }

    public static class AudioBean {
        /**
         * codecName : aac
         * duration : 3000
         * samplerate : 48000
         * channel : 1
         * bitrate : 64
         */

        public String codecName;
        public long duration;
        /**
         * An int holds sample rates such as 48000.
         */
        public int samplerate;
        public int channel;
        public int bitrate;
    }
}
