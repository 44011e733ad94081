/*
 * Sends offline-package report events to ReportService, but only when the configured protocol type
 * is 2 and a SharkExtra is present. The two public helpers log the event and delegate to
 * reportEvent with a fixed phase: 7 for download results and 2 for receipt.
 */
package app.offline;

import Protocol.OfflinePackage.BidList;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.report.ReportService;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.weboffline.api.OfflineManager;

import java.util.ArrayList;

public class ReportHelper {
    public static Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "Report");

    public static void reportEvent(long taskId, long pushId, int phase, int result, String bid, SharkExtra sharkExtra) {
        if (OfflineManager.sConfig.getProtocalType() == 2 && sharkExtra != null) {
            // The single bid is wrapped in a one-element BidList and serialized as the report
            // bytes; 15016 is the same command id that SharkPushReceiver registers for.
            BidList bidList = new BidList();
            bidList.bidList = new ArrayList<>();
            bidList.bidList.add(bid);
            ReportService.getInstance().report(taskId, 15016, phase, result, bidList.toByteArray(), pushId, sharkExtra);
        }
    }

    public static void reportDownloaded(ReportEvent reportEvent) {
        // Checking the same condition here keeps the info log from being written for events that
        // reportEvent would drop.
        if (OfflineManager.sConfig.getProtocalType() == 2 && reportEvent.extra != null) {
            logger.info("report Download {}", reportEvent.toString());
            reportEvent(reportEvent.taskId, reportEvent.pushId, 7, reportEvent.result, reportEvent.bid, reportEvent.extra);
        }
    }

    public static void reportReceived(ReportEvent reportEvent) {
        if (OfflineManager.sConfig.getProtocalType() == 2 && reportEvent.extra != null) {
            logger.info("report Recv {}", reportEvent.toString());
            reportEvent(reportEvent.taskId, reportEvent.pushId, 2, reportEvent.result, reportEvent.bid, reportEvent.extra);
        }
    }
}
