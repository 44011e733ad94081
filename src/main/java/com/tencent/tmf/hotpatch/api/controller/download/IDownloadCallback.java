package com.tencent.tmf.hotpatch.api.controller.download;

/**
 *
 * @Description: 补丁下载回调
 */
public interface IDownloadCallback {

    /**
     * 补丁结束
     *
     * @param errorCode
     */
    void onFinish(int errorCode);
}
