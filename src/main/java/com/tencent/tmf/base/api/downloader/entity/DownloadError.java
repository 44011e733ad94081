/*
 * Mutable record of a failed download that ties a download id to an error code and message. The
 * no-argument constructor leaves the id and code at 0 and the message null, so callers must fill
 * them in through the setters.
 */
package com.tencent.tmf.base.api.downloader.entity;

/**
 * 下载错误信息
 */
public class DownloadError {

    private int    downloadId;
    private int    code;
    private String message;

    public DownloadError() {
    }

    public DownloadError(int downloadId, int code, String message) {
        this.downloadId = downloadId;
        this.code       = code;
        this.message    = message;
    }

    public int getCode() {
        return code;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Example: id 3, code 5 and message "timeout" print as DownloadError{downloadId=3, code=5,
        // message='timeout'}.
        return "DownloadError{" +
                "downloadId=" + downloadId +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
