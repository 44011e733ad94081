/*
 * Builds recognition settings in final fields. newBuilder takes the account values, the builder's
 * setters choose the card type and capture mode, and build copies them into a new config. The type
 * getters read through the chosen OcrType, so one choice gives the type name, card number and
 * action together.
 */
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.IdCardConfig;

/**
 * The recognition settings: the cloud account (secret id and key, optional temporary token), the
 * card type and capture mode. The recognition service's address comes from the system property
 * "ocr.resultApiUrl" (runs and tests point it at this machine); without it the request fails.
 */
public class OcrSDKConfig {
    private final String secretId;
    private final String secretKey;
    private final String tempToken;
    private final OcrType ocrType;
    private final OcrModeType modeType;
    /**
     * The builder does not set the card option objects; each config makes its own, and callers
     * change them through the getters after build.
     */
    private final IdCardConfig idCard = new IdCardConfig();
    private final MlIdCard mlIdCard = new MlIdCard();
    private final BusinessCard businessCard = new BusinessCard();

    private OcrSDKConfig(Builder builder) {
        secretId = builder.secretId;
        secretKey = builder.secretKey;
        tempToken = builder.tempToken;
        ocrType = builder.ocrType;
        modeType = builder.modeType;
    }

    public static Builder newBuilder(String secretId, String secretKey, String tempToken) {
        return new Builder(secretId, secretKey, tempToken);
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getTempToken() {
        return tempToken;
    }

    public String getOcrType() {
        return ocrType.typeName;
    }

    public int getCardType() {
        return ocrType.cardType;
    }

    public String getAction() {
        return ocrType.action;
    }

    public int getModeType() {
        return modeType.code;
    }

    /**
     * Fixed at 20000 ms, which is 20 seconds, for every config.
     */
    public long getAutoTimeoutMs() {
        return 20000;
    }

    public String getResultApiUrl() {
        // Read on every call, so setting the property after build still takes effect; the result
        // is null while it is unset.
        return System.getProperty("ocr.resultApiUrl");
    }

    public IdCardConfig getIdCard() {
        return idCard;
    }

    public MlIdCard getMlIdCard() {
        return mlIdCard;
    }

    public BusinessCard getBusinessCard() {
        return businessCard;
    }

    public static class MlIdCard {
        public boolean retImage;
    }

    public static class BusinessCard {
        /**
         * Starts as an empty string, not null.
         */
        public String retImageType = "";
    }

    public static class Builder {
        private final String secretId;
        private final String secretKey;
        private final String tempToken;
        /**
         * The defaults are IDCardOCR_FRONT and OCR_DETECT_AUTO_MANUAL, whose code is 2. Passing
         * null to either setter makes the matching getters throw NullPointerException.
         */
        private OcrType ocrType = OcrType.IDCardOCR_FRONT;
        private OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;

        Builder(String secretId, String secretKey, String tempToken) {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.tempToken = tempToken;
        }

        public Builder ocrType(OcrType ocrType) {
            this.ocrType = ocrType;
            return this;
        }

        public Builder setModeType(OcrModeType modeType) {
            this.modeType = modeType;
            return this;
        }

        public OcrSDKConfig build() {
            return new OcrSDKConfig(this);
        }
    }
}
