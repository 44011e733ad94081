package com.tencent.tmf.base.core.download.response;

public class ResponseInfo {

    private final String etag;

    /**
     * The etag is kept as passed; null stays null.
     */
    public ResponseInfo(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }
}
