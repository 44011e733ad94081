/*
 * Checked exception that carries only a message string.
 */
package com.tencent.ocr.sdk.net;

public class OcrException extends Exception {

    public OcrException(String message) {
        super(message);
    }
}
