/*
 * Request shape with only a callback, for calls that carry no data.
 */
package com.tencent.core.bean.jsbean;

public class JsCallbackBean {
    public String callback;
}
