package com.tencent.core;

/**
 * Build settings of the core module.
 */
public final class BuildConfig {
    /**
     * True only when the module is built as the SDK for other hosts.
     */
    public static final boolean IS_SDK = false;
}
