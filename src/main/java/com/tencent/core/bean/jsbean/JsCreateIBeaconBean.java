package com.tencent.core.bean.jsbean;

public class JsCreateIBeaconBean {
    /**
     * uuid : IBeacon 的 uuid
     * major : IBeacon 的 major
     * minor : IBeacon 的 minor
     * proximity : 1表示范围非常接近，2表示范围比较接近，3表示范围相对较远
     * accuracy : 准确度
     * rssi : 信号强度
     */
    public String uuid;
    /**
     * major and minor are Strings, not numbers.
     */
    public String major;
    public String minor;
    public int proximity;
    public double accuracy;
    public int rssi;
}
