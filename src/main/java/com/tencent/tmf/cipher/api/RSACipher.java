/*
 * Provides RSA encryption, decryption, signing and verification as static helpers. Keys arrive
 * either as raw DER bytes or as Base64 text. Public keys are parsed as X.509 and private keys as
 * PKCS#8 through an RSA KeyFactory. Both encrypt and decrypt overloads route to chunked routines
 * that split data into PKCS#1 v1.5 blocks, so input longer than one RSA block can be processed,
 * and they concatenate the per-block results. Every public method catches any exception, prints
 * its stack trace and reports failure as null, or as false for verify.
 */
package com.tencent.tmf.cipher.api;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACipher {

    /**
     * Used by the String overload of encryptByPublicKey. Malformed Base64 makes Android's decoder
     * throw IllegalArgumentException, which the caller's catch turns into a null result.
     */
    private static PublicKey decodePublicKey(String publicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFact = KeyFactory.getInstance("RSA");
        return keyFact.generatePublic(keySpec);
    }

    /**
     * Counterpart of getPrivateKey for callers that already hold decoded PKCS#8 DER bytes.
     */
    private static PrivateKey createPrivateKey(byte[] privatek)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privatek);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * prik must be raw PKCS#8 DER bytes, not Base64 text. encrypted is expected to be a run of
     * 256-byte blocks as produced by encryptByPublicKey. Any failure, including null arguments,
     * yields null.
     */
    public static byte[] decryptByPrivateKey(byte[] prik, byte[] encrypted) {
        byte[] data = null;
        try {
            PrivateKey privateKey = createPrivateKey(prik);
            data = rsaDecryptChunked(privateKey, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * pubk must be raw X.509 DER bytes. The result is 256 bytes per 245-byte chunk of data.
     */
    public static byte[] encryptByPublicKey(byte[] pubk, byte[] data) {
        byte[] cipherData = null;
        try {
            PublicKey publicKey = createPublicKey(pubk);
            cipherData = rsaEncryptChunked(publicKey, data);
        } catch (Exception e) {
            e.printStackTrace();
            cipherData = null;
        }
        return cipherData;
    }

    private static PrivateKey getPrivateKey(String privateKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Produces a SHA1withRSA signature from a Base64 PKCS#8 key. Android's Base64.DEFAULT output
     * wraps lines and ends with a newline, so the returned text is not a single bare line.
     */
    public static String sign(byte[] data, String privateKey) {
        String result = null;
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
                    keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateK = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateK);
            signature.update(data);
            return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * sign must be the raw signature bytes, so text from sign() has to be Base64-decoded first. A
     * mismatching signature and an exception both give false.
     */
    public static boolean verify(byte[] srcData, byte[] sign, String publicKey) {
        boolean verify = false;
        try {

            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = factory.generatePublic(new X509EncodedKeySpec(
                    Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            signature.update(srcData);
            verify = signature.verify(sign);
            return verify;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The second argument is the ciphertext to decrypt, whatever its name says.
     */
    public static byte[] decryptByPrivateKey(String privateKey, byte[] plainTextData) {
        byte[] output = null;
        try {
            final PrivateKey prik = getPrivateKey(privateKey);
            output = rsaDecryptChunked(prik, plainTextData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return output;
    }

    public static byte[] encryptByPublicKey(String publicKey, byte[] plainText) {
        byte[] output = null;
        try {
            final PublicKey pubKey = decodePublicKey(publicKey);
            output = rsaEncryptChunked(pubKey, plainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return output;
    }

    private static PublicKey createPublicKey(byte[] pubk)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubk);
        KeyFactory keyFact = KeyFactory.getInstance("RSA");
        return keyFact.generatePublic(keySpec);
    }

    private static byte[] rsaEncryptChunked(final PublicKey publicKey,
                                            final byte[] plainText) {
        // 245 is a 256-byte block minus the 11 bytes of PKCS#1 v1.5 padding overhead, the most one
        // doFinal accepts with a 2048-bit key.
        final int CHUNK_SIZE = 245;
        int offSet = 0;
        // Ceiling division: 500 bytes gives 2 full chunks plus 1 partial, so 3 blocks and a
        // 768-byte buffer. A null plainText throws here, outside the try, and the public caller's
        // catch returns null.
        int blocks = plainText.length / CHUNK_SIZE
                + ((plainText.length % CHUNK_SIZE > 0) ? 1 : 0);
        // each encrypted block is 256 bytes
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256
                * blocks);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Empty input skips the loop and returns an empty array rather than null.
            while (offSet < plainText.length) {
                // Only the last chunk is shortened, so 500 bytes are split as 245, 245 and 10.
                int length = (offSet + CHUNK_SIZE > plainText.length) ? plainText.length
                        - offSet
                        : CHUNK_SIZE;
                // Each doFinal is a complete single-block operation, and the Cipher resets
                // afterwards, so it can be reused without calling init again.
                byte[] cipherText = cipher.doFinal(plainText, offSet, length);
                bos.write(cipherText);
                offSet += CHUNK_SIZE;
            }
            byte[] output = bos.toByteArray();
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] rsaDecryptChunked(final PrivateKey privateKey, final byte[] cipherText) {
        // 256 matches one encrypted block, so each slice lines up with one block written by
        // rsaEncryptChunked.
        final int CHUNK_SIZE = 256;
        int offSet = 0;
        // output buffer is sized in plaintext-block units of 245 bytes
        final int blocks = cipherText.length / 245
                + (cipherText.length % 245 != 0 ? 1 : 0);
        // This is only an initial capacity. For example, 768 bytes of ciphertext gives 768/245 =
        // 3, remainder 33, so 4 blocks and 980 bytes, while the real output is at most 735 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(245
                * blocks);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            while (offSet < cipherText.length) {
                int length = (offSet + CHUNK_SIZE > cipherText.length) ? cipherText.length
                        - offSet
                        : CHUNK_SIZE;
                // A trailing slice shorter than 256 bytes, or bad padding, makes doFinal throw.
                // The whole call then returns null with no partial plaintext.
                byte[] plain = cipher.doFinal(cipherText, offSet, length);
                baos.write(plain);
                offSet += CHUNK_SIZE;
            }
            byte[] output = baos.toByteArray();
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
