/*
 * Writes a byte array to a file and reads a whole file back into memory. Both methods catch any
 * Throwable, log it and report failure as false or null. Both close their streams in finally, so a
 * failed write or read still releases the file handle.
 */
package shark;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil2 {
    public static boolean writeFile(File file, byte[] data, boolean append) {
        if (data == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            // A missing file gets its parent directories created first. The result of mkdirs is
            // ignored, so directories that already exist do not stop the write.
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                file.createNewFile();
            }
            // When append is true, data goes after the current end. When it is false, the file is
            // truncated first, so an empty data array leaves an empty file.
            fos = new FileOutputStream(file, append);
            fos.write(data);
            return true;
        } catch (Throwable e2) {
            Logger2.warnWithCause("FileUtil", "write2File: " + e2, e2);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    public static byte[] readFile(File file) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            baos = new ByteArrayOutputStream();
            // The loop appends only the count each read returns. For example, a 2500-byte file is
            // typically read as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = bis.read(buffer);
                if (read == -1) {
                    break;
                }
                baos.write(buffer, 0, read);
            }
            return baos.toByteArray();
        } catch (Throwable e3) {
            Logger2.failWithCause("FileUtil", "readFile: " + e3, e3);
            return null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e6) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e7) {
                }
            }
        }
    }
}
