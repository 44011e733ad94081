package com.tencent.tmf.shark.api;

/**
 * Channel result codes are sums: a layer in tens of millions (e.g. -40000000 TCP, -42000000 HTTP),
 * a network code in ten-thousands (e.g. -220000 no network) and a normal code below 10000.
 */
public class ESharkCode {
    public static int filterNetworkCode(int code) {
        // Example: -42220005 gives 42220005 % 1000000 = 220005, which / 10000 * 10000 = 220000, so
        // the result is -220000. Non-negative codes pass through unchanged.
        return code >= 0 ? code : -(-code % 1000000 / 10000 * 10000);
    }

    public static int filterNormalCode(int code) {
        // Example: -42220005 gives -5.
        return code >= 0 ? code : -(-code % 10000);
    }

    public static int getSharkRet(int code) {
        return code;
    }

    /**
     * False when the device has no network (-220000) or must log in to Wi-Fi first (-160000).
     */
    public static boolean isRetryMaySucc(int code) {
        // Every other code, including non-negative ones, counts as retryable.
        int net = filterNetworkCode(code);
        return net != -220000 && net != -160000;
    }

    /**
     * Refines defaultCode by the errno named in an exception's text.
     */
    public static int getNetworkErrCode(String exception, int defaultCode) {
        if (exception == null) {
            return defaultCode;
        }
        // Checked in this order, and the first name found in the text wins.
        if (exception.contains("ENETUNREACH")) {
            return -450000;
        }
        if (exception.contains("EHOSTUNREACH")) {
            return -370000;
        }
        if (exception.contains("EACCES")) {
            return -350000;
        }
        if (exception.contains("EPERM")) {
            return -360000;
        }
        return defaultCode;
    }
}
