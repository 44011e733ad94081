package com.tencent.tmf.hotpatch.impl.utils;

import com.tencent.tmf.base.api.utils.DateUtils;

public class DateUtil {

    /**
     * A time in milliseconds since the epoch, as local date and time.
     */
    public static String getMillsSpanString(long millis) {
        return DateUtils.formatYYMMDDHHMMSS(millis);
    }
}
