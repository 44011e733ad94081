/*
 * Result listing found devices by ID, name, local name, advertised service UUIDs and a short RSSI;
 * both lists start empty, not null.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;
import java.util.List;

public class JsCreateBluetoothDevicesBean {


    public List<DataBean> devices = new ArrayList<>();

    public static class DataBean {
        public String deviceId;
        public String name;
        public short RSSI;
        public String localName;
        public List<String> advertisServiceUUIDs = new ArrayList<>();
    }
}
