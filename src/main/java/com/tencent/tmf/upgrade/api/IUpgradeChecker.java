package com.tencent.tmf.upgrade.api;

/**
 * Checks run asynchronously; results come back through UpgradeCheckCallback, and pushed upgrades
 * reach the registered UpgradeCheckListener.
 */
public interface IUpgradeChecker {
    public interface UpgradeCheckCallback {
        /**
         * @param resultCode  NETWORK_ERROR or HAS_NEW_VERSION or NO_NEW_VERSION
         * @param upgradeInfo upgradeInfo
         */
        void onResult(int resultCode, UpgradeInfo upgradeInfo);
    }

    public interface UpgradeCheckListener {
        void onUpgrade(UpgradeInfo upgradeInfo);
    }

    /**
     * Result codes passed to UpgradeCheckCallback.onResult. They share values 1 to 3 with
     * IUpgradeResultCallback, which also has a fourth code.
     */
    int HAS_NEW_VERSION = 1;
    int NO_NEW_VERSION = 2;
    int NETWORK_ERROR = 3;

    /**
     * 本地升级配置检查
     */
    void localUpgradeCheck(UpgradeCheckCallback callback);

    /**
     * 手动触发升级请求
     */
    void manualCheckUpgrade(boolean showToast, UpgradeCheckCallback callback);


    /**
     * 注册升级协议回调
     *
     * @param listener listener
     */
    void registerUpgradeCheck(UpgradeCheckListener listener);

    /**
     * 取消升级请求
     */
    void cancelManualUpgradeChecker();
}
