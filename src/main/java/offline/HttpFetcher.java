/*
 * fetch performs a blocking GET with 15-second connect and read timeouts and reads the whole body
 * into memory. It returns a status int and passes the bytes back through the AtomicReference.
 * Because it blocks on the network, it must run off Android's main thread.
 */
package offline;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A plain HTTP GET for the deprecated update-info query.
 */
public class HttpFetcher {

    /**
     * The context is accepted but not kept.
     */
    public HttpFetcher(Context context) {
    }

    /**
     * Puts the response body into result: 0 on HTTP 200, the HTTP status otherwise, -1 on error.
     */
    public int fetch(String url, AtomicReference<byte[]> result) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode opens the connection and waits for the status line.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 404 returns 404 and leaves result untouched.
                return code;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // The body is copied in 8192-byte chunks until read returns -1.
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                // result is set only after the whole body has been read.
                result.set(out.toByteArray());
            }
            return 0;
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a timeout or a broken stream, becomes -1. A
            // body read that fails midway leaves result unset.
            return -1;
        } finally {
            if (conn != null) {
                // The connection is disconnected on every path, including the early status return.
                conn.disconnect();
            }
        }
    }
}
