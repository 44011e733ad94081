/*
 * Builder-based configuration for UpgradeCenter. builder(context) stores the application context
 * globally at once, the setters collect the build number, requester and reporter, and build
 * refuses to produce a config unless both the requester and the reporter are set. The built object
 * is read-only.
 */
package com.tencent.tmf.upgrade.api;

import android.content.Context;

import com.tencent.tmf.upgrade.utils.ContextHelper;

public class UpgradeConfig {
    /**
     * 内部类，用于生成UpgradeConfig对象
     */
    public static class Builder {
        private int buildNo;
        private IUpgradeReporter upgradeReporter;
        private IUpgradeRequester upgradeRequester;

        /**
         * Static accessors let the private UpgradeConfig constructor read the builder's private
         * fields.
         */
        public static int getBuildNo(Builder builder) {
            return builder.buildNo;
        }

        public static IUpgradeRequester getUpgradeRequester(Builder builder) {
            return builder.upgradeRequester;
        }

        public static IUpgradeReporter getUpgradeReporter(Builder builder) {
            return builder.upgradeReporter;
        }

        /**
         * Only the requester and reporter are checked; buildNo is left at 0 if setBuildNo is never
         * called.
         */
        public UpgradeConfig build() {
            // 如果两个参数缺一个，直接报错
            if (null == upgradeRequester) {
                throw new RuntimeException("Please ensure to set UpgradeRequester before you use it!");
            }
            if (null == upgradeReporter) {
                throw new RuntimeException("Please ensure to set UpgradeReporter before you use it!");
            }
            return new UpgradeConfig(this);
        }

        public Builder setBuildNo(int buildNo) {
            this.buildNo = buildNo;
            return this;
        }

        public Builder setUpgradeReporter(IUpgradeReporter upgradeReporter) {
            this.upgradeReporter = upgradeReporter;
            return this;
        }

        public Builder setUpgradeRequester(IUpgradeRequester upgradeRequester) {
            this.upgradeRequester = upgradeRequester;
            return this;
        }

        /**
         * Private, so a Builder can only come from UpgradeConfig.builder; the global context is
         * set here, before build, so it stays set even if build later throws.
         */
        private Builder(Context context) {

            ContextHelper.setAppContext(context);
        }
    }

    private int buildNo;
    private IUpgradeReporter upgradeReporter;
    private IUpgradeRequester upgradeRequester;

    /**
     * 外部应通过该方法获取Builder对象
     * @param context 用于初始化一些全局变量
     * @return 返回Builder对象，需要进一步配置
     */
    public static Builder builder(Context context) {
        // Rejecting null here keeps ContextHelper from being given a null context.
        if (null == context) {
            throw new RuntimeException("Context can not be null!");
        }

        return new Builder(context);
    }

    public int getBuildNo() {
        return buildNo;
    }

    public IUpgradeReporter getUpgradeReporter() {
        return upgradeReporter;
    }

    public IUpgradeRequester getUpgradeRequester() {
        return upgradeRequester;
    }

    private UpgradeConfig(Builder builder) {
        this.buildNo = Builder.getBuildNo(builder);
        this.upgradeRequester = Builder.getUpgradeRequester(builder);
        this.upgradeReporter = Builder.getUpgradeReporter(builder);
    }
}
