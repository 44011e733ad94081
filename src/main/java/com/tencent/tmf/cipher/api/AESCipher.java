/*
 * Encrypts and decrypts with AES using PKCS5 padding, either on byte arrays in CBC or ECB mode or
 * by streaming whole files in ECB mode. The public array methods return null or empty input
 * unchanged and pass everything else to one private helper per mode, choosing the direction with a
 * mode code. The file methods build their own cipher and copy through a cipher stream in 4096-byte
 * chunks. No state is shared between calls, because every call builds a fresh Cipher.
 */
package com.tencent.tmf.cipher.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    /**
     * Builds a new Cipher on every call, so concurrent callers never share cipher state. The key
     * must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. PKCS5 padding makes
     * ciphertext a multiple of 16 bytes; for example, 20 plaintext bytes become 32.
     */
    private static byte[] processCBC(byte[] key, byte[] iv, byte[] data, int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        instance.init(mode, secretKeySpec, new IvParameterSpec(iv));
        return instance.doFinal(data);
    }

    /**
     * Works like processCBC but takes no IV, so equal 16-byte plaintext blocks under one key give
     * equal ciphertext blocks.
     */
    private static byte[] processECB(byte[] key, byte[] data, int mode) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
        instance.init(mode, secretKeySpec);
        return instance.doFinal(data);
    }

    @Deprecated
    public static boolean decryptFile(File file, File outFile, byte[] key) {
        // Stays false unless every step, including the close that finishes decryption, completes.
        boolean z = false;
        CipherOutputStream cipherOutputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode code 2 is Cipher.DECRYPT_MODE.
            instance.init(2, secretKeySpec);
            cipherOutputStream = new CipherOutputStream(new FileOutputStream(outFile), instance);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                cipherOutputStream.write(buffer, 0, read);
            }
            // Closing here runs the cipher's final step, which checks and strips the padding, so
            // success is only recorded after the last block has been handled.
            cipherOutputStream.close();
            z = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases whichever streams are still open when an exception cut the copy short;
            // close errors are ignored so that they do not replace the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (cipherOutputStream != null) {
                try {
                    cipherOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return z;
    }

    public static byte[] decryptCBC(byte[] key, byte[] iv, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Returns null or empty input as is instead of letting the cipher reject a length that is
        // not a whole block.
        if (data == null || data.length == 0) {
            return data;
        }
        return processCBC(key, iv, data, 2);
    }

    public static byte[] decryptECB(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Has the same null and empty rule as decryptCBC.
        if (data == null || data.length == 0) {
            return data;
        }
        return processECB(key, data, 2);
    }

    @Deprecated
    public static boolean encryptFile(File file, File outFile, byte[] key) {
        CipherInputStream cipherInputStream = null;
        OutputStream outputStream = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode code 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, secretKeySpec);
            cipherInputStream = new CipherInputStream(new FileInputStream(file), instance);
            outputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];
            while (true) {
                // The cipher stream encrypts as it reads, and at the end of the file it returns
                // the final padded block, so the output is the input length rounded up to the next
                // multiple of 16.
                int read = cipherInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening, reading or writing gives false; the finally block still
            // closes the streams.
            return false;
        } finally {
            if (cipherInputStream != null) {
                try {
                    cipherInputStream.close();
                } catch (IOException e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    public static byte[] encryptCBC(byte[] key, byte[] iv, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Empty input stays empty here, although the cipher itself would produce one 16-byte
        // padding block, so decryptCBC gets back exactly what it returns.
        if (data == null || data.length == 0) {
            return data;
        }
        return processCBC(key, iv, data, 1);
    }

    public static byte[] encryptECB(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Has the same rule as encryptCBC, so an empty array makes the round trip through
        // decryptECB unchanged.
        if (data == null || data.length == 0) {
            return data;
        }
        return processECB(key, data, 1);
    }
}
