/*
 * Each callback maps to one stage constant and passes it to UpgradeReporter. UpgradeReporter looks
 * up the offer that UpgradeChecker currently holds, so events that arrive before any offer is
 * confirmed, or while no reporter is set, are dropped there. The callbacks that take a boolean
 * choose between a pair of stages.
 */
package com.tencent.tmf.upgrade.impl;

import com.tencent.tmf.upgrade.api.IUpgradePhaseMonitor;
import com.tencent.tmf.upgrade.api.IUpgradeReporter;

/**
 * Turns the app's upgrade UI events into stage reports of the current upgrade.
 */
public class PhaseMonitor implements IUpgradePhaseMonitor {
    /**
     * A single shared instance. The monitor keeps no state of its own, so sharing it has no side
     * effects.
     */
    private static final PhaseMonitor instance = new PhaseMonitor();

    public static PhaseMonitor getInstance() {
        return instance;
    }

    private static void report(int stage) {
        UpgradeReporter.getInstance().report(stage);
    }

    @Override
    public void onUpgradeShow() {
        report(IUpgradeReporter.STAGE_SHOW_UPGRADE);
    }

    @Override
    public void onUpgradeClick(boolean isAllow) {
        // For example, onUpgradeClick(false) reports STAGE_CANCEL_UPGRADE and onUpgradeClick(true)
        // reports STAGE_CONFIRM_UPGRADE.
        report(isAllow ? IUpgradeReporter.STAGE_CONFIRM_UPGRADE : IUpgradeReporter.STAGE_CANCEL_UPGRADE);
    }

    @Override
    public void onInstallShow() {
        report(IUpgradeReporter.STAGE_SHOW_INSTALL);
    }

    @Override
    public void onInstallClick(boolean isInstalled) {
        report(isInstalled ? IUpgradeReporter.STAGE_CONFIRM_INSTALL : IUpgradeReporter.STAGE_CANCEL_INSTALL);
    }

    @Override
    public void onStartDownload() {
        report(IUpgradeReporter.STAGE_START_DOWNLOAD);
    }

    @Override
    public void onDownloadResult(boolean isSuccess) {
        report(isSuccess ? IUpgradeReporter.STAGE_DOWNLOAD_SUCCESS : IUpgradeReporter.STAGE_DOWNLOAD_FAIL);
    }

    @Override
    public void onStartInstall() {
        report(IUpgradeReporter.STAGE_START_INSTALL);
    }

    @Override
    public void onInstallException() {
        report(IUpgradeReporter.STAGE_INSTALL_EXCEPTION);
    }
}
