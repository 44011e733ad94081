package com.tencent.tmf.base.core.download.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmf.base.internal.download.ProgressCallback;
import com.tencent.tmf.base.internal.download.ProgressInfo;

/**
 * Hands progress messages (what 1, obj a ProgressInfo) to the callback on the main thread.
 */
public class ResponseSource extends Handler {

    private final ProgressCallback callback;

    public ResponseSource(ProgressCallback callback) {
        // Bound to the main looper, so onProgress runs on the main thread whichever thread sends.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 1) {
            callback.onProgress((ProgressInfo) msg.obj);
        }
    }
}
