/*
 * The stand-in backend's push desk (part of sharkserver, see SharkServer), written from the client's code
 * (com.tencent.tmf.push: ConchPush, SharkPush, PushResultReporter, TipsReporter). It sends a TMF push over
 * both of the client's protocols: a conch (6238 a notification, 6362 a pass-through message, through
 * ConchDesk) and a shark push (13405, SCTipsMsg). It takes the phase reports (cmd 23, CSReportPushResult;
 * and on 13405 the TipsResults of a shark push, acknowledgement and later phases alike) and records each as
 * a line in DATA_DIR/push-records.txt: phase 1 received, 2 shown, 3 clicked, 4 dismissed.
 *
 * A push as the start command spells it: {"title", "content", "jumpType":1 (1 the app, 2 a URL, 3 an intent
 * URI), "url":"LAUNCHER" (the jump's parameter), "extra":{...} (the app's JSON extra), "validEndTime" (conch,
 * seconds, 0 = none), "expiredTime" (shark, seconds, default an hour from now), "id" and "seqno" (shark)};
 * a pass-through: {"cmdId":6362, "message":"..."}.
 */
package sharkserver;

import Protocol.MConch.NewCommonConchArgs;
import Protocol.MMGR.CSReportPushResult;
import Protocol.MMGR.CSReportTipsResult;
import Protocol.MMGR.PhaseResult;
import Protocol.MMGR.SCReportPushResult;
import Protocol.MMGR.SCTipsMsg;
import Protocol.MMGR.TipsMsg;
import Protocol.MMGR.TipsResult;

import com.google.gson.Gson;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import shark.PendingPacket;
import shark.ReportRequest;

public class PushDesk implements SharkServer.Desk {
    public static final int CMD_REPORT = 23, CMD_TIPS = 13405, CONCH_NOTIFICATION = 6238, CONCH_MESSAGE = 6362;
    private static final Map<SharkServer, PushDesk> DESKS = new ConcurrentHashMap<>();

    /** A push as the start command spells it. */
    public static class Push {
        public int cmdId = CONCH_NOTIFICATION, jumpType = 1, validEndTime;
        public String title = "", content = "", url = "LAUNCHER", message, id;
        public Map<String, String> extra;
        public long expiredTime, seqno;
    }

    private final SharkServer server;
    private final File recordsFile;
    private final AtomicLong ids = new AtomicLong(200000);
    public final List<String> records = new CopyOnWriteArrayList<>();

    public PushDesk(SharkServer server) {
        this.server = server;
        recordsFile = new File(server.dataDir, "push-records.txt");
        server.serve(this, CMD_REPORT, CMD_TIPS);
        DESKS.put(server, this);
    }

    /** The push desk of server. */
    public static PushDesk of(SharkServer server) {
        return DESKS.get(server);
    }

    @Override
    public JceStruct answer(PendingPacket packet, ReportRequest item) throws Exception {
        if (packet.type == CMD_REPORT) {
            CSReportPushResult report = JceStructUtil.getJceStruct(packet.payload, new CSReportPushResult(), false);
            for (PhaseResult r : report.resultList == null ? new ArrayList<PhaseResult>() : report.resultList) {
                record("phase=" + r.phase + " id=" + r.id + " seqno=" + r.seqno + " busiType=" + r.busiType + " source=" + r.source);
            }
            SCReportPushResult reply = new SCReportPushResult();
            reply.result = 0;
            return reply;
        }
        CSReportTipsResult report = JceStructUtil.getJceStruct(packet.payload, new CSReportTipsResult(), false);
        for (TipsResult r : report == null || report.tipsResultList == null ? new ArrayList<TipsResult>() : report.tipsResultList) {
            record("phase=" + r.phase + " id=" + r.id + " seqno=" + r.seqno + " result=" + r.result + " source=" + r.source + " pushId=" + r.pushId);
        }
        return null;
    }

    /** Sends a conch push (6238 or 6362) on the live sessions; returns its taskId, which its reports name. */
    public long pushConch(Push push) throws Exception {
        NewCommonConchArgs args = new NewCommonConchArgs();
        if (push.cmdId == CONCH_MESSAGE) {
            args.newParam = new ArrayList<>(Arrays.asList(push.message == null ? "" : push.message));
        } else {
            String jump = "{\"type\":" + push.jumpType + ",\"url\":" + new Gson().toJson(push.url) + "}";
            args.newParam = new ArrayList<>(Arrays.asList(push.title, push.content, jump, push.extra == null ? "" : new Gson().toJson(push.extra)));
        }
        long taskId = ConchDesk.of(server).push(push.cmdId, args, push.validEndTime);
        record("conch push cmdId=" + push.cmdId + " taskId=" + taskId);
        return taskId;
    }

    /** Sends a shark push (13405) of one TipsMsg on the live sessions; returns its pushId. */
    public long pushShark(Push push) throws IOException {
        TipsMsg msg = new TipsMsg();
        msg.id = push.id != null ? push.id : "" + ids.incrementAndGet();
        msg.seqno = push.seqno;
        msg.title = push.title;
        msg.content = push.content;
        msg.jumpType = push.jumpType;
        msg.url = push.url;
        msg.keyValueMap = push.extra;
        msg.cmd = CMD_TIPS;
        msg.expiredTime = push.expiredTime != 0 ? push.expiredTime : System.currentTimeMillis() / 1000 + 3600;
        SCTipsMsg tips = new SCTipsMsg();
        tips.msgList = new ArrayList<>(Arrays.asList(msg));
        long pushId = server.push(CMD_TIPS, tips);
        record("shark push id=" + msg.id + " pushId=" + pushId);
        return pushId;
    }

    private void record(String line) {
        records.add(line);
        try {
            SharkServer.append(recordsFile, line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
