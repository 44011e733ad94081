/*
 * Pairs the WebView response with the path of the local file it was built from. Both are fixed at
 * construction.
 */
package com.tencent.tmf.weboffline.api.entitiy;

import android.webkit.WebResourceResponse;

/**
 * A WebView response served from a local package file.
 */
public class TMFWebResourceResponse {
    private final WebResourceResponse response;
    /**
     * Path of the package file that backs the response.
     */
    private final String filePath;

    public TMFWebResourceResponse(WebResourceResponse response, String filePath) {
        this.response = response;
        this.filePath = filePath;
    }

    public WebResourceResponse getResponse() {
        return response;
    }

    public String getFilePath() {
        return filePath;
    }
}
