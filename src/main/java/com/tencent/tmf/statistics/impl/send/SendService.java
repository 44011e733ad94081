/*
 * Drains events from EventManager and uploads them in batches of at most 50 through the IShark
 * channel configured on StatManager. A request posts message 1 to a private background
 * HandlerThread. prepareSend then moves newly queued events and stored row ids into this object's
 * own lists, and sendBatch turns the first 50 into ReportItems and hands them to sendEvents. On
 * success, cleanupSent drops the sent entries from the lists and the database and posts message 2
 * to send the next batch; on failure, retryOrFinish resends or gives up. The sending and
 * needReport flags, guarded by the SendService class lock, stop a request that arrives mid-upload
 * from starting a second pipeline and make it run once the lists are empty.
 */
package com.tencent.tmf.statistics.impl.send;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.event.Et;
import com.tencent.tmf.statistics.impl.event.EtAppDisplay;
import com.tencent.tmf.statistics.impl.event.EtCustom;
import com.tencent.tmf.statistics.impl.event.EtCustomUserId;
import com.tencent.tmf.statistics.impl.event.EtError;
import com.tencent.tmf.statistics.impl.event.EtPageView;
import com.tencent.tmf.statistics.impl.event.EtSession;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;
import com.tencent.tmf.statistics.impl.storage.db.impl.bean.EventBean;
import com.tencent.tmf.statistics.impl.util.AesCipher;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;
import com.tencent.tmf.statistics.impl.xlog.util.json.JsonCodec;
import com.tencent.tmf.statistics.protocol.ReportData;
import com.tencent.tmf.statistics.protocol.ReportItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SendService {

    /**
     * Cap on events per upload, shared between in-memory events and stored rows.
     */
    private final int MAX_COUNT = 50;
    
    /**
     * Events taken from EventManager but not yet confirmed as sent; entries leave this list only
     * in cleanupSent.
     */
    private List<Et> pendingEvents;
    /**
     * Stored row ids taken from EventManager and not yet confirmed as sent; also pruned only in
     * cleanupSent.
     */
    private List<Long> localIds;
    
    /** 发送中又有新的上报请求时标记 */
    private boolean needReport = false;
    /** 上报中标记 */
    private boolean sending = false;
    
    /**
     * Resends attempted for the current batch; checked in retryOrFinish and zeroed on success or
     * when giving up.
     */
    private int retryCount = 0;

    /**
     * Number shown in the success and failure logs; only the debug-mode success log advances it,
     * and reset sets it back to 1.
     */
    private AtomicInteger serialNo = new AtomicInteger(1);

    // ===internal log file
    private String successLogFile = "log_succ.txt";
    // ===internal log file
    
    private void markSending() {
        synchronized (SendService.class) {
            sending = true;
        }
    }


    /**
     * These static run helpers only forward to the private methods, so the handler and the Shark
     * callback can reach them.
     */
    public static void runPrepare(SendService service) {
        service.prepareSend();
    }

    public static void runSendBatch(SendService service) {
        service.sendBatch();
    }

    public static void runReset(SendService service) {
        service.reset();
    }

    /**
     * Keeps the digits above the last four; e.g. -221234 gives a remainder of -221234, a normal
     * part of -34 and a shark part of -1200, so the network part is -221234 + 1200 + 34 = -220000.
     * Java's % keeps the dividend's sign, so negative codes split into negative parts.
     */
    private final int filterNetworkCode(final int retCode) {
        return retCode % 1000000 - filterSharkCode(retCode) - filterNormalCode(retCode);
    }

    private final int filterNormalCode(final int retCode) {
        return retCode % 100;
    }

    /**
     * Digits in the hundreds and thousands places; e.g. 1234 gives 1234 - 34 = 1200.
     */
    private final int filterSharkCode(final int retCode) {
        return retCode % 10000 - filterNormalCode(retCode);
    }

    // 是否为可重试错误码
    private boolean isRetryMaySucc(int code) {
        // Only the network part is compared, so codes that differ only in their lower four digits
        // are treated alike. Any code not in the list, including zero and positive codes, counts
        // as retryable.
        int ret = filterNetworkCode(code);
        if (ret == -220000
                || ret == -350000
                || ret == -160000
                || ret == -360000
                || ret == -430000) {
            return false;
        }
        return true;
    }


    private void reset() {
        synchronized (SendService.class) {
            // Clearing both flags under the lock lets the next requestSend start a new pipeline.
            needReport = false;
            sending = false;
        }
        serialNo.set(1);
    }

    private void prepareSend() {
        // While an upload is in flight, the request is only recorded; sendBatch re-enters
        // prepareSend once the lists run dry.
        synchronized (SendService.class) {
            if (sending) {
                needReport = true;
                TMFStatLog.printD("SendService: isNeedReport set true");
                return;
            }
        }
        // New items are appended after anything left from a previous round, so unsent leftovers
        // stay at the front of the next batch.
        List<Et> newPendings = EventManager
                .getInstance().takePendingEvents();
        List<Long> list = EventManager.getInstance().takeLocalIds();
        if (newPendings != null && newPendings.size() > 0) {
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<>();
            }
            pendingEvents.addAll(newPendings);
        }
        if (list != null && list.size() > 0) {
            if (localIds == null) {
                localIds = new ArrayList<>();
            }
            localIds.addAll(list);
        }
        if ((pendingEvents != null && pendingEvents.size() > 0) 
                || (localIds != null && localIds.size() > 0)) {
            sendBatch();
        } else {
            TMFStatLog.printD("SendService: no event");
        }
    }

    private void sendBatch() {
        List<ReportItem> reportItems;
        List<Et> sends = new ArrayList<>();
        List<Et> pendings = null;
        List<EventBean> beans = null;
        // In-memory events fill the batch first and stored rows fill the rest; e.g. 30 pending
        // events and 40 stored ids give 30 events plus 20 rows, while 60 pending events give 50
        // events and skip the database.
        if (pendingEvents != null && pendingEvents.size() > 0) {
            int size;
            if (pendingEvents.size() >= MAX_COUNT) {
                size = MAX_COUNT;
            } else {
                size = pendingEvents.size();
            }
            // Copied so the later removals act on this batch alone, not on a view backed by
            // pendingEvents.
            pendings = new ArrayList<>(
                    pendingEvents.subList(0, size));
            sends.addAll(pendings);
        }
        if (localIds != null && localIds.size() > 0) {
            int size;
            if (localIds.size() < MAX_COUNT - (pendings == null ? 0 : pendings.size())) {
                size = localIds.size();
            } else {
                size = MAX_COUNT - (pendings == null ? 0 : pendings.size());
            }
            // size is zero once in-memory events fill all 50 slots, so no rows are queried.
            if (size > 0) {
                beans = EventDao.queryByIds(
                        localIds.subList(0, size));
                // Rows that fail to decode are left out of sends but stay in beans, so they are
                // deleted along with the batch on success.
                List<Et> list = parseEvents(beans);
                if (list != null) {
                    sends.addAll(list);
                }
            }
        }
        // toReportRecords can return an empty list when vid is on and no event has one; that case
        // ends the round as an empty batch does.
        if (sends.size() > 0
                && (reportItems = toReportRecords(sends)) != null && reportItems.size() > 0) {
            // The count is taken off the strategy now and is put back by retryOrFinish if the
            // batch is finally abandoned.
            EventManager.getInstance().removeEventCount(reportItems.size());
            if (StatManager.config.isEnableVid()) {
                // Copied so that removing entries leaves the list returned by queryByIds
                // untouched.
                if (beans != null) {
                    beans = new ArrayList<>(beans);
                }
                // Events still lacking a vid were left out of the report, so they are removed from
                // what is passed on; cleanup then keeps them in the lists and the database for a
                // later batch.
                for (Et et : sends) {
                    if (TextUtils.isEmpty(et.vid)) {
                        if (pendings != null) {
                            pendings.remove(et);
                        }
                        if (beans != null) {
                            for (Iterator<EventBean> iter = beans.iterator(); iter.hasNext();) {
                                if (iter.next().getId() == et.localId) {
                                    iter.remove();
                                }
                            }
                        }
                    }
                }
            }
            sendEvents(pendings, beans, reportItems);
        } else {
            synchronized (SendService.class) {
                // The lists are empty, so a request recorded during the upload now runs a fresh
                // prepareSend to collect what was queued meanwhile; otherwise the pipeline goes
                // idle.
                if (needReport) {
                    TMFStatLog.printD("SendService: continue...");
                    reset();
                    prepareSend();
                    return;
                }
            }
            TMFStatLog.printD("SendService: send over...");
            reset();
        }
    }

    public void requestSend() {
        if (handler != null) {
            // Message 1 runs prepareSend on the send thread, so all handler-driven batching steps
            // run there one after another.
            handler.sendEmptyMessage(1);
        } else {
            TMFStatLog.printD("SendService: sendStrategy filtered");
        }
    }

    /**
     * Started in the constructor; its looper runs the messages this service handles one at a time.
     */
    private HandlerThread sendThread = new HandlerThread(
            "sendService", Process.THREAD_PRIORITY_BACKGROUND);
    
    private Handler handler;
    
    public SendService() {
        sendThread.start();
        handler = new Handler(sendThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                    case 1:
                        runPrepare(SendService.this);
                        break;
                    case 2:
                        runSendBatch(SendService.this);
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // An exception clears the flags so a later request can restart sending; the
                    // untouched items stay in the lists.
                    runReset(SendService.this);
                    e.printStackTrace();
                }
            }
        };
    }

    public static void runRetryOrFinish(SendService service, int retCode,
            List<Et> sends, List<EventBean> beans, List<ReportItem> reportItems,
            int size) {
        service.retryOrFinish(retCode, sends, beans, reportItems, size);
    }

    public static void runLogSendSerial(SendService service, List<Et> sends,
            List<EventBean> beans, List<ReportItem> reportItems) {
        service.logSendSerial(sends, beans, reportItems);
    }

    public static void runCleanupSent(SendService service, List<Et> sends,
            List<EventBean> beans) {
        service.cleanupSent(sends, beans);
    }

    public static void runLogSendFailure(SendService service, List<Et> sends,
            List<EventBean> beans, List<ReportItem> reportItems, int retCode,
            int dataRetCode) {
        service.logSendFailure(sends, beans, reportItems, retCode, dataRetCode);
    }

    private void logSendSerial(final List<Et> sends,
            final List<EventBean> beans, final List<ReportItem> reportItems) {
        // The whole log runs only in debug mode, so serialNo advances only while debug logging is
        // on.
        if (StatManager.config.isDebugEnable()) {
            TMFStatLog.printD("SendService: send serialNo"
                    + " = " + serialNo.getAndIncrement()
                    + ", eventNum = "
                    + reportItems.size()
                    + "("
                    + (sends == null ? 0 : sends.size())
                    + ", " + (beans == null ? 0: beans.size()) 
                    + "), succ");
        }
    }
    
    private void sendEvents(final List<Et> sends,
            final List<EventBean> beans, final List<ReportItem> reportItems) {
        ReportData reportData = new ReportData();
        // The request gets its own copy of the items, while reportItems stays available for
        // retries and logs.
        reportData.items = new ArrayList<ReportItem>(reportItems);
        reportData.resultCode = 2007;
        final int size = reportItems.size();
        IShark shark = StatManager.config.getShark();
        if (shark != null) {
            // Marked before the call so that requests arriving during the upload only set
            // needReport.
            markSending();
            shark.sendShark(
                    4060,
                    reportData,
                    null,
                    512,
                    new ISharkCallBack() {

                        @Override
                        public void onFinish(int sharkType, int sharkSEType,
                                int sharkRetCode, int retCode, JceStruct resp) {
                            try {
                                // Success needs both the transport code and the server code to be
                                // zero; any other pair is handled as a failure.
                                if (sharkRetCode == 0 && retCode == 0) {
                                    runLogSendSerial(
                                            SendService.this, sends, beans, reportItems);
                                    runCleanupSent(
                                            SendService.this, sends, beans);
                                } else {
                                    runLogSendFailure(SendService.this, sends, beans,
                                            reportItems, sharkRetCode, retCode);
                                    // Only the transport code is passed on, so only it decides
                                    // whether a retry is attempted.
                                    runRetryOrFinish(SendService.this, sharkRetCode, sends,
                                            beans, reportItems, size);
                                }
                            } catch (Exception e) {
                                runReset(SendService.this);
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            TMFStatLog.printD("SendService: shark is null");
            // Without a channel, the batch stays in the lists and the flags are cleared, so a
            // later request tries again.
            reset();
        }

    }

    /**
     * Stored rows hold Base64 text of AES-encrypted JSON. Each row is decoded, decrypted with the
     * default key and parsed into the event class picked by its type code 1 to 6. Rows that are
     * empty, fail a step or carry an unknown type are logged or skipped, so the result can be
     * shorter than beans. It is null for null or empty input.
     */
    private List<Et> parseEvents(List<EventBean> beans) {
        List<Et> list = null;
        if (beans != null && beans.size() > 0) {
            Et et;
            list = new ArrayList<>();
            for (EventBean bean : beans) {
                String content = bean.getContent();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        byte[] data = Base64.decode(content, Base64.DEFAULT);
                        if (data != null) {
                            data = AesCipher.decryptWithDefaultKey(data);
                        } else {
                            TMFStatLog.printE("SendService :: Base64 decode error");
                            continue;
                        }
                        if (data != null) {
                            content = new String(data);
                        } else {
                            TMFStatLog.printE("SendService :: decrypt error");
                            continue;
                        }
                        switch (bean.getEt()) {
                        case 1:
                            et = JsonCodec.fromJson(
                                    content, EtSession.class);
                            break;
                        case 2:
                            et = JsonCodec.fromJson(
                                    content, EtPageView.class);
                            break;
                        case 3:
                            et = JsonCodec.fromJson(
                                    content, EtCustom.class);
                            break;
                        case 4:
                            et = JsonCodec.fromJson(
                                    content, EtAppDisplay.class);
                            break;
                        case 5:
                            et = JsonCodec.fromJson(
                                    content, EtCustomUserId.class);
                            break;
                        case 6:
                            et = JsonCodec.fromJson(
                                    content, EtError.class);
                            break;
                        default:
                            et = null;
                        }
                        if (et != null) {
                            // The row id is kept on the event so the vid filter and cleanup can
                            // match the event back to its row.
                            et.localId = bean.getId();
                            list.add(et);
                        }

                    } catch (Exception e) {
                        TMFStatLog
                        .printE("SendService :: handle event error");
                    }
                } else {
                    TMFStatLog.printE("SendService :: db content is null");
                }

            }
        }
        return list;
    }
    
    private void logSendFailure(final List<Et> sends,
            final List<EventBean> beans, List<ReportItem> reportItems, int retCode,
            int dataRetCode) {
        // serialNo is read without being advanced, so a failure shows the same number as the next
        // debug success log.
        TMFStatLog.printD("SendService: send serialNo"
                + " = " + serialNo.get() 
                + ", eventNum = "
                + reportItems.size()
                + "("
                + (sends == null ? 0 : sends.size())
                + ", " + (beans == null ? 0: beans.size()) 
                + "), fail"
                + " retCode = " + retCode
                + " dataRetCode = " + dataRetCode);
    }
    
    private void retryOrFinish(int retCode, List<Et> sends,
            List<EventBean> beans, List<ReportItem> reportItems, int size) {
        // Up to two resends of the same batch for retryable codes; retryCount is cleared on success
        // and on giving up, so each batch gets its resends. On giving up, the count taken off by
        // sendBatch is added back so strategy thresholds still see these events.
        if (isRetryMaySucc(retCode) && (++retryCount) < 3) {
            TMFStatLog.printD("SendService: retry");
            sendEvents(sends, beans, reportItems);
            return;
        } else if (isRetryMaySucc(retCode)) {
            TMFStatLog.printD("SendService: retry over");
        }
        retryCount = 0;
        EventManager.getInstance().addEventCount(size);
        reset();
    }

    private void cleanupSent(final List<Et> sends,
            final List<EventBean> beans) {
        retryCount = 0;
        try {
            long id;
            // Here sends is the in-memory part of the batch; events with a positive localId also
            // have their database rows deleted, and other ids are only logged.
            if (sends != null && sends.size() > 0) {
                if (pendingEvents != null) {
                    pendingEvents.removeAll(sends);
                }
                List<Long> list = new ArrayList<>();
                for (Et et : sends) {
                    if ((id = et.localId) > 0) {
                        list.add(id);
                    } else {
                        TMFStatLog
                                .printD("SendService: et.localId = " + et.localId);
                    }
                }
                EventDao.deleteByIds(list);
            }
            if (beans != null) {
                if (localIds != null && beans.size() > 0) {
                    for (EventBean bean : beans) {
                        id = bean.getId();
                        // Every matching entry is removed, so duplicate copies of a row id in
                        // localIds all go.
                        for (Iterator<Long> iter = localIds.iterator();
                                iter.hasNext();) {
                            if (id == iter.next()) {
                                iter.remove();
                            }
                        }
                    }
                    EventDao.deleteEvents(beans);
                }
            }
        } catch (Exception e) {
            // Cleanup errors are only printed, and the next batch is still scheduled below, so
            // entries that stayed in the lists can be sent again.
            e.printStackTrace();
        }
        if (handler != null) {
            // Message 2 runs sendBatch on what is already held without taking new items; fresh
            // items come in only through needReport once the lists are empty.
            handler.sendEmptyMessage(2);
        } else {
            TMFStatLog.printD("SendService: handler is null");
            reset();
        }
    }
    
    /**
     * Stamps the current vid and guid onto each event, overwriting an earlier value only when the
     * new one is non-empty, then builds one ReportItem per event. With vid on, events still
     * lacking a vid get no item, so the list can be shorter than sends. The stamps stay on the
     * event objects, and the result is null for null or empty input.
     */
    private List<ReportItem> toReportRecords(List<Et> sends) {
        List<ReportItem> list = null;
        if ( sends != null && sends.size() > 0) {
            list = new ArrayList<>();
            String vid = "";
            if (StatManager.config.isEnableVid()) {
                vid = IdentityManager.getInstance().getVid();
                TMFStatLog.printD("SendService:  vid = " + vid);
            }
            String guid = IdentityManager.getInstance().getGuid();
            TMFStatLog.printD("SendService:  guid = " + guid);
            for (Et et : sends) {
                if (!TextUtils.isEmpty(vid)) {
                    et.vid = vid;
                }
                if (!TextUtils.isEmpty(guid)) {
                    et.guid = guid;
                }
                if (StatManager.config.isEnableVid()) {
                    if (!TextUtils.isEmpty(et.vid)) {
                        list.add(et.toReportRecord());
                    }
                } else {
                    list.add(et.toReportRecord());
                }
            }
        }
        return list;
    }
}
