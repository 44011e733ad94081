package shark;

import com.tencent.tmf.shark.api.ISharkCryptor;

/**
 * Encrypts the session key with the server's public key.
 */
public class AsymmetricCipher {
    public static byte[] encrypt(byte[] data, byte[] publicKey, ISharkCryptor cryptor) {
        return cryptor.asymmetricEncrypt(data, publicKey);
    }

    /**
     * The Base64 body of a PEM key: armour lines and whitespace removed.
     */
    public static String decodePublicKey(String publicKey) {
        // null gives "". For example, "-----BEGIN PUBLIC KEY-----\nabc\ndef\n-----END PUBLIC
        // KEY-----" becomes "abcdef".
        return publicKey == null ? "" : publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }
}
