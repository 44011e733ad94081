/*
 * Pairs a callback with raw bytes, an operation type, an adapter name and a timeout string.
 */
package com.tencent.core.bean.jsbean;

public class JsNfcIsoDepBean {
    public DataBean data;
    public String callback;
    public static class DataBean {
        public byte[] data;
        public String operationType;
        public String nFCAdapterName;
        public String timeout;
    }
}
