package com.tencent.tmf.base.core.download.util;

import com.tencent.tmf.base.core.download.connection.Connection;
import com.tencent.tmf.base.core.download.model.DownloadInfo;
import com.tencent.tmf.base.core.download.task.TaskManager;

import java.io.File;
import java.io.IOException;

/**
 * File paths of a download ({@code fileName} is the full path of the target file) and redirects.
 */
public final class FileNameUtil {

    private static final int MAX_REDIRECTS = 10;

    private FileNameUtil() {
    }

    public static String getTempPath(String url, String fileName) {
        // url is unused. The temp file sits beside the target: /d/a.apk gives /d/a.apk.temp.
        return fileName + ".temp";
    }

    public static String getFileName(String url, String fileName) {
        // Returns fileName unchanged; url is unused.
        return fileName;
    }

    public static void rename(String from, String to) throws IOException {
        File target = new File(to);
        // An existing target is deleted first. A failed delete or rename throws.
        if ((target.exists() && !target.delete()) || !new File(from).renameTo(target)) {
            throw new IOException("rename " + from + " to " + to + " fail");
        }
    }

    /**
     * Follows 3xx answers (also across http and https) to the final connection.
     */
    public static Connection connect(Connection connection, DownloadInfo task) throws IOException, IllegalAccessException {
        int code = connection.getResponseCode();
        // Follows up to MAX_REDIRECTS hops. The eleventh 3xx, or a 3xx with no Location, throws.
        for (int i = 0; code >= 300 && code < 400; i++) {
            String location = connection.getHeader("Location");
            if (i >= MAX_REDIRECTS || location == null) {
                throw new IllegalAccessException("redirect fail, code " + code);
            }
            // The old connection is released before the switch. The task keeps the last url, and
            // each hop resends the Range header.
            connection.release();
            task.setUrl(location);
            connection = TaskManager.getInstance().newConnection();
            connection.prepare(task);
            code = connection.getResponseCode();
        }
        // This may not be the connection passed in; callers must use and release the returned one.
        return connection;
    }
}
