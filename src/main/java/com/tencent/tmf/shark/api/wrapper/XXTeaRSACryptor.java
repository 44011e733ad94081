/*
 * Implements ISharkCryptor: symmetric encrypt and decrypt pass the data and key to XxteaCipher,
 * and asymmetric encryption uses RSA with a supplied public key.
 */
package com.tencent.tmf.shark.api.wrapper;

import android.util.Log;

import com.tencent.tmf.shark.api.ISharkCryptor;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import shark.XxteaCipher;

public class XXTeaRSACryptor implements ISharkCryptor {
    @Override // com.tencent.tmf.shark.api.ISharkCryptor
    public byte[] asymmetricDecrypt(byte[] data, byte[] key) {
        return null;
    }

    @Override // com.tencent.tmf.shark.api.ISharkCryptor
    public byte[] asymmetricEncrypt(byte[] data, byte[] key) {
        try {
            // The key bytes must be an X.509-encoded public key; a parse failure lands in the
            // catch below.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, publicKey);
            // PKCS#1 padding caps the input at the modulus size minus 11 bytes, for example 256 -
            // 11 = 245 for a 2048-bit key.
            return instance.doFinal(data);
        } catch (Exception e) {
            // Errors are logged, not rethrown, so callers get null.
            Log.i("XXteaRSACryptor", "[shark_e]asymmetricEncrypt fail", e);
            return null;
        }
    }

    @Override // com.tencent.tmf.shark.api.ISharkCryptor
    public byte[] decrypt(byte[] data, byte[] key) {
        return XxteaCipher.decryptWithDefaultKey(data, key);
    }

    @Override // com.tencent.tmf.shark.api.ISharkCryptor
    public byte[] encrypt(byte[] data, byte[] key) {
        return XxteaCipher.encryptWithDefaultKey(data, key);
    }
}
