/*
 * Implements XXTEA encryption over byte arrays. Data is packed little-endian into 32-bit words
 * plus one extra word holding the plain length, enciphered in place with a 4-word key, then
 * unpacked back to bytes. Keys longer than 16 bytes are first reduced to their MD5 digest, and
 * shorter keys are zero-padded. Decryption runs the rounds in reverse and trims padding using the
 * stored length. It returns null when the input size or the stored length is out of range. The
 * WithDefaultKey wrappers substitute a fixed built-in key when the caller passes null.
 */
package shark;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XxteaCipher {
    // Packs bytes little-endian into ints; a trailing partial word fills the next int.
    public static void bytesToInts(byte[] data, int[] out) {
        int wordCount = data.length >> 2;
        int index = 0;
        int pos = 0;
        while (index < wordCount) {
            out[index] = data[pos++] & 0xFF;
            out[index] = out[index] | (data[pos++] & 0xFF) << 8;
            out[index] = out[index] | (data[pos++] & 0xFF) << 16;
            out[index] = out[index] | (data[pos++] & 0xFF) << 24;
            index++;
        }
        // Example: 6 bytes give wordCount 1, then bytes 4 and 5 go into out[1] at shifts 0 and 8.
        // So out must hold at least (length + 3) / 4 ints.
        if (pos < data.length) {
            int next = pos + 1;
            out[index] = data[pos] & 0xFF;
            int shift = 8;
            while (next < data.length) {
                out[index] = out[index] | (data[next] & 0xFF) << shift;
                next++;
                shift += 8;
            }
        }
    }

    // Unpacks the first length ints little-endian into out, as far as out has room.
    public static void intsToBytes(int[] data, int length, byte[] out) {
        int wordCount = out.length >> 2;
        if (wordCount > length)
            wordCount = length;
        int index = 0;
        int pos = 0;
        while (index < wordCount) {
            out[pos++] = (byte)(data[index] & 0xFF);
            out[pos++] = (byte)(data[index] >>> 8 & 0xFF);
            out[pos++] = (byte)(data[index] >>> 16 & 0xFF);
            out[pos++] = (byte)(data[index] >>> 24 & 0xFF);
            index++;
        }
        // Handles an out length that is not a multiple of 4. For example, 6 bytes from 2 ints
        // copies word 0 whole, then only the low two bytes of word 1.
        if (length > wordCount && pos < out.length) {
            int next = pos + 1;
            out[pos] = (byte)(data[index] & 0xFF);
            for (int shift = 8; shift <= 24 && next < out.length; shift += 8, next++) {
                out[next] = (byte)(data[index] >>> shift & 0xFF);
            }
        }
    }

    /**
     * Supplies the key whenever encryptWithDefaultKey or decryptWithDefaultKey receives a null
     * key.
     */
    public static byte[] defaultKey() {
        try {
            return "STORAGE_KEY_PLACEHOLDER".getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Logger2.error("SimUtil", "getIMSI exception: ", unsupportedEncodingException);
            return null;
        }
    }

    // Keys longer than 16 bytes are reduced to their MD5 digest.
    public static byte[] md5(byte[] key) {
        if (key != null && key.length > 16) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(key);
                key = messageDigest.digest();
            } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                // A missing MD5 provider yields a null key, which makes both cipher methods return
                // their input unchanged.
                key = null;
            }
        }
        return key;
    }

    @Deprecated
    public static byte[] xxteaEncrypt(byte[] data, byte[] key) {
        byte[] result = data;
        byte[] keyBytes = md5(key);
        // Null or empty data, or a null key, returns the input as is.
        if (data != null && keyBytes != null && data.length != 0) {
            int keyLength = 4;
            int wordCount;
            // There is one word for the length, plus one more for a partial tail. For example, 8
            // bytes give 3 words and 9 bytes give 4.
            if (data.length % 4 == 0) {
                wordCount = (data.length >>> 2) + 1;
            } else {
                wordCount = (data.length >>> 2) + 2;
            }
            int[] words = new int[wordCount];
            bytesToInts(data, words);
            int last = wordCount - 1;
            // the last word stores the plain length
            words[last] = data.length;
            int keyWords;
            if (keyBytes.length % 4 == 0) {
                keyWords = keyBytes.length >>> 2;
            } else {
                keyWords = (keyBytes.length >>> 2) + 1;
            }
            // After md5 the key is at most 16 bytes, so keyLength stays 4 and a shorter key leaves
            // its upper words zero.
            if (keyWords >= 4) {
                keyLength = keyWords;
            }
            int[] keyInts = new int[keyLength];
            for (int i = 0; i < keyLength; i++) {
                keyInts[i] = 0;
            }
            bytesToInts(keyBytes, keyInts);
            int z = words[last];
            int y = words[0];
            // XXTEA round count: 3 words give 52 / 3 + 6 = 23 rounds.
            int rounds = 52 / (last + 1) + 6;
            int sum = 0;
            while (rounds-- > 0) {
                // -1640531527 is the XXTEA delta 0x9E3779B9
                sum -= 1640531527;
                // e changes with sum each round and, combined with p & 3, picks which of the 4 key
                // words is mixed in.
                int e = sum >>> 2 & 3;
                int p;
                for (p = 0; p < last; p++) {
                    int next = words[p + 1];
                    z = ((z >>> 5 ^ next << 2) + (next >>> 3 ^ z << 4) ^ (next ^ sum) + (z ^ keyInts[p & 3 ^ e])) + words[p];
                    words[p] = z;
                }
                int first = words[0];
                // The last word wraps around to mix with the already-updated first word, which
                // closes the cycle for this round.
                z = ((z >>> 5 ^ first << 2) + (first >>> 3 ^ z << 4) ^ (first ^ sum) + (z ^ keyInts[e ^ p & 3])) + words[last];
                words[last] = z;
            }
            // Output is always whole words, so the ciphertext length is a multiple of 4 and at
            // least 8 bytes.
            result = new byte[wordCount << 2];
            intsToBytes(words, wordCount, result);
            return result;
        }
        return result;
    }

    @Deprecated
    public static byte[] xxteaDecrypt(byte[] data, byte[] key) {
        byte[] keyBytes = md5(key);
        if (data != null && keyBytes != null && data.length != 0) {
            int keyLength = 4;
            // Ciphertext from xxteaEncrypt is word-aligned and at least two words long, so any
            // other size returns null.
            if (data.length % 4 == 0 && data.length >= 8) {
                int last = data.length >>> 2;
                int[] words = new int[last];
                bytesToInts(data, words);
                int keyWords;
                if (keyBytes.length % 4 == 0) {
                    keyWords = keyBytes.length >>> 2;
                } else {
                    keyWords = (keyBytes.length >>> 2) + 1;
                }
                if (keyWords >= 4) {
                    keyLength = keyWords;
                }
                int[] keyInts = new int[keyLength];
                for (int i = 0; i < keyLength; i++) {
                    keyInts[i] = 0;
                }
                bytesToInts(keyBytes, keyInts);
                // last now indexes the length word, matching last on the encrypt side.
                last--;
                int z = words[last];
                int y = words[0];
                // -1640531527 is the XXTEA delta 0x9E3779B9
                for (int sum = (52 / (last + 1) + 6) * -1640531527; sum != 0; sum -= -1640531527) {
                    int e = sum >>> 2 & 3;
                    int p;
                    for (p = last; p > 0; p--) {
                        int previous = words[p - 1];
                        y = words[p]
                                - ((y ^ sum) + (previous ^ keyInts[p & 3 ^ e]) ^ (previous >>> 5 ^ y << 2) + (y >>> 3 ^ previous << 4));
                        words[p] = y;
                    }
                    int previous = words[last];
                    y = words[0] - ((y ^ sum) + (keyInts[e ^ p & 3] ^ previous) ^ (previous >>> 5 ^ y << 2) + (y >>> 3 ^ previous << 4));
                    words[0] = y;
                }
                int length = words[last];
                // The stored length must fit in the payload words. With 3 words, last is 2, so
                // lengths 0 through 8 are accepted and anything else gives null.
                if (length >= 0 && length <= last << 2) {
                    byte[] result = new byte[length];
                    intsToBytes(words, last, result);
                    return result;
                }
            }
            return null;
        }
        return data;
    }

    public static byte[] encryptWithDefaultKey(byte[] data, byte[] key) {
        // Null data is passed through, and a null key is replaced by defaultKey().
        return xxteaEncrypt(data, (key == null) ? defaultKey() : key);
    }

    public static byte[] decryptWithDefaultKey(byte[] data, byte[] key) {
        return xxteaDecrypt(data, (key == null) ? defaultKey() : key);
    }
}
