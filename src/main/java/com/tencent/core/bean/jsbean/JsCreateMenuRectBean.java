/*
 * Holds a rectangle as six ints: height, width and the top, right, bottom and left edges.
 */
package com.tencent.core.bean.jsbean;

public class JsCreateMenuRectBean {
    public int height;
    public int width;
    public int top;
    public int right;
    public int bottom;
    public int left;
}
