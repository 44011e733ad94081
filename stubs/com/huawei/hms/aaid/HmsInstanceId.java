// Stand-in for the Huawei push SDK (com.huawei.hms), written from its callers in this repo.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/** No HMS service runs here: asking for a token fails. */
public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        // Always throws, unlike HMS.
        throw new ApiException("HMS is not available");
    }
}
