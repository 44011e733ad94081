/*
 * Provides file helpers: recursive delete, copy, move, asset copy, stream reading and MD5 hashing.
 * The copy helpers all go through the private write method, which creates the parent directory and
 * streams the data in 8 KB chunks. moveFile deletes the source only after the copy succeeds.
 * Failures are reported as false or null rather than thrown.
 */
package app.offline;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File helpers of the offline module. The delete helpers return true when nothing is left.
 */
public class DataUtils {

    public static boolean deleteDir(String path, boolean keepRoot) {
        return path != null && delete(new File(path), keepRoot);
    }

    /**
     * Deletion is depth-first: children go before their directory, because File.delete fails on a
     * non-empty directory. Once any child fails, ok stays false, but the walk still continues
     * through the remaining children.
     */
    private static boolean delete(File file, boolean keepRoot) {
        boolean ok = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                ok &= delete(child, false);
            }
        }
        // With keepRoot the directory itself remains and only the children's result counts. A file
        // that is already gone counts as deleted.
        return keepRoot ? ok : (file.delete() || !file.exists()) && ok;
    }

    public static boolean deleteFile(String path) {
        return path != null && (new File(path).delete() || !new File(path).exists());
    }

    public static boolean isPathExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            return write(in, to);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean moveFile(String from, String to) {
        // If the delete fails after a good copy, the result is false, but the copy at the target
        // remains.
        return copyFile(new File(from), new File(to)) && deleteFile(from);
    }

    public static boolean copyAsset(Context context, String assetPath, String to) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return write(in, new File(to));
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean write(InputStream in, File to) throws IOException {
        File parent = to.getParentFile();
        // The result of mkdirs is ignored; if it fails, FileOutputStream throws and the caller
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return true;
    }

    /**
     * The stream's content as UTF-8 text, null when it cannot be read.
     */
    public static String readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decoding happens only after the whole stream is buffered, so a multibyte character
            // split across two reads stays intact. The stream is not closed here.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lowercase hex MD5 of the file, null when it cannot be read.
     */
    public static String fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The %02x format pads each byte, so 0x0a becomes "0a" and the digest is always 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String fileMd5Hex(String path) {
        return fileMd5(path);
    }
}
