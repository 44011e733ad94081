package com.tencent.ocr.sdk.entity;

/**
 * The ID card request's Config switches, sent as they are; all off unless set.
 */
public class IdCardConfig {
    /**
     * Plain public fields; change the instance from OcrSDKConfig.getIdCard() before starting.
     */
    public boolean cropIdCard;
    public boolean copyWarn;
    public boolean borderCheckWarn;
    public boolean reshootWarn;
    public boolean detectPsWarn;
    public boolean tempIdWarn;
    public boolean invalidDateWarn;
    public boolean quality;
    public boolean cropPortrait;
    public boolean multiCardDetect;
    public boolean reflectWarn;
}
