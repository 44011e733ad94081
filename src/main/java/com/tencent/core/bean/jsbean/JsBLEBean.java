/*
 * Request shape for Bluetooth LE calls: a callback, device, service and characteristic IDs, a byte
 * list value, and pin, state, timeout and mtu held as strings; the sample's serviceDelegateId has
 * no field here.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsBLEBean {
    /**
     * data : {"deviceId":"3","serviceId":"3","characteristicId":"3","value":[1,2,3,4,5,6],"serviceDelegateId":"4","pin":"ABC","state":"","timeout":"","mtu":""}
     * callback : "123"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String deviceId;
        public String serviceId;
        public String characteristicId;
        public List<Byte> value;
        public String pin;
        public String state;
        public String timeout;
        public String mtu;
    }
}
