/*
 * Static access point for the upgrade module: init copies the requester, reporter and build number
 * out of a built UpgradeConfig, while the checker and phase monitor come from their own singletons
 * and need no init.
 */
package com.tencent.tmf.upgrade.api;

import com.tencent.tmf.upgrade.impl.BidParser;
import com.tencent.tmf.upgrade.impl.PhaseMonitor;
import com.tencent.tmf.upgrade.impl.UpgradeChecker;

public class UpgradeCenter {
    /**
     * Both stay null until init runs; the getters return whatever init last stored.
     */
    private static IUpgradeRequester upgradeRequester;
    private static IUpgradeReporter upgradeReporter;

    public static IUpgradeChecker getUpgradeChecker() {
        return UpgradeChecker.getInstance();
    }

    public static IUpgradeReporter getUpgradeReporter() {
        return upgradeReporter;
    }

    public static IUpgradePhaseMonitor getUpgradePhaseMonitor() {
        return PhaseMonitor.getInstance();
    }

    public static IUpgradeRequester getUpgradeRequester() {
        return upgradeRequester;
    }

    public static void init(UpgradeConfig config) {
        upgradeRequester = config.getUpgradeRequester();
        upgradeReporter = config.getUpgradeReporter();
        BidParser.setBuildNo(config.getBuildNo());
    }
}
