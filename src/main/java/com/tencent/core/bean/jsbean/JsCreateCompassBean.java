package com.tencent.core.bean.jsbean;

/**
 * Flat result with direction as a float and accuracy as text.
 */
public class JsCreateCompassBean {
    /**
     * direction : 方向
     * accuracy : 精度 high，medium
     */
    public float direction;
    public String accuracy;
}
