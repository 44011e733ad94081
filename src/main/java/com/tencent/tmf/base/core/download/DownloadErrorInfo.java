/*
 * Exposes the internal error info type under the public download package, adding only its two
 * constructors.
 */
package com.tencent.tmf.base.core.download;

public class DownloadErrorInfo extends com.tencent.tmf.base.internal.download.DownloadErrorInfo {

    public DownloadErrorInfo() {
    }

    public DownloadErrorInfo(int code, String message) {
        super(code, message);
    }
}
