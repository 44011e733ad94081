/*
 * Holds video properties; size and duration are long, the other numbers int, and type and
 * orientation strings.
 */
package com.tencent.core.bean.jsbean;

public class JsCreateVideoInfoBean {
    public int width;
    public String type;
    public int height;
    public int fps;
    public long size;
    public int bitrate;
    public long duration;
    public String orientation;

    public JsCreateVideoInfoBean() {
    }

}
