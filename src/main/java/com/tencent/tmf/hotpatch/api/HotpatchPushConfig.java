package com.tencent.tmf.hotpatch.api;

import android.content.Context;

import com.tencent.tmf.shark.api.IShark;

/**
 * Settings of the hot patch push service: context, shark channel and the caller's patch listener.
 */
public class HotpatchPushConfig {
    public Context mContext;
    public IShark mIShark;
    public HotPatchManager.HotpatchListener mHotpatchListener;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final HotpatchPushConfig config = new HotpatchPushConfig();

        Builder(Context context) {
            config.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setIShark(IShark shark) {
            config.mIShark = shark;
            return this;
        }

        public Builder setHotPatchListener(HotPatchManager.HotpatchListener listener) {
            config.mHotpatchListener = listener;
            return this;
        }

        public HotpatchPushConfig build() {
            return config;
        }
    }
}
