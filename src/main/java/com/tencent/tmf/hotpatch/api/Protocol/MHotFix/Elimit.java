/*
 * Enum-like pair of download network limits, with values 1 (mobile network or WiFi) and 2 (WiFi
 * only). These match the limit and silentDownloadMode fields. Each constant registers itself in
 * __values, and convert looks it up there.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import java.io.Serializable;

public final class Elimit implements Serializable
{
    // must be initialized before the instances below register themselves
    private static Elimit[] __values = new Elimit[2];

    public static final int _EL_MOBILE_NETWORK_OR_WIFI = 1;
    public static final Elimit EL_MOBILE_NETWORK_OR_WIFI = new Elimit(0,1,"EL_MOBILE_NETWORK_OR_WIFI");
    public static final int _EL_WIFI = 2;
    public static final Elimit EL_WIFI = new Elimit(1,2,"EL_WIFI");

    /**
     * Linear scan by value: convert(1) returns EL_MOBILE_NETWORK_OR_WIFI, and 0 returns null.
     */
    public static Elimit convert(int value)
    {
        for(int i = 0; i < __values.length; i++)
        {
            if(__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    /**
     * Exact, case-sensitive name match; an unknown name or null returns null.
     */
    public static Elimit convert(String name)
    {
        for(int i = 0; i < __values.length; i++)
        {
            if(__values[i].toString().equals(name))
                return __values[i];
        }
        return null;
    }

    @Override
    public String toString()
    {
        return this.__T;
    }

    public int value()
    {
        return this.__value;
    }

    /**
     * index picks the slot in __values; v is the value used on the wire and by convert(int).
     */
    private Elimit(int index, int v, String t)
    {
        this.__T = t;
        this.__value = v;
        __values[index] = this;
    }

    private int __value;
    private java.lang.String __T= new java.lang.String();
}
