/*
 * Integer result codes for tag setting: 0 means success and every failure is negative, in two
 * ranges, -997 to -999 and -1001 to -1006.
 */
package com.tencent.tmf.profile.api;

public class TagErrorCode {
    public static final int ERR_NONE = 0;
    public static final int ERR_NetworkError = -999;
    public static final int ERR_TagNullError = -998;
    public static final int ERR_ISharkNullError = -997;
    public static final int ERR_ServerError = -1001;
    public static final int ERR_SDKInnerError = -1002;
    public static final int ERR_ReportTagNotAvai = -1004;
    public static final int ERR_ReportTagValueNotAvai = -1005;
    public static final int ERR_ReportTagValueTooLong = -1006;
}
