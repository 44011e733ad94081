/*
 * Pairs a callback with a payload listing service strings in an ArrayList.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsGetConnectedBluetoothBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        public ArrayList<String> services;
    }
}
