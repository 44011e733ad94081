/*
 * Run by LocationPermission when every location check it made has passed.
 */
package com.tencent.map.callback;

public interface OnSuccessCallback {
    void onSuccess();
}
