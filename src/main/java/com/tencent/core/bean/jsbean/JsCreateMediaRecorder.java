package com.tencent.core.bean.jsbean;

public class JsCreateMediaRecorder {
    /**
     * data : {"duration":"10000","fps":"30","gop":"30","videoBitsPerSecond":"10000","operationType":"pause"}
     * callback : 回调
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        /**
         * duration : 10000 非必填
         * fps : 30 非必填
         * gop : 30 非必填
         * videoBitsPerSecond : 10000 非必填
         * operationType : pause 必填
         */
        public String duration;
        public String fps;
        public String gop;
        public String videoBitsPerSecond;
        public String operationType;
    }
}
