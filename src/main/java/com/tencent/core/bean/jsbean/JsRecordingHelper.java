/*
 * Pairs a callback with recording settings of duration, fps, gop and video bit rate, all ints.
 */
package com.tencent.core.bean.jsbean;

public class JsRecordingHelper {

    public DataBean data;
    public String callback;
   public static class DataBean {

        public int duration;
        public int fps;
        public int gop;
        public int videoBitsPerSecond;

    }
}
