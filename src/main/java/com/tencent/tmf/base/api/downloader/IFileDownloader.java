package com.tencent.tmf.base.api.downloader;

import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;

/**
 * 文件下载器接口
 */

public interface IFileDownloader {

    /**
     * 下载接口
     * @param downloadConfig 下载配置
     * @param callback 下载回调
     * @return 下载ID
     */
    int download(DownloadConfig downloadConfig, final DownloadCallback callback);

    /**
     * 取消下载
     * @param downloadId 下载ID
     */
    void cancel(int downloadId);
}
