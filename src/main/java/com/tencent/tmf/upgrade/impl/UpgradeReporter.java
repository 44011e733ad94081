/*
 * Copies the tracking ids of UpgradeChecker's current offer into a report record and passes it,
 * with the stage, to the reporter that UpgradeCenter holds. If no offer has been confirmed or no
 * reporter is set, the stage is dropped without notice.
 */
package com.tencent.tmf.upgrade.impl;

import com.tencent.tmf.upgrade.api.IUpgradeReporter;
import com.tencent.tmf.upgrade.api.IUpgradeRequester.RawUpgradeInfo;
import com.tencent.tmf.upgrade.api.UpgradeCenter;

/**
 * Reports a stage of the current upgrade through the reporter chosen by UpgradeService.init.
 */
public class UpgradeReporter {
    private static final UpgradeReporter instance = new UpgradeReporter();

    public static UpgradeReporter getInstance() {
        return instance;
    }

    public void report(int stage) {
        // current is read at report time, so each stage is tied to the most recently confirmed
        // offer.
        RawUpgradeInfo raw = UpgradeChecker.getInstance().getCurrent();
        IUpgradeReporter reporter = UpgradeCenter.getUpgradeReporter();
        if (raw == null || reporter == null) {
            return;
        }
        IUpgradeReporter.UpgradeReportInfo info = new IUpgradeReporter.UpgradeReportInfo();
        info.taskId = raw.taskId;
        info.taskSeqNo = raw.taskSeqNo;
        info.cmdId = raw.cmdId;
        info.conchSeqNo = raw.conchSeqNo;
        info.pushId = raw.pushId;
        info.traceId = raw.traceId;
        reporter.reportUpgradeStage(info, stage);
    }
}
