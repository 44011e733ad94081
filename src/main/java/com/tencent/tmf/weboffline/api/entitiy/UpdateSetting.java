package com.tencent.tmf.weboffline.api.entitiy;

/**
 * Options for one package check. Only isDownload starts as true; ignoreFreqLimit,
 * downloadOnlyInWiFi and fromPush start as false.
 */
public class UpdateSetting {
    /**
     * Download the packages the check finds.
     */
    public boolean isDownload = true;
    public boolean ignoreFreqLimit;
    public boolean downloadOnlyInWiFi;
    public boolean fromPush;

    @Override
    public String toString() {
        return "UpdateSetting{isDownload=" + isDownload + ", ignoreFreqLimit=" + ignoreFreqLimit
                + ", downloadOnlyInWiFi=" + downloadOnlyInWiFi + ", fromPush=" + fromPush + "}";
    }
}
