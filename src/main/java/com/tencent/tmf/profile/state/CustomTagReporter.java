/*
 * Checks a single tag change, sends it as a TagRequest over the IShark from SharkHolder, and gives
 * the optional callback one result code. The checks run in order: empty key, missing channel, then
 * no network, so a call with no key and no network gets ERR_TagNullError. A send that fails or
 * returns anything other than a TagResponse maps to ERR_ServerError; otherwise the response's own
 * code is passed on.
 */
package com.tencent.tmf.profile.state;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.api.ISetTagCallback;
import com.tencent.tmf.profile.api.TagErrorCode;
import com.tencent.tmf.profile.cache.NetworkUtil;
import com.tencent.tmf.profile.cache.SharkHolder;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.IShark;

import java.util.HashMap;

import protocol.tag.TagResponse;

/**
 * Sends one tag at once (cmd 1200, action 1 add, 2 delete for an empty value) and reports the result: 0, a
 * TagErrorCode, or the server's code for the tag.
 */
public class CustomTagReporter {
    private static final CustomTagReporter sInstance = new CustomTagReporter();

    public static CustomTagReporter getInstance() {
        return sInstance;
    }

    public void setTag(String key, String value, final ISetTagCallback callback) {
        IShark shark = SharkHolder.getShark();
        if (TextUtils.isEmpty(key)) {
            report(callback, TagErrorCode.ERR_TagNullError);
        } else if (shark == null) {
            report(callback, TagErrorCode.ERR_ISharkNullError);
        } else if (!NetworkUtil.isNetworkAvailable()) {
            report(callback, TagErrorCode.ERR_NetworkError);
        } else {
            TagRequest request = new TagRequest();
            // A null or empty value selects action 2, and the put below stores it as "", so the
            // map never holds null.
            request.actionId = TextUtils.isEmpty(value) ? 2 : 1;
            request.tags = new HashMap<String, String>();
            request.tags.put(key, value == null ? "" : value);
            // The last argument is a 90000 ms timeout; the result arrives later through onFinish,
            // while the early failures above reach the callback before setTag returns.
            shark.sendShark(1200, request, new TagResponse(), 0, new ISharkCallBack() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    if (retCode != 0 || !(resp instanceof TagResponse)) {
                        report(callback, TagErrorCode.ERR_ServerError);
                        return;
                    }
                    TagResponse response = (TagResponse) resp;
                    // -1003 rejects tags one by one; the error of this tag is the result.
                    boolean rejected = response.retCode == -1003 && response.errors != null && !response.errors.isEmpty();
                    // Example: retCode -1003 with errors whose first errCode is 5 reports 5;
                    // retCode 0 reports 0.
                    report(callback, rejected ? response.errors.get(0).errCode : response.retCode);
                }
            }, 90000L);
        }
    }

    private void report(ISetTagCallback callback, int code) {
        if (callback != null) {
            callback.onResult(code);
        }
    }
}
