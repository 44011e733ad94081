package com.tencent.ocr.sdk.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Makes sure the file and its folder exist; a null file is ignored.
     */
    public static void writeFile(File file) {
        // An existing file is left as it is; only a missing one is created, empty.
        if (file == null || file.exists()) {
            return;
        }
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            OcrLogger.Holder.INSTANCE.warn("FileUtil", "writeFile fail: " + e.getMessage());
        }
    }
}
