/*
 * Extracts a zip into a directory one entry at a time, checking each entry's resolved path before
 * writing it. Files written before a failure or a rejected entry stay on disk.
 */
package app.offline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils2 {

    /**
     * Extracts zipPath into destDir: 0 on success, 1 when the zip cannot be read or written out,
     * 2 when an entry would land outside destDir.
     */
    public static int unzip(String zipPath, String destDir) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling such as destDir + "x" from passing the prefix
            // test. An entry that resolves to destDir itself, such as "./", lacks the separator
            // and also gives 2.
            String root = new File(destDir).getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return 2;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os);
                }
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        // The zip stream returns -1 at the end of the current entry, not the whole archive, so
        // each copy stops where its entry ends.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
