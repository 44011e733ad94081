/*
 * Simplified upgrade description handed to IUpgradeChecker callbacks and listeners: download URL,
 * title, content text, version name, build number and whether the upgrade is normal or forced.
 * Fields are set one by one through setters and nothing is validated.
 */
package com.tencent.tmf.upgrade.api;

/**
 * 升级信息bean
 */
public class UpgradeInfo {
    /**
     * Values expected in type; the field itself accepts any int.
     */
    public static final int UPGRADE_TYPE_NORMAL = 1;
    public static final int UPGRADE_TYPE_FORCED = 2;

    private String apkUrl;
    private String title;
    private String content;
    private String versionName;
    private int buildNo;
    private int type;

    public String getApkUrl() {
        return apkUrl;
    }

    public int getBuildNo() {
        return buildNo;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setBuildNo(int buildNo) {
        this.buildNo = buildNo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Any type other than UPGRADE_TYPE_NORMAL prints as UPGRADE_TYPE_FORCED, so an unset type
        // of 0 shows as forced.
        return "UpgradeInfo{" + "apkUrl='" + apkUrl + '\'' + ", title='" + title + '\'' + ", content='" + content + '\'' + ", versionName='" + versionName + '\'' + ", buildNo=" + buildNo + ", type=" + (type == UPGRADE_TYPE_NORMAL ? "UPGRADE_TYPE_NORMAL" : "UPGRADE_TYPE_FORCED") + '}';
    }
}
