// Stand-in for the hot-patch library's helper, written from its callers (hotpatch). No code is ever patched: the
// patch that TinkerInstaller recorded counts as loaded, and its MD5 is the current version.
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class TinkerApplicationHelper {
    /**
     * Only checks for the recorded file; Tinker reads the load result intent.
     */
    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        return applicationLike != null && TinkerInstaller.recorded(applicationLike.getApplication()).isFile();
    }

    public static String getCurrentVersion(ApplicationLike applicationLike) {
        if (!isTinkerLoadSuccess(applicationLike)) {
            return null;
        }
        try (InputStream in = new FileInputStream(TinkerInstaller.recorded(applicationLike.getApplication()))) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static void cleanPatch(ApplicationLike applicationLike) {
        if (applicationLike != null) {
            TinkerInstaller.recorded(applicationLike.getApplication()).delete();
        }
    }
}
