/*
 * Delivers notification progress reports (TipsResult records) through shark and keeps them in
 * PushTokenStore while the network is down. enqueueReport and reportNCEvent build a record on the
 * caller's thread and post it to a handler on a dedicated HandlerThread, so all sending, storing
 * and flushing run one message at a time on that thread. When a record arrives and the network is
 * available, it is sent at once and a flush of stored records is scheduled one second later.
 * Otherwise it is serialized to JCE bytes and stored as a string. A flush sends every stored
 * record and then clears the store.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.CSReportTipsResult;
import Protocol.MMGR.TipsResult;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.api.ICustomNCReporter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.util.JceUtils;
import com.tencent.tmf.push.impl.util.NetworkUtils;
import com.tencent.tmf.shark.api.IShark;

import java.util.ArrayList;
import java.util.Set;

public class TipsReporter implements ICustomNCReporter {
    private static Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");
    /**
     * Bound to the looper of the thread started in the constructor; every report passes through
     * it.
     */
    private Handler handler;

    private TipsReporter() {
        HandlerThread thread = new HandlerThread("TMF_PUSH_REPORTER");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_REPORT: {
                        logger.info("handle MSG_START_REPORT");
                        // Other payloads are dropped; the return ends handling of this message.
                        if (!(msg.obj instanceof TipsResult)) {
                            return;
                        }
                        // 尝试发送tips
                        final TipsResult tipsResult = (TipsResult) msg.obj;
                        // With the network up, sending now is also a chance to drain records
                        // stored while offline; the one-second delay queues that flush behind this
                        // message.
                        if (NetworkUtils.isNetworkAvailable()) {
                            sendTipsResult(TipsReporter.this, PushGlobals.shark, tipsResult);
                            // 延时1000ms去查询当前记录中是否有需要上报的
                            handler.sendEmptyMessageDelayed(MSG_REPORT_RECORDS, 1000);
                            return;
                        }
                        // 添加到记录中
                        byte[] data = JceUtils.toBytes(tipsResult);
                        // A null serialization result leaves nothing to store, so the record is
                        // dropped.
                        if (data == null) {
                            return;
                        }
                        try {
                            // ISO-8859-1 maps each byte value 0–255 to exactly one character and
                            // back, so the bytes survive storage as a string unchanged; the flush
                            // decodes with the same charset.
                            String str = new String(data, "ISO-8859-1");
                            PushTokenStore.getInstance().addRecord(str);
                            // 再从存储中读取，恢复对象以打印日志
                            Set<String> reportRecords = PushTokenStore.getInstance().getRecords();
                            // The stored records are read back only to log their decoded contents;
                            // this loop sends nothing.
                            if (reportRecords == null) {
                                return;
                            }
                            logger.info("after addReportRecord, reportRecords.size=" + reportRecords.size());
                            for (String record : reportRecords) {
                                byte[] sharkMsgBodyData = record.getBytes("ISO-8859-1");
                                TipsResult actualRecord = new TipsResult();
                                actualRecord = JceUtils.parseJceStruct(sharkMsgBodyData, actualRecord, false);
                                logTipsResultDetail("after addReportRecord", actualRecord);
                            }
                        } catch (Throwable e) {
                            logger.error("string byte[] transfer exception: " + e, e);
                        }
                        break;
                    }
                    case MSG_REPORT_RECORDS: {
                        logger.info("handle MSG_REPORT_RECORDS");
                        // Without network the records stay stored until a later flush.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            return;
                        }
                        // 一口气上报所有库里的记录，然后删除
                        final Set<String> reportRecords = PushTokenStore.getInstance().getRecords();
                        // A null or empty store means there is nothing to send.
                        if (reportRecords == null || reportRecords.size() <= 0) {
                            logger.info("no push records left need to report.");
                            return;
                        }
                        logger.info("reportRecords.size=" + reportRecords.size());
                        try {
                            for (String record : reportRecords) {
                                byte[] data = record.getBytes("ISO-8859-1");
                                TipsResult actualRecord = new TipsResult();
                                actualRecord = JceUtils.parseJceStruct(data, actualRecord, false);
                                sendTipsResult(TipsReporter.this, PushGlobals.shark, actualRecord);
                            }
                            // The store is cleared only after every record is sent; if parsing or
                            // sending throws, this line is skipped and all records, including any
                            // already sent, remain stored.
                            PushTokenStore.getInstance().saveRecords(null);
                        } catch (Throwable e) {
                            logger.error("string byte[] transfer exception: " + e, e);
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Returns the holder's instance; the first call starts the reporter thread.
     */
    public static TipsReporter getInstance() {
        return Holder.getInstance();
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * 添加一个消息的进度到消息队列
     *
     * @param tmfPushMessage
     * @param event          进度
     * @param result         成功与否的一个枚举
     */
    public void enqueueReport(TMFPushMessage tmfPushMessage, int event, int result) {
        // Builds the record on the caller's thread, stamps the current time and copies the
        // message's ids, source, data, push id and cmd; the send happens later on the handler
        // thread.
        if (tmfPushMessage == null) {
            return;
        }
        logger.info("reportNCEvent pushId=" + tmfPushMessage.getPushId() + ",event=" + event + ",source=" + tmfPushMessage.getSource());
        TipsResult tipsResult = new TipsResult();
        tipsResult.id = tmfPushMessage.getTid();
        tipsResult.seqno = tmfPushMessage.getSno();
        tipsResult.bid = tmfPushMessage.getBid();
        tipsResult.phase = event;
        tipsResult.time = System.currentTimeMillis();
        tipsResult.result = result;
        tipsResult.source = tmfPushMessage.getSource();
        tipsResult.data = tmfPushMessage.getData();
        tipsResult.pushId = tmfPushMessage.getPushId();
        tipsResult.cmd = tmfPushMessage.getCmd();
        Message msg = handler.obtainMessage();
        msg.what = MSG_START_REPORT;
        msg.obj = tipsResult;
        handler.sendMessage(msg);
    }

    /**
     * 上报任务阶段信息
     * 需要转jce
     *
     * @param reporter
     * @param shark
     * @param tipsResult
     */
    public static void sendTipsResult(TipsReporter reporter, IShark shark, TipsResult tipsResult) {
        // Static entry point that forwards to the given reporter's private reportTipsResult.
        reporter.reportTipsResult(shark, tipsResult);
    }

    private void reportTipsResult(IShark shark, TipsResult tipsResult) {
        if (shark == null || tipsResult == null) {
            logger.error("reportTipsResult but shark service or csReportTipsResult is null");
            return;
        }
        logTipsResultDetail("reportTipsResult", tipsResult);
        ArrayList<TipsResult> phaseResultList = new ArrayList<>();
        // 来源大于1且为阶段3时补发一个阶段1上报
        if (tipsResult.source > 1 && tipsResult.phase == 3) {
            // Only records with source above 1 get this extra phase-1 copy ahead of a phase-3
            // record; the copy reuses the original's time and result, so both entries share one
            // timestamp.
            TipsResult phaseResultReceive = new TipsResult();
            phaseResultReceive.id = tipsResult.id;
            phaseResultReceive.seqno = tipsResult.seqno;
            phaseResultReceive.bid = tipsResult.bid;
            phaseResultReceive.phase = 1;
            phaseResultReceive.time = tipsResult.time;
            phaseResultReceive.result = tipsResult.result;
            phaseResultReceive.source = tipsResult.source;
            phaseResultReceive.data = tipsResult.data;
            phaseResultReceive.pushId = tipsResult.pushId;
            phaseResultReceive.cmd = tipsResult.cmd;
            phaseResultList.add(phaseResultReceive);
        }
        phaseResultList.add(tipsResult);
        CSReportTipsResult csReportTipsResult = new CSReportTipsResult();
        csReportTipsResult.tipsResultList = phaseResultList;
        // The whole list goes as one request, sent with the fixed request-number and flag
        // constants and the record's push id.
        shark.sendSharkPushResult(SHARK_REQSEQNO_REPORT_TIPS_RESULT, tipsResult.pushId, FLAG_ASYNC_REPORT, csReportTipsResult);
    }


    /**
     * Logs every field except data.
     */
    private void logTipsResultDetail(String logTag, TipsResult tipsResult) {
        if (tipsResult == null) {
            logger.error(logTag + ",print null tipsResult!");
            return;
        }
        logger.info(logTag + ",id=" + tipsResult.id +
                ",seqno=" + tipsResult.seqno +
                ",bid=" + tipsResult.bid +
                ",phase=" + tipsResult.phase +
                ",time=" + tipsResult.time +
                ",source=" + tipsResult.source +
                ",result=" + tipsResult.result +
                ",pushId=" + tipsResult.pushId +
                ",cmd=" + tipsResult.cmd);
    }

    @Override
    public void reportNCEvent(TMFPushMessage tmfPushMessage, int event) {
        // Notification events are always reported with result 1.
        enqueueReport(tmfPushMessage, event, 1);
    }

    public static class Holder {
        private static TipsReporter instance = new TipsReporter();

        public static TipsReporter getInstance() {
            return instance;
        }
    }

    /**
     * Handler message codes: start a new report, or flush the stored records.
     */
    private static final int MSG_START_REPORT = 1;
    private static final int MSG_REPORT_RECORDS = 2;
    private final static int SHARK_REQSEQNO_REPORT_TIPS_RESULT = Integer.MAX_VALUE - 1; // 上报任务阶段信息
    private final static int FLAG_ASYNC_REPORT = 13405;
}
