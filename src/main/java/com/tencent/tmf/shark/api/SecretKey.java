package com.tencent.tmf.shark.api;

/**
 * The session key: the symmetric algorithm (1 XXTea), the client's random key and the server's
 * session id for it.
 */
public class SecretKey {
    public int symmetricAlgo;
    public String randomKey;
    public String sessionId;

    /**
     * Returns a new object with the same three values; the strings are shared, not copied.
     */
    public static SecretKey copy(SecretKey src) {
        SecretKey sk = new SecretKey();
        sk.symmetricAlgo = src.symmetricAlgo;
        sk.randomKey = src.randomKey;
        sk.sessionId = src.sessionId;
        return sk;
    }

    /**
     * Masks a key for the log, keeping its first and last two characters.
     */
    public static String conv(String key) {
        // Null or fewer than four characters is not masked: null gives "null" and "abc" stays
        // "abc"; "abcdef" gives "ab***ef".
        return key == null || key.length() < 4 ? "" + key : key.substring(0, 2) + "***" + key.substring(key.length() - 2);
    }

    @Override
    public String toString() {
        return "SecretKey{symmetricAlgo=" + symmetricAlgo + ", randomKey=" + conv(randomKey) + ", sessionId=" + sessionId + "}";
    }
}
