/*
 * Receives the network result of an event report: a success payload is read as an HttpEventResult,
 * and a failure as an error message.
 */
package com.tencent.could.component.common.eventreport.utils;

import com.tencent.could.component.common.eventreport.entry.HttpEventResult;
import com.tencent.could.component.common.net.NetCallback;

public final class EventReportCallback implements NetCallback {

    @Override
    public void onSuccess(Object data) {
        // Throws ClassCastException if the payload is any other type.
        HttpEventResult eventResult = (HttpEventResult) data;
    }

    @Override
    public void onError(String error) {
        String debugMsg = "report error info fail! " + error;
    }
}
