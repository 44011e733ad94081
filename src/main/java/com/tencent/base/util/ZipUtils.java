/*
 * Unpacks a zip archive from a file path into a target folder by streaming each entry to disk in
 * archive order. Before anything is written, it refuses any entry whose canonical path falls
 * outside that folder.
 */
package com.tencent.base.util;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip file into the folder target.
     */
    public static void unZipFolder(String zipPath, String target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                String base = new File(target).getCanonicalPath();
                String path = file.getCanonicalPath();
                // Canonical paths resolve "..", so an entry named "../x" resolves beside the
                // folder and throws here. Appending the separator stops a sibling such as
                // "target2" from passing the prefix test for "target".
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent folders, because an archive may list a file without first
                // listing its directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so the
                    // copy stops at that entry's boundary and the loop moves on.
                    ByteStreams.copy(in, out);
                }
            }
        }
    }
}
