package com.tencent.core.bean.jsbean;

/**
 * Three angles in radians, each a float, with no callback wrapper.
 */
public class JsCreateDeviceMotionBean {
    /**
     * alpha : 绕Z轴旋转的角度，范围[0,2 * PI]。当手机水平放置时，焦点方向为Y轴，alpha = 0;焦点方向为X轴，alpha = -(PI / 2)。（单位：rad）
     */
    public float alpha;
    /**
     * beta : 绕X轴旋转的角度，范围[-PI,PI]。当手机水平放置时，beta = 0;手机向Z轴旋转，beta = PI / 2。当焦点方向为Z轴时，beta为∓PI（单位：rad）
     */
    public float beta;
    /**
     * gamma : 绕Y轴旋转的角度，范围[-PI / 2,PI / 2]。当手机水平放置时，gamma = 0;手机向X轴旋转，gamma = PI / 2。当焦点方向为Z轴时，gamma为∓PI / 2（单位：rad）
     */
    public float gamma;

}
