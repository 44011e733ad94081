package com.tencent.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * File helpers for the JS file APIs: failures come back as false, 0, empty or null rather than as
 * exceptions, except for copy.
 */
public class FileUtils {

    /**
     * Appends data at the end of the file and creates the file when it is missing. Failures are
     * only logged, so the caller cannot tell whether anything was written.
     */
    public static void appendFile(String path, byte[] data, String encoding) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Creates the parent folders of dest first, because the copy cannot open a file in a missing
     * folder. This is the only helper that throws on failure.
     */
    public static void copy(String src, String dest) throws IOException {
        File to = new File(dest);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        Files.copy(new File(src), to);
    }

    /**
     * True when the folder exists afterwards. A plain file already at path makes mkdirs fail, so
     * that case gives false.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the parent folders as needed; true when the file exists afterwards.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // An existing file is left untouched and counts as success.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. Their results are
     * ignored, so a folder that cannot be emptied makes the final delete return false.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean fileIsExists(String path) {
        // A null or empty path gives false before any File is built.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The app's cache folder dir (created), without a trailing separator.
     */
    public static String getDiskCacheDir(Context context, String dir) {
        File file = new File(getCacheRoot(context), dir);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * A path for name directly in the app's cache folder.
     */
    public static String getDiskCacheFile(Context context, String name) {
        // Only builds the path; the file itself is not created.
        return new File(getCacheRoot(context), name).getAbsolutePath();
    }

    /**
     * A new random file name with the extension ext in the app's cache folder.
     */
    public static String getDiskRandomCacheDir(Context context, String ext) {
        // Builds a name like "<millis>_<n>.png" for ext "png".
        return getDiskCacheFile(context, StringUtils.getFileRandom() + "." + ext);
    }

    /**
     * The app's files folder dir (created), ending with a separator so a file name can be appended.
     */
    public static String getDiskFileDir(Context context, String dir) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir is null when shared storage is unavailable, so the internal files
        // folder is used instead.
        File file = new File(root != null ? root : context.getFilesDir(), dir);
        file.mkdirs();
        // With dir "img" this gives ".../files/img/", so callers can append a file name directly.
        return file.getAbsolutePath() + File.separator;
    }

    public static String getDiskFileDir(Context context, String dir, String name) {
        return getDiskFileDir(context, dir) + name;
    }

    private static File getCacheRoot(Context context) {
        // getExternalCacheDir is null when shared storage is unavailable, so the internal cache is
        // used instead.
        File root = context.getExternalCacheDir();
        return root != null ? root : context.getCacheDir();
    }

    public static long getFileLastModifiedTime(String path) {
        return new File(path).lastModified();
    }

    /**
     * Bytes of a file, or of everything in a folder.
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : size(new File(path));
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path, and length() then gives its size,
        // or 0 when it is missing. An empty folder sums to 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    /**
     * The file path behind a file:// or content:// uri, or null when there is none.
     */
    public static String getPathByUri(Context context, Uri uri) {
        // A file uri carries the path itself. Any other uri asks its provider for the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A null cursor is allowed here, because try-with-resources only closes non-null
        // resources. A provider without the column, or a denied query, is logged and gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return null;
    }

    /**
     * Free bytes on the shared storage.
     */
    public static long getSDCardFreeSize() {
        return Environment.getExternalStorageDirectory().getFreeSpace();
    }

    /**
     * A content uri from the FileProvider of authority (a file uri before Android 7).
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Cuts the file to length bytes (or pads it with zeros up to length).
     */
    public static boolean interceptFile(String path, int length) {
        // Mode "rw" creates a missing file. For example, a 10-byte file cut with length 4 keeps
        // its first 4 bytes.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isDir(String path) {
        return new File(path).isDirectory();
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    /**
     * The asset as UTF-8 text, or empty when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(ByteStreams.toByteArray(in), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The whole file, or an empty array when it cannot be read.
     */
    public static byte[] readFile(String path) {
        try {
            // An empty file also gives an empty array, so an empty result cannot be told apart
            // from a read failure.
            return Files.toByteArray(new File(path));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * length bytes from position, decoded as encoding: "base64", "hex" or a charset name (empty =
     * UTF-8). Empty when the file cannot be read or the encoding is unknown.
     */
    public static String readFile(String path, int position, int length, String encoding) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Clamps the read to the bytes that exist. With a 10-byte file, position 6 and length
            // 8 give count 4. A position at or past the end, or a negative length, gives 0.
            long count = Math.max(0, Math.min(length, file.length() - position));
            byte[] bytes = new byte[(int) count];
            // A negative position makes seek throw, and the catch below turns that into an empty
            // result.
            file.seek(position);
            file.readFully(bytes);
            if (TextUtils.isEmpty(encoding)) {
                encoding = "UTF-8";
            }
            // "base64" and "hex" are matched in any case and checked before the charset lookup.
            if ("base64".equalsIgnoreCase(encoding)) {
                return Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
            if ("hex".equalsIgnoreCase(encoding)) {
                return BaseEncoding.base16().lowerCase().encode(bytes);
            }
            // An unsupported name gives an empty string. An illegal one makes isSupported throw,
            // and the catch below handles that too.
            return Charset.isSupported(encoding) ? new String(bytes, encoding) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes data at position, or at the end of the file when position is negative; false when it cannot be written.
     */
    public static boolean writeFile(String path, byte[] data, long position) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Bytes outside the written range are kept, and a write past the end extends the file.
            // saveFile below replaces the whole content instead.
            file.seek(position < 0 ? file.length() : position);
            file.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the file's content; false when it cannot be written.
     */
    public static boolean saveFile(byte[] data, String path) {
        // Opening without append truncates any existing content first.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
