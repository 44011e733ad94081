package com.tencent.ocr.sdk.common;

/**
 * Capture mode; code 0 is manual capture (shutter shown), 2 automatic detection that can switch to
 * manual capture.
 */
public enum OcrModeType {
    OCR_DETECT_MANUAL(0),
    OCR_DETECT_AUTO_MANUAL(2);

    /**
     * Codes are not consecutive; use code, not ordinal(), as getModeType does.
     */
    public final int code;

    OcrModeType(int code) {
        this.code = code;
    }
}
