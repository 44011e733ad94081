/*
 * Runs one HTTP request described by a NetWorkParam and reports through the marker, which execute
 * casts to a TypedNetCallback. setMarker and setParam must both be called before execute. execute
 * sets fifteen-second timeouts, the method and headers, writes a UTF-8 body only for POST, and
 * passes a 200 body stream to readStream with the gzip flag. Any other status code or any thrown
 * error becomes a text message to postResult, and the connection is disconnected in every case.
 */
package com.tencent.could.component.common.net;

import com.tencent.could.component.common.eventreport.entry.NetWorkParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one NetWorkParam over HTTP and hands the answer's body, or the failure, to its
 * TypedNetCallback.
 */
public class NetRequestImpl implements NetRequest {
    NetMarker marker;
    private NetWorkParam param;

    public void setMarker(NetMarker marker) {
        this.marker = marker;
    }

    public void setParam(NetWorkParam param) {
        this.param = param;
    }

    public void execute() {
        // The cast sits outside the try, so a marker that is not a TypedNetCallback throws
        // ClassCastException to the caller instead of being reported.
        TypedNetCallback<?> callback = (TypedNetCallback<?>) marker;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(param.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(param.httpMethod.name());
            if (param.requestHeaders != null) {
                for (Map.Entry<String, String> header : param.requestHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only POST sends a body, and only when requestData is set; other methods ignore
            // requestData.
            if (param.httpMethod == HttpMethod.POST && param.requestData != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(param.requestData.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success; 201 or 204 are reported like errors, e.g. a 404 posts
            // "http code: 404".
            if (code != HttpURLConnection.HTTP_OK) {
                callback.postResult("http code: " + code);
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                // The stream is closed as soon as readStream returns, so readStream has to read
                // the body before returning.
                callback.readStream(in, param.gzip);
            }
        } catch (IOException | RuntimeException e) {
            // IO and runtime failures alike reach the callback as "request fail: " plus the
            // message.
            callback.postResult("request fail: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
