package com.tencent.tmf.statistics.impl.xlog.internal.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class LogDirUtils {

    private LogDirUtils() {
    }

    /**
     * Keeps the newest keepCount files of the directory and deletes the others; 0 or less keeps all.
     */
    public static void applyKeepCount(File dir, int keepCount) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing dir or a plain file, and then nothing is deleted.
        if (keepCount <= 0 || files == null || files.length <= keepCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first, so the entries from keepCount on are the oldest. With 7 files and
                // keepCount 5, the two oldest go.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = keepCount; i < files.length; i++) {
            files[i].delete();
        }
    }
}
