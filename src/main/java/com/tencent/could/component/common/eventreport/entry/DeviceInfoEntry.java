/*
 * Carries the device fields of a report through setters that store each value unchanged. There are
 * no getters, so nothing in the class reads the fields back.
 */
package com.tencent.could.component.common.eventreport.entry;

/**
 * The device part of an error report, sent as JSON.
 */
public class DeviceInfoEntry {
    /**
     * Each field stays null until its setter is called.
     */
    private String sdkVersion;
    private String deviceModel;
    private String osVersion;
    private String packageName;
    private String imei;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
