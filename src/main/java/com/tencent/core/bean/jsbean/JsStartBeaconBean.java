/*
 * Holds a callback string plus a list of UUID strings under data.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsStartBeaconBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public List<String> uuids;
    }
}
