/*
 * Turns strings and byte arrays into Base64 text encrypted by a pluggable IStorageCryptor, or by
 * XxteaCipher with its built-in key when no cryptor is set. Encoding goes text to UTF-8 bytes,
 * then encrypt, then Base64; decoding undoes those steps in reverse. Failures are logged or
 * swallowed and come back as null. The Compat pair uses XxteaCipher with GBK text and ignores the
 * cryptor. Both directions branch on the same cryptor field, so values should be read back under
 * the same cryptor setting they were written with.
 */
package shark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tmf.shark.api.IStorageCryptor;

public class CryptorUtil {
    /**
     * When this is null, encodeToString and decryptToBytes take the built-in XXTEA path.
     */
    public IStorageCryptor cryptor = null;

    /**
     * A null key makes XxteaCipher substitute its default key.
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) {
        return XxteaCipher.encryptWithDefaultKey(data, key);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key) {
        return XxteaCipher.decryptWithDefaultKey(data, key);
    }

    public String encryptString(Context context, String text) {
        // Null and empty input are returned unchanged rather than encrypted.
        if (TextUtils.isEmpty(text))
            return text;
        String stringEncode = null;
        try {
            byte[] stringToBytes = HexUtil.stringToUtf8Bytes(text);
            stringEncode = encodeToString(context, stringToBytes);
        } catch (Exception exception) {}
        return stringEncode;
    }

    public String encodeToString(Context context, byte[] data) {
        String str = null;
        if (data == null)
            return str;
        try {
            byte[] arrayOfByte;
            if (this.cryptor == null) {
                arrayOfByte = encryptBytes(data, null);
            } else {
                arrayOfByte = this.cryptor.encrypt(data);
            } 
            // A null cipher result leaves the return value null instead of being encoded. Flag 0
            // is Base64.DEFAULT, the same flag decryptToBytes decodes with.
            if (arrayOfByte != null)
                str = Base64.encodeToString(arrayOfByte, 0);
        } catch (Exception exception) {
            Logger2.warn("CryptorUtil", "[shark_w][storage_crypt]getEncodeString, Exception: ", exception);
        } 
        return str;
    }

    public void setCryptor(IStorageCryptor cryptor) {
        this.cryptor = cryptor;
    }

    public String decryptString(Context context, String text) {
        String str = null;
        try {
            byte[] arrayOfByte = decryptToBytes(context, text);
            if (arrayOfByte != null)
                str = HexUtil.bytesToUtf8String(arrayOfByte);
        } catch (Exception exception) {
            Logger2.warn("CryptorUtil", "[shark_w][storage_crypt]getDecodeString, Exception: " + exception);
        }
        // Only whether a result exists is logged; the plaintext is masked as ***.
        Logger2.info("CryptorUtil", "[storage_crypt]getDecodeString, ret: [" + (str == null ? null : "***") + "]");
        return str;
    }

    public byte[] decryptToBytes(Context context, String text) {
        byte[] arrayOfByte = null;
        if (TextUtils.isEmpty(text))
            return arrayOfByte;
        try {
            // Malformed Base64 throws here and is caught below, which gives a null result.
            byte[] decoded = Base64.decode(text, 0);
            if (this.cryptor == null) {
                arrayOfByte = decryptBytes(decoded, null);
                // Once the branch is chosen, text is reused to hold the log message.
                text = "[storage_crypt]getDecodeBytes, use default impl";
            } else {
                arrayOfByte = this.cryptor.decrypt(decoded);
                text = "[storage_crypt]getDecodeBytes, use custom impl";
            }
            Logger2.info("CryptorUtil", text);
        } catch (Exception exception) {
            Logger2.warn("CryptorUtil", "[shark_w][storage_crypt]getDecodeBytes, Exception: " + exception);
        }
        return arrayOfByte;
    }

    public String encryptStringCompat(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return text;
        String result = null;
        try {
            // GBK bytes and the default XXTEA key are used whatever the cryptor field holds. This
            // gives a format separate from encryptString, so the two pairs cannot read each
            // other's output.
            byte[] arrayOfByte = encryptBytes(text.getBytes("gbk"), null);
            if (arrayOfByte != null)
                result = Base64.encodeToString(arrayOfByte, 0);
        } catch (Exception exception) {
            Logger2.warn("CryptorUtil", "[shark_w]getEncodeStringCompat, Exception: ", exception);
        }
        Logger2.info("CryptorUtil", "getEncodeStringCompat, ret: " + result);
        return result;
    }

    public String decryptStringCompat(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return text;
        String result = null;
        try {
            // Decoding mirrors encryptStringCompat: Base64, then XXTEA with the default key, then
            // GBK.
            byte[] arrayOfByte = decryptBytes(Base64.decode(text, 0), null);
            if (arrayOfByte != null)
                result = new String(arrayOfByte, "gbk");
        } catch (Exception exception) {
            Logger2.warn("CryptorUtil", "[shark_w]getDecodeStringCompat, Exception: " + exception);
        }
        Logger2.info("CryptorUtil", "getDecodeStringCompat, ret: " + (result == null ? null : "***"));
        return result;
    }
}
