package com.tencent.core.media.audio;

/**
 * Receives recording results; the recorder holds only the first instance passed to getInstance.
 */
public interface IAudioCallback {

    /**
     * 成功文件
     * @param filePath
     */
    void success(String filePath);

    /**
     * 实时音频数据
     * @param data
     */
    void onData(byte[] data);

    /**
     * 错误消息
     * @param message
     */
    void error(String message);
}
