/*
 * Holds the url, download path and file name of one download request; all three are set once in
 * the constructor and are only read back through getters afterwards.
 */
package com.tencent.tmf.base.api.downloader.entity;

public class DownloadConfig {

    // 下载链接
    private String url;

    // 下载路径
    private String downloadPath;

    // 下载文件名称
    private String fileName;

    public DownloadConfig(String url, String downloadPath, String fileName) {
        this.url          = url;
        this.downloadPath = downloadPath;
        this.fileName     = fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
