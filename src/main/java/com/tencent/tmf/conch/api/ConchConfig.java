package com.tencent.tmf.conch.api;

import android.content.Context;

import com.tencent.tmf.shark.api.IShark;

public class ConchConfig {
    public Context mContext;
    public IShark mIShark;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final ConchConfig config = new ConchConfig();

        private Builder(Context context) {
            // Keeps the application context so the config never holds an Activity. A null context
            // leaves mContext null.
            config.mContext = context == null ? null : context.getApplicationContext();
        }

        public Builder setIShark(IShark shark) {
            config.mIShark = shark;
            return this;
        }

        public ConchConfig build() {
            // Returns the same object each time, so a later setIShark also changes configs already
            // built.
            return config;
        }
    }
}
