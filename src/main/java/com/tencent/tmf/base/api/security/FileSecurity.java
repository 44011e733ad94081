/*
 * Static helpers for protected files: decrypting a file into a target with FileCipher, checking a
 * JSON manifest of SHA-1 hashes against the files beside it, and verifying an RSA SHA1withRSA
 * signature of a file against a separate signature file using a Base64 public key. The three
 * public checks return a boolean and log their failures, and most errors become false. Throwables
 * that are not IO or JSON errors are rethrown after the streams are closed. The shared logger is
 * the only state, so the methods can be called in any order.
 */
package com.tencent.tmf.base.api.security;

import android.text.TextUtils;

import com.tencent.tmf.base.crypto.FileCipher;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.utils.Base64Util;
import com.tencent.tmf.base.api.utils.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSecurity {
    private static final Logger mLogger = TMFBaseLoggerFactory.getLogger("TMFBase", "FileSecurity");

    /**
     * Reads the stream to its end in 4 KB chunks and returns every byte read. It does not close
     * the input stream; the callers do that.
     */
    private static byte[] InputStreamToByte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            arrayOutputStream.write(buffer, 0, read);
        }
        byte[] arrayOutputStream2 = arrayOutputStream.toByteArray();
        arrayOutputStream.close();
        return arrayOutputStream2;
    }

    /**
     * Returns true only when FileCipher reports success. The passphrase is turned into bytes with
     * the platform default charset. Any Throwable, including one from a null passphrase or a null
     * parent directory, is logged and gives false.
     */
    public static boolean decrypt(File file, File decryptFile, String debugPassPhrase) {
        boolean decryptResult = false;
        try {
            // Missing parent directories are created first so that createNewFile and the cipher
            // can write the output.
            File dir = decryptFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A stale output is removed first. If that delete fails, the method only logs it and
            // still decrypts into the existing file.
            if (decryptFile.exists() && !decryptFile.delete()) {
                mLogger.info("delete oldFile fail");
            } else {
                decryptFile.createNewFile();
            }
            decryptResult = FileCipher.decryptFile(file, decryptFile, debugPassPhrase.getBytes());
            if (decryptResult) {
                mLogger.info("decrypt succ");
            }
        } catch (Throwable th) {
            mLogger.error("decrypt fail");
        }
        // The source file is deleted on every path, success or failure, so it can't be used for a
        // second attempt.
        if (!file.delete()) {
            mLogger.info("delete sourceFile fail");
        }
        // On failure any partly written output is removed.
        if (!decryptResult && decryptFile.exists() && !decryptFile.delete()) {
            mLogger.info("delete decryptFile fail");
        }
        return decryptResult;
    }

    /**
     * Example: with dir /data/app, the name sub/a.bin resolves to /data/app/sub/a.bin and is
     * inside, while ../x resolves to /data/x and is outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/app2/x from matching the base
            // /data/app.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads until the end of the stream and decodes each chunk with the platform default charset.
     * The stream is left open for the caller to close.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        while (true) {
            int n = in.read(b);
            if (n == -1) {
                return out.toString();
            }
            out.append(new String(b, 0, n));
        }
    }

    /**
     * Returns false on any failure, such as bad Base64, a key that isn't RSA, or a malformed
     * signature, and true only when the signature matches srcBytes.
     */
    private static boolean verify(String publicKey, byte[] srcBytes, byte[] signBytes) {
        boolean bool = false;
        try {
            // The key text must be Base64 of an X.509 SubjectPublicKeyInfo encoding, decoded here
            // with flags 0.
            byte[] keyBytes = Base64Util.decode(publicKey.getBytes("UTF-8"), 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes)));
            signature.update(srcBytes);
            bool = signature.verify(signBytes);
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("[verify]" + e.toString());
        }
        return bool;
    }

    /**
     * Reads the file as a JSON manifest. It returns true only if each listed name resolves inside
     * the manifest's directory and the listed SHA-1 equals that file's computed hash, so an empty
     * manifest passes.
     */
    public static boolean verifySHA1(File file) {
        FileInputStream inputStream = null;
        JSONObject object;
        try {
            inputStream = new FileInputStream(file);
            object = new JSONObject(inputStream2String(inputStream));
        } catch (FileNotFoundException e3) {
            mLogger.error("file not exist");
            e3.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                }
            }
            return false;
        } catch (JSONException e7) {
            mLogger.error("JSONObject error");
            e7.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e9) {
                }
            }
            return false;
        } catch (IOException e10) {
            mLogger.error("[verifySHA1]" + e10.toString());
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e12) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                }
            }
            throw th;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        // Each key names a file beside the manifest; its value is the expected SHA-1 of that file.
        Iterator<String> keys = object.keys();
        File manifestDir = file.getAbsoluteFile().getParentFile();
        while (keys.hasNext()) {
            String next = keys.next().toString();
            // A name such as ../x that escapes the manifest directory, or a manifest that has no
            // parent directory, fails the whole check.
            if (manifestDir == null || !isInsideDir(manifestDir, next)) {
                mLogger.error("check " + next + " path fail");
                return false;
            }
            try {
                // The comparison is exact string equality with HashUtil's output, so the manifest
                // must use the same case and format.
                if (!object.getString(next).equals(HashUtil.getFileSha1(file.getParent() + File.separator + next))) {
                    mLogger.error("check " + next + " md5 fail");
                    return false;
                }
            } catch (JSONException e2) {
                mLogger.error("JSONException:" + next);
            }
        }
        return true;
    }

    /**
     * Returns true only if the file exists, the signature file exists, publicKey is non-empty, and
     * the raw bytes of the signature file verify against the whole content of the file. Every
     * early exit closes the streams it opened.
     */
    public static boolean verifySignature(File file, File signatureFile, String publicKey) {
        java.io.InputStream inputStream = null;
        java.io.InputStream inputStream2 = null;
        try {
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                // The whole file is buffered in memory before the signature file or the key is
                // checked.
                byte[] inputStream2Byte = InputStreamToByte(inputStream);
                if (signatureFile.exists()) {
                    if (TextUtils.isEmpty(publicKey)) {
                        mLogger.error("public key is null");
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        return false;
                    }
                    inputStream2 = new FileInputStream(signatureFile);
                    boolean rst = verify(publicKey, inputStream2Byte, InputStreamToByte(inputStream2));
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e2) {
                        }
                    }
                    if (inputStream2 != null) {
                        try {
                            inputStream2.close();
                        } catch (Exception e3) {
                        }
                    }
                    return rst;
                }
                mLogger.error("signature file not exist");
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e4) {
                    }
                }
                return false;
            }
            mLogger.error("verify file not exist");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e5) {
                }
            }
            return false;
        } catch (FileNotFoundException e6) {
            mLogger.error("file not exist");
            e6.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e7) {
                }
            }
            if (inputStream2 != null) {
                try {
                    inputStream2.close();
                } catch (Exception e8) {
                }
            }
            return false;
        } catch (IOException e9) {
            mLogger.error("[verifySignature]" + e9.toString());
            e9.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e10) {
                }
            }
            if (inputStream2 != null) {
                try {
                    inputStream2.close();
                } catch (Exception e11) {
                }
            }
            return false;
        } catch (Throwable th2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e12) {
                }
            }
            if (inputStream2 != null) {
                try {
                    inputStream2.close();
                } catch (Exception e13) {
                }
            }
            throw th2;
        }
    }
}
