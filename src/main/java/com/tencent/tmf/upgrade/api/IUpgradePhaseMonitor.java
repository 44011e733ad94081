/*
 * Callbacks fired at each upgrade phase: prompts shown and answered, download started and
 * finished, installation started or failed.
 */
package com.tencent.tmf.upgrade.api;

/**
 * 外部通过接口监听状态 和点击到后台
 */
public interface IUpgradePhaseMonitor {

    void onUpgradeShow();

    void onUpgradeClick(boolean isAllow);

    void onInstallShow();

    void onInstallClick(boolean isInstalled);

    void onStartDownload();

    void onDownloadResult(boolean isSuccess);

    void onStartInstall();

    void onInstallException();
}
