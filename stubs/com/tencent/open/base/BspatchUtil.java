// Stand-in for the maker's BspatchUtil (com.tencent.open.base), written from its caller
// (offline.OfflinePkgStore.combineZip2): applies a bsdiff patch through io.sigpipe:jbsdiff.
package com.tencent.open.base;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BspatchUtil {

    /**
     * Writes oldPath patched by diffPath to outPath (which may be diffPath itself): false when
     * either cannot be read or the patch does not apply.
     */
    public static boolean patch(String oldPath, String diffPath, String outPath) {
        try {
            byte[] old = Files.readAllBytes(Paths.get(oldPath));
            byte[] diff = Files.readAllBytes(Paths.get(diffPath));
            try (OutputStream out = new FileOutputStream(outPath)) {
                Patch.patch(old, diff, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
