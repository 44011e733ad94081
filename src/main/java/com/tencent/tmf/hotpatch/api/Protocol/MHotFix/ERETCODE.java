/*
 * Enum-like set of seven server return codes: 0 for success and -1001 to -1006 for failures. Each
 * constant's constructor stores it in the static __values array at its index slot. The two convert
 * methods scan that array by code or by name. The static array is declared first so that it exists
 * before the constants fill it.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import java.io.Serializable;

public final class ERETCODE implements Serializable {
    // must be initialized before the instances below register themselves
    private static ERETCODE[] __values = new ERETCODE[7];

    public static final int _ERET_SUCC = 0;
    public static final ERETCODE ERET_SUCC = new ERETCODE(0,0,"ERET_SUCC");
    public static final int _ERET_INVALID_GUID = -1001;
    public static final ERETCODE ERET_INVALID_GUID = new ERETCODE(1,-1001,"ERET_INVALID_GUID");
    public static final int _ERET_CHECK_TASK_FAILED = -1002;
    public static final ERETCODE ERET_CHECK_TASK_FAILED = new ERETCODE(2,-1002,"ERET_CHECK_TASK_FAILED");
    public static final int _ERET_NO_TASK = -1003;
    public static final ERETCODE ERET_NO_TASK = new ERETCODE(3,-1003,"ERET_NO_TASK");
    public static final int _ERET_PULL_TASK_FAILED = -1004;
    public static final ERETCODE ERET_PULL_TASK_FAILED = new ERETCODE(4,-1004,"ERET_PULL_TASK_FAILED");
    public static final int _ERET_PUSH_FAILED = -1005;
    public static final ERETCODE ERET_PUSH_FAILED = new ERETCODE(5,-1005,"ERET_PUSH_FAILED");
    public static final int _ERET_LOAD_TASK_FAILED = -1006;
    public static final ERETCODE ERET_LOAD_TASK_FAILED = new ERETCODE(6,-1006,"ERET_LOAD_TASK_FAILED");

    /**
     * Linear scan by code: convert(-1003) finds ERET_NO_TASK in slot 3, and an unknown code such
     * as -1007 returns null.
     */
    public static ERETCODE convert(int value) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].value() == value)
                return __values[i];
        }
        return null;
    }

    /**
     * Matches the exact constant name, such as "ERET_PUSH_FAILED"; any other string, including
     * null, returns null.
     */
    public static ERETCODE convert(String name) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].toString().equals(name))
                return __values[i];
        }
        return null;
    }

    @Override
    public String toString() {
        return this.__T;
    }

    public int value() {
        return this.__value;
    }

    /**
     * Every index from 0 to 6 must be used exactly once, or convert would hit a null slot and
     * throw.
     */
    private ERETCODE(int index, int v, String t) {
        this.__T = t;
        this.__value = v;
        __values[index] = this;
    }

    private int __value;
    private java.lang.String __T = new java.lang.String();
}
