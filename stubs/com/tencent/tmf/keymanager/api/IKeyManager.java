// Stand-in for the key manager library's interface, written from its callers (cipher/api).
package com.tencent.tmf.keymanager.api;

public interface IKeyManager {
    enum KeyType {
        AES128(16), AES192(24), AES256(32), SM4(16), XXTEA(16);

        public final int size;

        KeyType(int size) {
            this.size = size;
        }
    }

    byte[] getKey(String alias);

    boolean saveKey(String alias, byte[] key);

    boolean deleteKey(String alias);

    boolean createKey(String alias, int keySize);

    boolean createKey(String alias, KeyType keyType);
}
