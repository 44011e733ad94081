package com.tencent.core.base;

/**
 * The TMF settings that TmfServiceImpl reads by field name; the backend's address and key are the
 * tmf.* settings of TmfConfig.
 */
public class TmfConfigurations {
    /**
     * TmfServiceImpl looks these up by name, so renaming a field unlinks it.
     */
    public static String TMF_APP_KEY = "";
    public static String TMF_CUSTOM_ID = "";
    public static String TMF_LIVE_KEY = "";
    public static String TMF_LIVE_LICENSE = "";
}
