/*
 * Video-picking request: a callback, camera side, a source type list, and compressed and
 * maxDuration held as strings although the sample sends numbers.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsChooseVideoBean {
    /**
     * data : {"camera":"front","compressed":0,"sourceType":["album","camera"],"maxDuration":60}
     * callback : "回调"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String camera;
        public ArrayList<String> sourceType;
        public String compressed;
        public String maxDuration;
    }
}
