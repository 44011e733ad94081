/*
 * Mutable description of one download task: the url it fetches, its numeric task id and the path
 * of the downloaded file. Unlike DownloadConfig, every field has a setter, so the id and path can
 * be filled in or replaced after construction.
 */
package com.tencent.tmf.base.api.downloader.entity;

public class DownloadInfo {

    // 下载地址
    private String url;

    // 下载任务id
    private int downloadId;

    // 下载文件路径
    private String downloadPath;

    public DownloadInfo(String url, int downloadId, String downloadPath) {
        this.url          = url;
        this.downloadId   = downloadId;
        this.downloadPath = downloadPath;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Quotes the url and path but not the id, e.g. DownloadInfo{url='u', downloadId=7,
        // downloadPath='p'}.
        return "DownloadInfo{" +
                "url='" + url + '\'' +
                ", downloadId=" + downloadId +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
