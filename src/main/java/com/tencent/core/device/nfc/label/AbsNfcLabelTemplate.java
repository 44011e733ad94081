package com.tencent.core.device.nfc.label;

import android.app.Activity;
import android.nfc.tech.TagTechnology;

import com.tencent.base.util.LogUtils;

import java.io.IOException;

/**
 * The operations of a tag technology; each returns false (or 0) when the technology is missing or
 * does not offer it.
 */
public class AbsNfcLabelTemplate {

    private final TagTechnology technology;

    public AbsNfcLabelTemplate(TagTechnology technology) {
        this.technology = technology;
    }

    public boolean connect() {
        try {
            // A missing technology throws NullPointerException here, which is caught as a
            // RuntimeException and gives false.
            technology.connect();
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    public boolean close() {
        try {
            technology.close();
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    public boolean isConnected() {
        return technology != null && technology.isConnected();
    }

    /**
     * The tag's answer, null when it fails.
     */
    public byte[] transceive(byte[] data) {
        Object answer = invoke("transceive", byte[].class, data);
        // Anything but a byte array, including the null of a failure, gives null.
        return answer instanceof byte[] ? (byte[]) answer : null;
    }

    public boolean setTimeout(int timeout) {
        // setTimeout returns nothing, so a success comes back as "" and only a failure as null.
        return invoke("setTimeout", int.class, timeout) != null;
    }

    public int getMaxTransceiveLength(Activity activity) {
        // The null parameter type calls the method without arguments.
        Object length = invoke("getMaxTransceiveLength", null, null);
        return length instanceof Integer ? (Integer) length : 0;
    }

    /**
     * Calls the technology's method of that name (the technologies share these names without a
     * common interface); null when it fails, "" for a void method.
     */
    private Object invoke(String name, Class<?> parameterType, Object argument) {
        try {
            // getMethod finds public methods, inherited ones too. An exception thrown by the tag's
            // method arrives wrapped in InvocationTargetException and is caught here.
            Object result = parameterType == null ? technology.getClass().getMethod(name).invoke(technology)
                    : technology.getClass().getMethod(name, parameterType).invoke(technology, argument);
            // "" keeps a success of a void method apart from the null of a failure.
            return result == null ? "" : result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils.e(e.getMessage());
            return null;
        }
    }
}
