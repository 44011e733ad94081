package com.tencent.tmf.weboffline.api.entitiy;

/**
 * A package to check or load: its bid and the version wanted (0 = the latest).
 */
public class OfflinePkg {
    private final String bid;
    private final int targetVersion;

    /**
     * Both fields are final, so a request cannot change once made. bid is not checked for null.
     */
    public OfflinePkg(String bid, int targetVersion) {
        this.bid = bid;
        this.targetVersion = targetVersion;
    }

    public String getBid() {
        return bid;
    }

    public int getTargetVersion() {
        return targetVersion;
    }

    @Override
    public String toString() {
        return "OfflinePkg{bid='" + bid + "', targetVersion=" + targetVersion + "}";
    }
}
