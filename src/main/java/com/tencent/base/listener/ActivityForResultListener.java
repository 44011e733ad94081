/*
 * Callback shape for passing on an activity result: request code, result code and the returned
 * intent.
 */
package com.tencent.base.listener;

import android.content.Intent;

public interface ActivityForResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
