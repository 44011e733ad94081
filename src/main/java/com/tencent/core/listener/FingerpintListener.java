package com.tencent.core.listener;

/**
 * 指纹监听
 */
public interface FingerpintListener {
    /**
     * 启动成功
     */
    void success();

    /**
     * 启动失败
     */
    void fail();
}
