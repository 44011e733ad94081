// Stand-in for the maker's BspatchUtil (com.tencent.open.base), written from its caller
// (offline.OfflinePkgStore.combineZip2). Applying a bsdiff patch needs a bsdiff library (e.g.
// io.sigpipe:jbsdiff, not in the build yet); until one is added patch() reports failure, and the
// offline downloader then fetches the full package instead.
package com.tencent.open.base;

public class BspatchUtil {

    public static boolean patch(String oldPath, String diffPath, String outPath) {
        return false;
    }
}
