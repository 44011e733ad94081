/*
 * Result listing devices with name, ID, local name, signal strength, service data, raw advertising
 * data and advertised UUIDs. Unlike JsCreateBluetoothDevicesBean, its lists start null and RSSI is
 * boxed.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateBtDevicesBean {
    /**
     * devices : {"name":"MI4","deviceId":"1111111111","RSSI":-95,"advertisData":[2,1,5,3,2,0,180,18,255,255,255,22,255,0,16,10,9,77,105,32,52,32,40,77,73,32,52,41,12,255,76,0,16,5,3,137,104,7,160,20,11,255,6,0,3,0,128,1,2],"localName":"MI4","serviceData":"A","advertisServiceUUIDs":["0000EEE0-0000-1000-8000-00805F9B34FB"]}
     */
    public List<DevicesBean> devices;

    public static class DevicesBean {
        /**
         * name : MI4
         * deviceId : 1111111111
         * RSSI : -95
         * advertisData : [2,1,5,3,2,0,180,18,255,255,255,22,255,0,16,10,9,77,105,32,52,32,40,77,73,32,52,41,12,255,76,0,16,5,3,137,104,7,160,20,11,255,6,0,3,0,128,1,2]
         * localName : MI4
         * serviceData : A
         * advertisServiceUUIDs : ["0000EEE0-0000-1000-8000-00805F9B34FB"]
         */
        public String name;
        public String deviceId;
        /**
         * A boxed Integer, so RSSI can be null when unset, and negative readings such as -95 fit
         * as they are.
         */
        public Integer RSSI;
        public String localName;
        public String serviceData;
        /**
         * Held as Integer rather than Byte, so element values up to 255, as in the sample, fit
         * without narrowing.
         */
        public List<Integer> advertisData;
        public List<String> advertisServiceUUIDs;
    }
}
