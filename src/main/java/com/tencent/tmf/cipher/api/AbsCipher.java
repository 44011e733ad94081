/*
 * Base for ciphers that also act as an IKeyManager, leaving encrypt and decrypt to subclasses.
 */
package com.tencent.tmf.cipher.api;

import com.tencent.tmf.keymanager.api.IKeyManager;

public abstract class AbsCipher implements IKeyManager {
    public abstract byte[] decrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key);

    public abstract byte[] encrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key);

    public AbsCipher() {
    }

    /**
     * Returns the stored key, or null if none exists and createKey fails.
     */
    public byte[] getKeyByAlias(String alias, int keyType) {
        byte[] key = getKey(alias);
        // Create the key on first use and read it back
        return (key != null || !createKey(alias, keyType)) ? key : getKey(alias);
    }
}
