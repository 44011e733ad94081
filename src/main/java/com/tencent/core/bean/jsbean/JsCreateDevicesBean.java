/*
 * Result listing devices by name and ID; the list starts empty rather than null.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;
import java.util.List;

public class JsCreateDevicesBean {

    public List<DeviceData> devices = new ArrayList<>();

    public static class DeviceData {
        public String name;
        public String deviceId;
    }
}
