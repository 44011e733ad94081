package com.tencent.core.bean.jsbean;

public class JsCreateBleCharacteristicValueBean {
    /**
     * deviceId : 设备id
     * serviceId : Service的UUID
     * characteristicId : Characteristic的UUID
     * value : 特征值
     */
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    /**
     * Raw byte array, unlike the List<Byte> used by the request beans.
     */
    public byte[] value;
}
