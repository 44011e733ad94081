package com.tencent.tmf.base.internal.download;

/**
 * A failed download: the HTTP status code, or a negative code with the exception text.
 */
public class DownloadErrorInfo {

    private int code;
    private String message;

    /**
     * Leaves code 0 and message null.
     */
    public DownloadErrorInfo() {
    }

    public DownloadErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message has no setter; only the constructor sets it.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DownloadErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
