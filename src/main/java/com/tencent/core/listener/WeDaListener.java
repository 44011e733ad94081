package com.tencent.core.listener;

/**
 * WeDa版 监听
 */
public interface WeDaListener {
    /**
     * 成功
     */
    void onFinish();

    /**
     * 失败
     */
    void onError(String result);
}
