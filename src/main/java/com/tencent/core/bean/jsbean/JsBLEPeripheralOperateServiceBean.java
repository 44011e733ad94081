/*
 * Request to act on a peripheral server's service: operationType selects the action, and the
 * server, service and characteristic IDs, the notify flag, the value and a callback ID are all
 * held as strings.
 */
package com.tencent.core.bean.jsbean;

public class JsBLEPeripheralOperateServiceBean {
    /**
     * data : {"operationType":"close","serverId":"xxx","serviceId":"0000180F-0000-1000-8000-00805F9B34FB","characteristicId":"00002A19-0000-1000-8000-00805F9B34FB","needNotify":false,"value":"ArrayBuffer","callbackId":"12345"}
     * callback : ""
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String operationType;
        public String serverId;
        public String serviceId;
        public String characteristicId;
        public String needNotify;
        public String value;
        public String callbackId;
    }
}
