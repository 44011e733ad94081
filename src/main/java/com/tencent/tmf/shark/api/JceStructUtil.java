/*
 * Converts between JceStruct objects and bytes, with the JCE streams set to UTF-8 strings. Both
 * directions catch every exception and return null, so a null result means either null input or a
 * failed conversion.
 */
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Encodes and decodes JCE structs as UTF-8; every method returns null on failure.
 */
public class JceStructUtil {
    public static byte[] jceStructToUTF8ByteArray(JceStruct struct) {
        if (struct == null) {
            return null;
        }
        try {
            JceOutputStream os = new JceOutputStream();
            os.setServerEncoding("UTF-8");
            struct.writeTo(os);
            return os.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T extends JceStruct> T getJceStruct(byte[] data, T template, boolean isNewInit) {
        return getJceStructInner(data, template, isNewInit);
    }

    /**
     * Decodes into a new instance of the template's type; null data or template gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JceStruct> T getJceStructInner(byte[] data, T template, boolean isNewInit) {
        if (data == null || template == null) {
            return null;
        }
        try {
            // newInit supplies a fresh instance so the template itself is never filled in. When it
            // returns null, the type's no-arg constructor is tried, and a type without a usable
            // one ends in null through the catch.
            T struct = (T) template.newInit();
            if (struct == null) {
                struct = (T) template.getClass().getDeclaredConstructor().newInstance();
            }
            JceInputStream is = new JceInputStream(data);
            is.setServerEncoding("UTF-8");
            struct.readFrom(is);
            return struct;
        } catch (Exception e) {
            return null;
        }
    }
}
