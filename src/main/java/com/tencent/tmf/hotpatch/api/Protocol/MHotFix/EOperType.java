/*
 * Enum-like class with two operation types. Each constant's constructor stores it in the static
 * __values array at its index slot. The two convert methods scan that array by wire value or by
 * name.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import java.io.Serializable;

public final class EOperType implements Serializable
{
    // must be initialized before the instances below register themselves
    private static EOperType[] __values = new EOperType[2];

    public static final int _EInstall = 1;
    public static final EOperType EInstall = new EOperType(0,1,"EInstall");
    public static final int _EUninstall = 2;
    public static final EOperType EUninstall = new EOperType(1,2,"EUninstall");

    /**
     * Linear scan by wire value: convert(2) returns EUninstall, and a value with no match, such as
     * 3, returns null.
     */
    public static EOperType convert(int value)
    {
        for(int i = 0; i < __values.length; i++)
        {
            if(__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    /**
     * The name match is exact and case-sensitive; an unknown name or null returns null.
     */
    public static EOperType convert(String name)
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
     * index is the slot in __values, v is the wire value, and t is the name that toString and
     * convert(String) use.
     */
    private EOperType(int index, int v, String t)
    {
        this.__T = t;
        this.__value = v;
        __values[index] = this;
    }

    private int __value;
    private java.lang.String __T= new java.lang.String();
}
