/*
 * Deletes files by File or by a list of paths, ignoring whether each deletion worked.
 */
package com.tencent.core.media.audio;

import java.io.File;
import java.util.List;

/**
 * Removes the recorder's intermediate files.
 */
public class FileAudioUtils {

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static void clearFiles(List<String> paths) {
        // A deletion that fails does not stop the loop.
        for (String path : paths) {
            deleteFile(new File(path));
        }
    }
}
