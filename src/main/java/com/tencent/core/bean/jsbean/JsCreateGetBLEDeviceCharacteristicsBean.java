/*
 * Result listing characteristics by UUID and a properties string; the list starts empty, and the
 * sample's value key has no field here.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;
import java.util.List;

public class JsCreateGetBLEDeviceCharacteristicsBean {
    /**
     * characteristics : [{"uuid":"AAAA","value":"3.14","properties":"true"}]
     */
    public List<DataBean> characteristics = new ArrayList<>();
    public static class DataBean {
        /**
         * uuid : AAAA
         * value : 3.14き
         * properties : true
         */
        public String uuid;
        public String properties;
    }
}
