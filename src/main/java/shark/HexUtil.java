/*
 * Converts between byte arrays and uppercase hexadecimal text and between strings and UTF-8 bytes.
 * It also supplies small null-handling helpers for logging. Null or empty input generally yields
 * null instead of an exception.
 */
package shark;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class HexUtil {
    public static byte hexCharToValue(char c) {
        // The value is the position in the uppercase digit table, so 'A' gives 10; any character
        // not in the table gives -1.
        return (byte) ("0123456789ABCDEF".indexOf(c));
    }

    public static byte[] hexToBytes(String hexString) {
        byte[] ret;

        if (TextUtils.isEmpty(hexString)) {
            return null;
        }

        // Integer division drops a trailing odd character, so "ABC" yields one byte.
        ret = new byte[hexString.length() / 2];
        // Uppercasing lets lowercase input match the uppercase-only table.
        char[] chars = hexString.toUpperCase().toCharArray();
        for (int i = 0; i < ret.length; ++i) {
            // The high nibble comes from the even index and the low nibble from the odd index;
            // "1f" becomes "1F", which gives (1<<4)|15 = 0x1F.
            ret[i] = (byte) (((hexCharToValue(chars[i * 2])) << 4) | hexCharToValue(chars[i * 2 + 1]));
        }
        return ret;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuffer result = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns negative bytes into 0-255, so -1 prints as "ff" instead of a
            // sign-extended value.
            String byteString = Integer.toHexString(bytes[i] & 0xFF);
            // Single-digit values are left-padded, so 0x0A produces "0A" and every byte takes
            // exactly two characters.
            if (byteString.length() < 2) {
                result.append(0);
            }
            result.append(byteString.toUpperCase());
        }
        return result.toString();
    }

    public static String bytesToUtf8String(byte[] bytes) throws UnsupportedEncodingException {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, "utf-8");
    }

    public static byte[] stringToUtf8Bytes (String value) throws UnsupportedEncodingException {
        if (value == null) {
            return null;
        }
        return value.getBytes("utf-8");
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String describeLength(byte[] bytes) {
        return bytes == null ? "null" : bytes.length + "";
    }
}
