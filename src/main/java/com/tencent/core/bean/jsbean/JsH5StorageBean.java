/*
 * Holds a storage key, a value and an index, the index kept as a string.
 */
package com.tencent.core.bean.jsbean;

public class JsH5StorageBean{
    public String value;
    public String key;
    public String index;
}
