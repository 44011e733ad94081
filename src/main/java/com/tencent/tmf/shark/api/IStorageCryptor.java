package com.tencent.tmf.shark.api;

/**
 * Cipher of the channel's stored values.
 */
public interface IStorageCryptor {
    byte[] encrypt(byte[] data);

    /**
     * decrypt must invert encrypt, or stored values cannot be read back.
     */
    byte[] decrypt(byte[] data);
}
