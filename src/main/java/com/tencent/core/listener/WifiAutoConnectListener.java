package com.tencent.core.listener;

/**
 * wifi自动连接监听
 */
public interface WifiAutoConnectListener {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailure();
}
