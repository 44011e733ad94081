/*
 * Adds an int delay, an int number and a rest string to BaseBean.
 */
package com.tencent.core.bean.jsbean;

import com.tencent.core.bean.BaseBean;

public class JsReqTimerBean extends BaseBean {
    public int delay;
    public int number;
    public String rest;

}
