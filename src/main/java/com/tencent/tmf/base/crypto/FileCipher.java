/*
 * Decrypts a whole file with AES in ECB mode and PKCS5 padding. It streams the ciphertext from one
 * file through a cipher stream into another and reports success as a boolean instead of throwing.
 */
package com.tencent.tmf.base.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件解密
 */
public class FileCipher {

    @Deprecated
    public static boolean decryptFile(File enFile, File unFile, byte[] keyBytes) {
        boolean ret = false;
        FileInputStream fis = null;
        CipherOutputStream cos = null;
        try {
            // 读原文
            fis = new FileInputStream(enFile);
            // 构建解密流
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            // ECB mode takes no IV, so the key bytes alone set up the cipher; AES accepts 16, 24
            // or 32 of them.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            cos = new CipherOutputStream(new FileOutputStream(unFile), cipher);
            // 解密
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                cos.write(buffer, 0, len);
            }
            // Closing writes out the last processed block, and ret becomes true only if this close
            // returns without an exception.
            cos.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so on failure the output file may be left partly written.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
            if (cos != null) {
                try {
                    cos.close();
                } catch (IOException ignore) {
                }
            }
        }
        return ret;
    }

}
