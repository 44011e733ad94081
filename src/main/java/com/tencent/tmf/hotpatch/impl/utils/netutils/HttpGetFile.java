/*
 * Downloads a URL into a temporary file beside the target and then renames it into place, so a
 * partly written body never sits under the final name. A non-200 status, a body shorter than its
 * length, a failed rename or any thrown error gives -1. The optional checker runs last, on the
 * renamed file, and a rejection deletes that file and gives -9. setSavePath and setSaveName must
 * be called before doGetFile, because both paths are built from them.
 */
package com.tencent.tmf.hotpatch.impl.utils.netutils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into savePath/saveName. Results: 0 = ok, -9 = MD5 mismatch, -1 = other failure.
 */
public class HttpGetFile {
    private String mSavePath;
    private String mSaveName;

    public interface DataMd5Cheker {
        boolean isMatch(String targetPath);
    }

    public HttpGetFile(Context context) {
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public void setSaveName(String saveName) {
        mSaveName = saveName;
    }

    /**
     * Asks for an uncompressed body; unless useNoContentLength is set, a body shorter than its Content-Length fails.
     */
    public int doGetFile(String md5, String url, boolean useNoContentLength, DataMd5Cheker checker) {
        File target = new File(mSavePath, mSaveName);
        File temp = new File(mSavePath, mSaveName + ".tmp");
        HttpURLConnection conn = null;
        try {
            // The boolean result is ignored; if the directory cannot be made, the FileOutputStream
            // below fails and the catch returns -1.
            new File(mSavePath).mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            // This is -1 when the server sends no length, and the length >= 0 test below then
            // skips the size comparison.
            long length = conn.getContentLength();
            long total = 0;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                // The loop stops at -1, the end of the stream, and total grows by each chunk size;
                // chunks of 8192, 8192 and 100 give 16484.
                for (int n; (n = in.read(buf)) > 0; total += n) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if ((!useNoContentLength && length >= 0 && total != length) || !temp.renameTo(target)) {
                return -1;
            }
            if (checker != null && !checker.isMatch(target.getPath())) {
                target.delete();
                return -9;
            }
            return 0;
        } catch (Throwable e) {
            return -1;
        } finally {
            // Runs on every exit; after a successful rename the temp name no longer exists, so
            // this only removes leftovers of failed runs.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
