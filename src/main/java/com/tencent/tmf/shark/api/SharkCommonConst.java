package com.tencent.tmf.shark.api;

/**
 * Bits of a request's flags: 8 runs its callback on the default pool, 16 on the outer callback
 * queue; bits 24 to 30 hold its priority (96 and up is high).
 */
public class SharkCommonConst {
    public static int getCallbackRunType(int flags) {
        // 24 is 8 | 16, so the result is 0, 8, 16 or 24.
        return flags & 24;
    }

    public static int getPriority(int flags) {
        // This keeps seven bits, so the result is 0 to 127; e.g. flags 0x60000000 gives 96, the
        // lowest high priority.
        return (flags >>> 24) & 127;
    }
}
