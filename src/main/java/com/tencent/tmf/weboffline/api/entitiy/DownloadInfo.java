package com.tencent.tmf.weboffline.api.entitiy;

/**
 * The end of one package's download; code is one of OfflineManager.DOWNLOAD_CODE_*.
 */
public class DownloadInfo {
    public int code;
    public String bid;
    public String msg;

    public DownloadInfo(int code, String bid, String msg) {
        this.code = code;
        this.bid = bid;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Text form for logs. A null bid or msg prints as 'null' inside the quotes.
        return "DownloadInfo{code=" + code + ", bid='" + bid + "', msg='" + msg + "'}";
    }
}
