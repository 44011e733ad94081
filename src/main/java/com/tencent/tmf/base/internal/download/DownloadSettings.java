package com.tencent.tmf.base.internal.download;

public class DownloadSettings {

    private final boolean supportResume;

    private DownloadSettings(Builder builder) {
        this.supportResume = builder.supportResume;
    }

    public boolean isSupportResume() {
        return supportResume;
    }

    public static class Builder {
        /**
         * Resume is on unless turned off. With it off, TaskManager deletes the temp file before
         * each download.
         */
        private boolean supportResume = true;

        public Builder setSupportResume(boolean supportResume) {
            this.supportResume = supportResume;
            return this;
        }

        public DownloadSettings build() {
            return new DownloadSettings(this);
        }
    }
}
