package com.tencent.core.bean.jsbean;

/**
 * Flat result: the temporary video path and its size.
 */
public class JsCreateCompressVideoBean {
    /**
     * tempFilePath : 临时视频路径
     * size : 临时视频大小 单位 B
     */

    public String tempFilePath;
    public long size;
}
