// Stand-in for the hot-patch library's runtime exception, written from its callers (hotpatch).
package com.tencent.tinker.loader;

public class TinkerRuntimeException extends RuntimeException {
    public TinkerRuntimeException(String message) {
        super(message);
    }
}
