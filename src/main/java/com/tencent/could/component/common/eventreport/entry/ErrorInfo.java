/*
 * Collects the fields of one error report through setters that store each value unchanged. No
 * getters exist, so the class only carries data to serialisation. deviceInfo is a String, so
 * device details arrive as text and not as a DeviceInfoEntry object.
 */
package com.tencent.could.component.common.eventreport.entry;

/**
 * One error report, sent as JSON.
 */
public class ErrorInfo {
    private String action;
    private String stack;
    private String token;
    private String deviceInfo;
    private String business;
    private String version;
    private String origin;

    public void setAction(String action) {
        this.action = action;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
