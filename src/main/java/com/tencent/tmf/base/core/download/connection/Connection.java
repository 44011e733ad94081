/*
 * Opens an HTTP GET for a task's url with 20-second connect and read timeouts. It then exposes the
 * response code, headers, length and body stream. prepare must run before any getter, and release
 * disconnects.
 */
package com.tencent.tmf.base.core.download.connection;

import com.tencent.tmf.base.core.download.model.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET of a task's url, asking for the rest of the file when part of it is on disk.
 */
public class Connection {

    private static final int TIMEOUT_MS = 20000;
    private HttpURLConnection connection;

    public void prepare(DownloadInfo task) throws IOException {
        connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (task.getDownloadedSize() > 0) {
            // Resumes from the first missing byte: with 1000 bytes on disk the header is
            // bytes=1000-. A server that ignores the header replies 200 with the whole file.
            connection.setRequestProperty("Range", "bytes=" + task.getDownloadedSize() + "-");
        }
        connection.connect();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public long getContentLength() {
        // Returns -1 when no length is sent. On a partial reply it is the remaining length, not
        // the file's length.
        return connection.getContentLengthLong();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void release() {
        // Does nothing if prepare never opened a connection.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
