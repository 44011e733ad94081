/*
 * Result listing connected devices by ID and name; the list starts as an empty LinkedList, not
 * null.
 */
package com.tencent.core.bean.jsbean;

import java.util.LinkedList;
import java.util.List;

public class JsCreateConnectedBluetoothBean {


    public List<DataBean> devices = new LinkedList<>();

    public static class DataBean {
        public String deviceId;
        public String name;
    }
}
