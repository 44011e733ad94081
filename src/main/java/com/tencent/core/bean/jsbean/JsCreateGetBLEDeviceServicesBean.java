/*
 * Result listing services, each with a UUID and a primitive isPrimary flag; the list starts empty,
 * so adding to it needs no null check.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;
import java.util.List;

public class JsCreateGetBLEDeviceServicesBean {
    /**
     * services : [{"uuid":"AA11","isPrimary":"true"}]
     */
    public List<DataBean> services = new ArrayList<>();
    public static class DataBean {
        /**
         * uuid : AA11
         * isPrimary : true
         */
        public String uuid;
        public boolean isPrimary;
    }
}
