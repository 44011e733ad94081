/*
 * Holds the statistics SDK settings that the rest of the SDK reads after TMFStatService.init. A
 * Builder collects the caller's values, and the private constructor merges them with values
 * persisted in SettingsStore. Any stored smart-reporting flag, send strategy, period, batch size
 * or session duration takes precedence over the builder's value. The Android Context is kept in a
 * static field, so every instance shares it and each build replaces it. The setters change only
 * this in-memory object; StatManager calls them and saves the same values to SettingsStore itself,
 * so those values take effect on the next build.
 */
package com.tencent.tmf.statistics.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.statistics.impl.storage.settings.SettingsStore;

/**
 * 通过TMFStatConfig.Builder创建TMFStatConfig
 */
public class TMFStatConfig {

    /**
     * Static, so getContext works without an instance; each new TMFStatConfig overwrites it with
     * its builder's application context.
     */
    private static Context context;
    private IShark shark;
    private String appKey;
    private String channel;
    /**
     * 是否自动做生命周期相关的数据上报，默认false
     */
    private boolean autoActivityLifecycleStat = false;
    /**
     * 是否开启debug日志输出，默认false
     */
    private boolean debugEnable = false;
    /**
     * 发送策略
     */
    private int sendStrategy = TMFStatReportStrategy.ONLY_WIFI;
    /**
     * 发送数据策略 true，非wifi，3g，4g下不立即发送数据，需要根据batch或restrict_period控制
     * false 非wifi，3g，4g下，立即发送数据
     */
    private boolean smartReporting = true;
    /**
     * session间隔时间
     */
    private int sessionDuration = DEFAULT_SESSION_DURATION;
    /**
     * sendStrategy == TMFStatReportStrategy.PERIOD 时生效，每隔{@code sendPeriodMinutes}分钟发送一次数据给后台
     */
    private int sendPeriodMinutes = DEFAULT_SEND_PERIOD_MINUTES;
    /**
     * sendStrategy == TMFStatReportStrategy.BATCH 时生效，每隔{@code batch}条数据时发送一次数据给后台
     */
    private int batch = 30;
    /**
     * 是否开启ErrorTrack功能
     */
    private boolean errorTrackEnable;

    /**
     * Name of the process in which events are recorded. When the builder leaves it null or empty,
     * the constructor falls back to the package name, which is the default process name of an
     * Android app.
     */
    private String mainProcessName;

    /**
     * 是否允许上报vid
     */
    private boolean enableVid = true;

    public static final int DEFAULT_SEND_PERIOD_MINUTES = 5;

    public static final int DEFAULT_BATCH = 30;

    public static final int DEFAULT_SESSION_DURATION = 1;

    private TMFStatConfig(Builder builder) {
        // Assigns the shared static field, so the last config built decides the Context that every
        // caller of getContext sees.
        context = builder.context;
        shark = builder.shark;
        appKey = builder.appKey;
        channel = builder.channel;
        autoActivityLifecycleStat = builder.autoActivityLifecycleStat;
        this.debugEnable = builder.debugEnable;
        // The persisted value takes precedence: once StatManager.setSmartReporting has saved a
        // flag, later builds ignore the builder's setting.
        if (SettingsStore.getInstance().hasSmartReporting()) {
            this.smartReporting = SettingsStore.getInstance().isSmartReporting();
        } else {
            this.smartReporting = builder.smartReporting;
        }
        // When a strategy is stored, only the parameter matching that strategy is merged. For
        // example, a stored INSTANT leaves sendPeriodMinutes at 5 and batch at 30 from the field
        // initializers, whatever the builder held. A stored PERIOD takes the stored period, or
        // else the builder's.
        if (SettingsStore.getInstance().hasSendStrategy()) {
            this.sendStrategy = SettingsStore.getInstance().getSendStrategy();
            if (sendStrategy == TMFStatReportStrategy.PERIOD) {
                if (SettingsStore.getInstance().hasSendPeriodMinutes()) {
                    this.sendPeriodMinutes = SettingsStore.getInstance().getSendPeriodMinutes();
                } else {
                    this.sendPeriodMinutes = builder.sendPeriodMinutes;
                }
            } else if (sendStrategy == TMFStatReportStrategy.BATCH) {
                if (SettingsStore.getInstance().hasBatch()) {
                    this.batch = SettingsStore.getInstance().getBatch();
                } else {
                    this.batch = builder.batch;
                }
            }
        } else {
            // With no stored strategy, the builder's strategy, period and batch are all taken
            // together, so the builder-chosen period and batch are kept alongside the strategy.
            this.sendStrategy = builder.sendStrategy;
            this.sendPeriodMinutes = builder.sendPeriodMinutes;
            this.batch = builder.batch;
        }
        if (SettingsStore.getInstance().hasSessionDuration()) {
            this.sessionDuration = SettingsStore.getInstance().getSessionDuration();
        } else {
            this.sessionDuration = builder.sessionDuration;
        }
        this.errorTrackEnable = builder.errorTrackEnable;
        // TextUtils.isEmpty covers both null and "", so either falls back to the package name read
        // from the static context assigned at the top of this constructor.
        if (TextUtils.isEmpty(builder.mainProcessName)) {
            mainProcessName = context.getPackageName();
        } else {
            mainProcessName = builder.mainProcessName;
        }
        this.enableVid = builder.enableVid;
    }

    private TMFStatConfig() {
    }

    public int getSendStrategy() {
        return sendStrategy;
    }

    /**
     * Changes only this object; StatManager.setSendStrategy persists the value separately.
     */
    public void setSendStrategy(int sendStrategy) {
        this.sendStrategy = sendStrategy;
    }

    public boolean isSmartReporting() {
        return smartReporting;
    }

    /**
     * Unlike Builder.setSessionDuration, this does no positivity check; any int is stored.
     */
    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    /**
     * StatManager range-checks the value before calling this.
     */
    public void setSendPeriodMinutes(int sendPeriodMinutes) {
        this.sendPeriodMinutes = sendPeriodMinutes;
    }

    /**
     * No check here; StatManager passes the caller's value straight through.
     */
    public void setBatch(int batch) {
        this.batch = batch;
    }

    public void setSmartReporting(boolean smartReporting) {
        this.smartReporting = smartReporting;
    }

    public void setErrorTrackenable(boolean errorTrackEnable) {
        this.errorTrackEnable = errorTrackEnable;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    /**
     * Returns null until a TMFStatConfig has been built.
     */
    public static Context getContext() {
        return context;
    }

    public IShark getShark() {
        return shark;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAutoActivityLifecycleStat() {
        return autoActivityLifecycleStat;
    }

    public int getSendPeriodMinutes() {
        return sendPeriodMinutes;
    }

    public int getBatch() {
        return batch;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public boolean isErrorTrackenable() {
        return errorTrackEnable;
    }

    public String getMainProcessName() {
        return mainProcessName;
    }

    public boolean isEnableVid() {
        return enableVid;
    }

    /**
     * Collects settings with defaults. Unlike the config's own field defaults, debug logging and
     * error tracking start enabled here, so a built config has both on unless the setters turn
     * them off.
     */
    public static class Builder {

        private Context context;
        private IShark shark;
        private String appKey;
        private String channel;
        private boolean autoActivityLifecycleStat = false;
        private boolean debugEnable = true;
        /**
         * Left unset, this is TMFStatReportStrategy.ONLY_WIFI, the same as the config field default.
         */
        private int sendStrategy = TMFStatReportStrategy.ONLY_WIFI;
        private boolean smartReporting = true;
        private int sessionDuration = DEFAULT_SESSION_DURATION;
        private int sendPeriodMinutes = DEFAULT_SEND_PERIOD_MINUTES;
        private int batch = 30;
        private String mainProcessName;
        private boolean errorTrackEnable = true;
        private boolean enableVid = true;

        /**
         * @param context 用于初始化TMFStatConfig
         * @param shark   用于做数据上报
         */
        public Builder(Context context, IShark shark) {
            // Keeps the application context rather than the one passed in, so an Activity passed
            // here is not held in the static field; a null context throws a NullPointerException
            // here.
            this.context = context.getApplicationContext();
            this.shark = shark;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * 默认为是否自动做生命周期相关的数据上报，默认false
         */
        public Builder setAutoActivityLifecycleStat(boolean autoActivityLifecycleStat) {
            this.autoActivityLifecycleStat = autoActivityLifecycleStat;
            return this;
        }

        /**
         * 是否开启debug日志输出，默认true
         */
        public Builder setDebugEnable(boolean debugEnable) {
            this.debugEnable = debugEnable;
            return this;
        }

        /**
         * @param sendStrategy 发送数据策略
         * @see TMFStatReportStrategy#ONLY_WIFI
         * @see TMFStatReportStrategy#INSTANT
         * @see TMFStatReportStrategy#PERIOD
         * @see TMFStatReportStrategy#BATCH
         * @see TMFStatReportStrategy#NOT_SEND
         */
        public Builder setSendStrategy(int sendStrategy) {
            this.sendStrategy = sendStrategy;
            return this;
        }

        /**
         * 默认true  非wifi，3g，4g下不立即发送数据，需要根据batch或restrict_period控制 还是立即发送数据
         */
        public Builder setSmartReporting(boolean smartReporting) {
            this.smartReporting = smartReporting;
            return this;
        }

        /**
         * @param sessionDuration session间隔时间
         */
        public Builder setSessionDuration(int sessionDuration) {
            // Zero or negative values are ignored and the previous value is kept; for example,
            // setSessionDuration(0) leaves the default of 1.
            if (sessionDuration > 0) {
                this.sessionDuration = sessionDuration;
            }
            return this;
        }

        /**
         * @param sendPeriodMinutes 当{@code sendStrategy == PERIOD} 时生效，每隔{@code sendPeriodMinutes}分钟发送一次数据给后台,
         *                          最大60*24*7=10080分钟
         */
        public Builder setSendPeriodMinutes(int sendPeriodMinutes) {
            // Only values above 60*24*7 = 10080 minutes are rejected; for example, 20000 leaves
            // the default of 5, while 60 is taken.
            if (sendPeriodMinutes <= 60 * 24 * 7) {
                this.sendPeriodMinutes = sendPeriodMinutes;
            }
            return this;
        }

        /**
         * @param batch  当{@code sendStrategy == BATCH} 时生效，每隔{@code batch}条数据时发送一次数据给后台一次数据给后台
         */
        public Builder setBatch(int batch) {
            // Taken as given with no range check; it matters only when the strategy resolves to
            // BATCH.
            this.batch = batch;
            return this;
        }

        /**
         * 是否开启ErrorTrack功能 默认开启
         */
        public Builder setErrorTrackEnable(boolean errorTrackEnable) {
            this.errorTrackEnable = errorTrackEnable;
            return this;
        }

        /**
         * 设置主进程进程名
         * @param mainProcessName 进程名
         * @return Builder
         */
        public Builder setMainProcessName(String mainProcessName) {
            this.mainProcessName = mainProcessName;
            return this;
        }

        public Builder enableVid(boolean enableVid) {
            this.enableVid = enableVid;
            return this;
        }

        /**
         * Each call builds a new config and reads SettingsStore at that moment, so values saved
         * between calls change the result.
         */
        public TMFStatConfig build() {
            return new TMFStatConfig(this);
        }
    }


}
