/*
 * Discovery request: a callback, a service UUID list, and allowDuplicatesKey, interval and
 * powerLevel held as strings even where the sample sends a boolean or hex text.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsBtStartDiscoveryBean {

    /**
     * data : {"services":["0x1800","0x1801"],"allowDuplicatesKey":true,"powerLevel":"low","interval":"0x0009"}
     * callback : "123"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String allowDuplicatesKey;
        public String interval;
        public String powerLevel;
        public List<String> services;
    }
}
