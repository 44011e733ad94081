/*
 * Media-picking request: a callback; count and maxDuration held as strings; lists for media,
 * source and size types; and a camera-side string.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsChooseMediaBean {
    /**
     * data : {"count":9,"mediaType":["image","video"],"sourceType":["album","camera"],"camera":"front","maxDuration":30,"sizeType":["compressed","origin"]}
     * callback : ""
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String count;
        public ArrayList<String> mediaType;
        public ArrayList<String> sourceType;
        public ArrayList<String> sizeType;
        public String camera;
        public String maxDuration;
    }
}
