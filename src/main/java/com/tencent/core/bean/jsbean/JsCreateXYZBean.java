/*
 * Holds three float axis values, x, y and z, all zero after construction.
 */
package com.tencent.core.bean.jsbean;

public class JsCreateXYZBean {
    public float x;
    public float y;
    public float z;

    public JsCreateXYZBean() {
    }

}
