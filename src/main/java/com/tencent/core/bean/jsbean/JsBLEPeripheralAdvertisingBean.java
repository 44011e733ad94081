/*
 * Advertising request: nested data holds an advertise request with a connectable flag, a device
 * name, a service UUID list and manufacturer entries, plus a power level string.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsBLEPeripheralAdvertisingBean {
    /**
     * data : {"advertiseRequest":{"connectable":"true","deviceName":"","serviceUuids":["00001815-0000-1000-8000-00805F9B34FB"],"manufacturerData":[{"manufacturerId":"0x00E0","manufacturerSpecificData":"ABCD"}]},"powerLevel":"medium"}
     * callback : "123"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public AdvertiseRequestBean advertiseRequest;
        public String powerLevel;

        public static class AdvertiseRequestBean {
            /**
             * connectable is a String, "true" or "false" in the sample, so callers compare text
             * rather than read a boolean.
             */
            public String connectable;
            public String deviceName;
            public List<String> serviceUuids;
            public List<ManufacturerDataBean> manufacturerData;

            public static class ManufacturerDataBean {
                /**
                 * manufacturerId is kept as the given text, hex prefix included, leaving any
                 * conversion to the caller.
                 */
                public String manufacturerId;
                public String manufacturerSpecificData;
            }
        }
    }
}
