/*
 * Persists one byte array to a single file and reads it back as a string, reporting failures
 * through return values instead of exceptions. writeBytes replaces the whole file content,
 * creating missing parent directories first. readString loads the entire file into memory and
 * decodes it with the platform default charset. Both methods close their streams on every path,
 * swallow Exception-level failures, and rethrow other Throwables.
 */
package com.tencent.map.geolocation.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileStorage {
    /**
     * Path fixed at construction; every read and write in this class goes to this one file.
     */
    private File file = null;
    private String tag = "WriterAndReaderUtils";

    public FileStorage(String fileName) {
        this.file = new File(fileName);
    }

    /**
     * Returns true when all bytes were written and the stream closed, and false when any step
     * threw an Exception. Because the file is truncated, an empty array leaves an empty file.
     */
    public final boolean writeBytes(byte[] bytes) {
        FileOutputStream fileOutputStream = null;
        try {
            if (!this.file.exists()) {
                File file = new File(this.file.getParent());
                if (!file.exists()) {
                    file.mkdirs();
                    // The file is created explicitly only on this branch, where its parent
                    // directory was also missing; otherwise the FileOutputStream below creates it
                    // when opened.
                    this.file.createNewFile();
                }
            }
            // Append is false, so any existing content is truncated and afterwards the file holds
            // exactly the new bytes.
            fileOutputStream = new FileOutputStream(this.file, false);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
        } catch (Exception unused) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception unused2) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception unused3) {
                }
            }
            throw th;
        }
        // The stream was already closed on the success path, and closing a closed FileOutputStream
        // has no effect, so the result stays true.
        try {
            fileOutputStream.close();
        } catch (Exception unused4) {
        }
        return true;
    }

    /**
     * Returns defaultValue when the file does not exist or reading fails. An existing empty file
     * gives "" rather than defaultValue.
     */
    public final String readString(String defaultValue) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream fileInputStream = null;
        try {
            if (!this.file.exists()) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception unused) {
                }
                return defaultValue;
            }
            fileInputStream = new FileInputStream(this.file.getAbsolutePath());
            // Copies the stream in 10240-byte chunks until read returns -1, so files larger than
            // the buffer are read whole.
            byte[] buffer = new byte[10240];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            // ByteArrayOutputStream.close has no effect, so toByteArray below still returns every
            // copied byte.
            byteArrayOutputStream.close();
            // Bytes are decoded with the platform's default charset rather than a named one.
            String content = new String(byteArrayOutputStream.toByteArray());
            fileInputStream.close();
            try {
                fileInputStream.close();
            } catch (Exception unused2) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception unused3) {
            }
            return content;
        } catch (Exception unused4) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception unused5) {
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception unused6) {
            }
            return defaultValue;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception unused7) {
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception unused8) {
            }
            throw th;
        }
    }
}
