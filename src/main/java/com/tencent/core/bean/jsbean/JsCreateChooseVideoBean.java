package com.tencent.core.bean.jsbean;

public class JsCreateChooseVideoBean {
    /**
     * tempFilePath : xxx
     * duration : 10
     * size : 1000
     * height : 240
     * width : 320
     */

    public String tempFilePath;
    /**
     * The long fields default to 0 when not set.
     */
    public long duration;
    public long size;
    public int height;
    public int width;
}
