/*
 * Produces random alphanumeric strings and Base64-encoded HMAC digests.
 */
package shark;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Builds length characters, each picked uniformly from the 62 letters and digits. A length of
     * 0 or less gives an empty string.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length())));
        }
        return sb.toString();
    }

    /**
     * Returns null for a null key or data, or when the algorithm name is unknown or the key is
     * rejected. Otherwise it returns the MAC of data under key, encoded as Base64 text with the
     * alphabet chosen by urlSafe.
     */
    public static String hmacEncode(byte[] key, byte[] data, String algorithm, boolean urlSafe) {
        if (key == null || data == null) {
            return null;
        }
        try {
            SecretKeySpec secretKeySpec=new SecretKeySpec(key, algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(secretKeySpec);
            byte[] doFinal=mac.doFinal(data);
            // URL_SAFE selects the URL-safe alphabet, on one line (NO_WRAP); 0 selects the default one.
            return android.util.Base64.encodeToString(doFinal, urlSafe?android.util.Base64.URL_SAFE|android.util.Base64.NO_WRAP:0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }catch(InvalidKeyException e){
            e.printStackTrace();
            return null;
        }
    }
}
