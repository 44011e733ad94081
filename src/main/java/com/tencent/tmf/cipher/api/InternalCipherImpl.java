/*
 * Encrypts and decrypts byte arrays, choosing AES, SM4 or XXTEA by algorithm type. Every key-store
 * call goes to an IKeyManager obtained at construction. Both crypto methods first require the key
 * length to equal the type's getValue(), then dispatch, and return null if the chosen routine
 * throws.
 */
package com.tencent.tmf.cipher.api;

import android.content.Context;

import com.tencent.tmf.gm.SmCryptor;
import com.tencent.tmf.keymanager.api.IKeyManager;
import com.tencent.tmf.keymanager.api.KeyManager;

import shark.XxteaCipher;

public class InternalCipherImpl extends AbsCipher {
    /**
     * Set once in the constructor. createKey, deleteKey, getKey and saveKey all delegate to it, so
     * AbsCipher.getKeyByAlias works through it too.
     */
    private IKeyManager keyManager;

    public InternalCipherImpl(Context context, boolean keyManagerFlag) {
        super();
        this.keyManager = KeyManager.getInstance(context, keyManagerFlag);
    }

    @Override
    public boolean createKey(String alias, IKeyManager.KeyType keyType) {
        return this.keyManager.createKey(alias, keyType);
    }

    @Override
    public byte[] decrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key) {
        // A null key, or one whose length differs from algorithmType.getValue(), skips the body
        // and ends in the RuntimeException below.
        if(key != null && key.length == algorithmType.getValue()) {
            byte[] ret = null;

            try {
                // Any of the three AES types goes to AESCipher, SM4 goes to SmCryptor, and every
                // other type falls through to XXTEA.
                if(algorithmType != TMFCipher.AlgorithmType.AES128 && algorithmType != TMFCipher.AlgorithmType.AES192 && algorithmType != TMFCipher.AlgorithmType.AES256) {
                    if(algorithmType == TMFCipher.AlgorithmType.SM4) {
                        ret = SmCryptor.sm4DecryptECB(data, key);
                    } else {
                        ret = XxteaCipher.xxteaDecrypt(data, key);
                    }
                } else {
                    // AESCipher takes the key first and the data second, the reverse of the SM4
                    // and XXTEA calls.
                    ret = AESCipher.decryptECB(key, data);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        throw new RuntimeException("decrypt key is null or key length error");
    }

    @Override
    public boolean deleteKey(String alias) {
        return this.keyManager.deleteKey(alias);
    }

    @Override
    public byte[] encrypt(byte[] src, TMFCipher.AlgorithmType algorithmType, byte[] key) {
        if(key != null && key.length == algorithmType.getValue()) {
            byte[] ret = null;

            try {
                // Uses the same key check, dispatch and null-on-failure handling as decrypt.
                if(algorithmType != TMFCipher.AlgorithmType.AES128 && algorithmType != TMFCipher.AlgorithmType.AES192 && algorithmType != TMFCipher.AlgorithmType.AES256) {
                    if(algorithmType == TMFCipher.AlgorithmType.SM4) {
                        ret = SmCryptor.sm4EncryptECB(src, key);
                    } else {
                        ret = XxteaCipher.xxteaEncrypt(src, key);
                    }
                } else {
                    ret = AESCipher.encryptECB(key, src);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        throw new RuntimeException("encrypt key is null or key length error");
    }

    @Override
    public byte[] getKey(String alias) {
        return this.keyManager.getKey(alias);
    }

    @Override
    public boolean saveKey(String alias, byte[] key) {
        return this.keyManager.saveKey(alias, key);
    }

    @Override
    public boolean createKey(String alias, int keyType) {
        return this.keyManager.createKey(alias, keyType);
    }

}
