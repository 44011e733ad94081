package com.tencent.tmf.shark.api;

/**
 * The channel's ciphers: the asymmetric one sends the session key, the symmetric one the bodies.
 */
public interface ISharkCryptor {
    byte[] asymmetricEncrypt(byte[] data, byte[] key);

    byte[] asymmetricDecrypt(byte[] data, byte[] key);

    /**
     * Both symmetric methods take the same session key bytes.
     */
    byte[] encrypt(byte[] data, byte[] key);

    byte[] decrypt(byte[] data, byte[] key);
}
