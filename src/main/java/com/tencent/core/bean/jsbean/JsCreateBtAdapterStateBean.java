/*
 * Adapter state result: two booleans, one for availability and one for whether discovery is
 * running.
 */
package com.tencent.core.bean.jsbean;

public class JsCreateBtAdapterStateBean {
    /**
     * available : 蓝牙适配器是否可用
     */
    public boolean available;
    /**
     * discovering : 蓝牙适配器是否处于搜索状态
     */
    public boolean discovering;

}
