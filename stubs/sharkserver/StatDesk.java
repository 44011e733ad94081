/*
 * The stand-in backend's statistics and report desk (part of sharkserver, see SharkServer): the
 * statistics events (cmd 4060, ReportData of type 2007, no answer struct) go to events.txt in the
 * data folder, one event a line: its ReportItem map, index=value in index order (2 is the event type:
 * 1 session, 2 page view, 3 custom event, 4 display time, 5 custom user id, 6 error; 3 the vid, 4 the
 * guid, 10 the custom user id); anything else gets data code 1. The phase reports of the report
 * service (cmd 3411, CSReportPhaseResult, answered by SCReportPhaseResult with result 0, or -1 for
 * an empty report) go to reports.txt, one phase result a line.
 */
package sharkserver;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.base.protocol.CSReportPhaseResult;
import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.base.protocol.SCReportPhaseResult;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.statistics.protocol.ReportData;
import com.tencent.tmf.statistics.protocol.ReportItem;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import shark.PendingPacket;
import shark.ReportRequest;

public class StatDesk implements SharkServer.Desk {
    // the request type of a statistics report (SendService)
    private static final int REPORT_TYPE = 2007;
    private static final int RET_NOT_A_REPORT = 1;

    private final File events, reports;

    public StatDesk(File dataDir) {
        events = new File(dataDir, "events.txt");
        reports = new File(dataDir, "reports.txt");
    }

    @Override
    public JceStruct answer(PendingPacket packet, ReportRequest item) throws Exception {
        if (packet.type == 3411) {
            return phases(JceStructUtil.getJceStruct(packet.payload, new CSReportPhaseResult(), false));
        }
        ReportData data = JceStructUtil.getJceStruct(packet.payload, new ReportData(), false);
        if (data == null || data.resultCode != REPORT_TYPE || data.items == null || data.items.isEmpty()) {
            item.resultCode = RET_NOT_A_REPORT;
            return null;
        }
        StringBuilder lines = new StringBuilder();
        for (ReportItem event : data.items) {
            StringBuilder line = new StringBuilder();
            for (Map.Entry<Integer, String> field : new TreeMap<>(event.extras).entrySet()) {
                line.append(line.length() == 0 ? "" : " ").append(field.getKey()).append('=').append(field.getValue().replace("\n", "\\n"));
            }
            lines.append(line).append('\n');
        }
        SharkServer.append(events, lines);
        return null;
    }

    private SCReportPhaseResult phases(CSReportPhaseResult request) throws IOException {
        SCReportPhaseResult response = new SCReportPhaseResult();
        if (request == null || request.resultList == null || request.resultList.isEmpty()) {
            return response;
        }
        StringBuilder lines = new StringBuilder();
        for (PhaseResult phase : request.resultList) {
            lines.append("taskId=").append(phase.taskId).append(" cmd=").append(phase.cmd).append(" phase=").append(phase.phase)
                    .append(" result=").append(phase.result).append(" pushId=").append(phase.pushId)
                    .append(" data=").append(phase.extraData == null ? "" : Base64.getEncoder().encodeToString(phase.extraData)).append('\n');
        }
        SharkServer.append(reports, lines);
        response.result = 0;
        return response;
    }
}
