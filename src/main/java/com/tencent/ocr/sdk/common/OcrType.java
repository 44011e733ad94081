package com.tencent.ocr.sdk.common;

/**
 * A card to recognise: its type name as the fragments and the request build read it, its side
 * (0 front, 1 back) and the cloud API action that recognises it.
 */
public enum OcrType {
    /**
     * Front and back share typeName and action and differ only in cardType; compare the constants,
     * not typeName, to tell them apart.
     */
    IDCardOCR_FRONT("id_card", 0, "IDCardOCR"),
    IDCardOCR_BACK("id_card", 1, "IDCardOCR"),
    BankCardOCR("bank_card", 0, "BankCardOCR"),
    DriverLicenseOCR_BACK("driver_license", 1, "DriverLicenseOCR");

    public final String typeName;
    public final int cardType;
    public final String action;

    OcrType(String typeName, int cardType, String action) {
        this.typeName = typeName;
        this.cardType = cardType;
        this.action = action;
    }
}
