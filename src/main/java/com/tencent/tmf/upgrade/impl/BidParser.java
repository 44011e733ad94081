package com.tencent.tmf.upgrade.impl;

/**
 * The app's current build number, against which offered upgrades are compared.
 */
public class BidParser {
    /**
     * 0 until setBuildNo is called, so before that any offered build above 0 counts as newer.
     */
    private static int buildNo;

    public static void setBuildNo(int no) {
        buildNo = no;
    }

    public static int getBuildNo() {
        return buildNo;
    }
}
