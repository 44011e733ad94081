/*
 * Pairs a callback with three audio flags: mix with others, obey mute switch and speaker on.
 */
package com.tencent.core.bean.jsbean;

public class JsSetInnerAudioOptionBean {

    public DataBean data;

    public String callback;
    public static class DataBean {
        public boolean mixWithOther;
        public boolean obeyMuteSwitch;
        public boolean speakerOn;

    }
}
