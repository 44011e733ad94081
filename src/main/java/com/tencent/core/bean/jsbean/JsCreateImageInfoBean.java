package com.tencent.core.bean.jsbean;

public class JsCreateImageInfoBean {
    /**
     * width : 图片宽度，单位px
     * height : 图片高度，单位px
     * path : 图片的本地路径
     * orientation : 图片方向，详见 图片方向
     * type : 图片格式
     */
    public int width;
    public int height;
    public String path;
    /**
     * orientation and type are plain strings with no fixed set here.
     */
    public String orientation;
    public String type;
}
