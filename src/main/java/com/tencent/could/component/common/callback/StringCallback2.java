package com.tencent.could.component.common.callback;

/**
 * Single-method callback that delivers one string message to the listener.
 */
public interface StringCallback2 {
    /**
     * 回调消息
     *
     * @param response 消息内容
     */
    void onMessage(String response);

}
