/*
 * Defines negative error codes for file downloads and factory methods that wrap three of them in
 * DownloadError objects.
 */
package com.tencent.tmf.base.api.downloader;

import com.tencent.tmf.base.api.downloader.entity.DownloadError;

public class DownloadCode {
    /**
     * 文件下载错误时的IO异常错误
     */
    public static final int CODE_DOWNLOAD_IOEXCEPTION = -100001;
    /**
     * 文件下载错误时的取消错误
     */
    public static final int CODE_DOWNLOAD_CANCEL = -100003;
    /**
     * 文件下载错误时的异常错误
     */
    public static final int CODE_DOWNLOAD_EXCEPTION = -100002;

    /**
     * 文件下载错误时的下载目录创建失败
     */
    public static final int CODE_DOWNLOAD_DIR_CREATE_FAIL = -100005;

    /**
     * 文件下载错误时的参数错误
     */
    public static final int CODE_PARAM_ERROR = -100004;

    /**
     * 文件下载错误时的无网络错误
     */
    public static final int CODE_NO_NETWORK = -100003;

    /**
     * Each factory uses download id 0 because these errors arise before any download task is
     * created. FileDownloader returns -1 to its caller along with them.
     */
    public static DownloadError createNoNetworkError() {
        return new DownloadError(0, CODE_NO_NETWORK, "无网络");
    }

    public static DownloadError createDownloadDirCreateFail() {
        return new DownloadError(0, CODE_DOWNLOAD_DIR_CREATE_FAIL, "下载目录创建失败");
    }

    public static DownloadError createParamError() {
        return new DownloadError(0, CODE_PARAM_ERROR, "下载参数错误");
    }
}
