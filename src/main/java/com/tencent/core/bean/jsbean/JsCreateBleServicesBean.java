/*
 * Result listing services, each with a UUID and an isPrimary flag; the flag is a primitive
 * boolean, so when unset it reads false.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateBleServicesBean {
    /**
     * services : [{"uuid":"0000AAA0-0000-1000-8000-00805F9B34FB","isPrimary":true}]
     */
    public List<ServicesBean> services;

    public static class ServicesBean {
        /**
         * uuid : 0000AAA0-0000-1000-8000-00805F9B34FB
         * isPrimary : true
         */
        public String uuid;
        public boolean isPrimary;
    }
}
