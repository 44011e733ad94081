/*
 * Holds a callback string plus front and background colors and a nested animation setting.
 */
package com.tencent.core.bean.jsbean;

public class JsTitleBarBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String frontColor;
        public String backgroundColor;
        public AnimationBean animation;

        public static class AnimationBean {
            /**
             * Unlike the string fields around it, duration is an int.
             */
            public int duration;
            public String timingFunc;
        }
    }
}
