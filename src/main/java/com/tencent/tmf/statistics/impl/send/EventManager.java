/*
 * Buffers newly recorded events in memory and, once started, also holds the ids of events already
 * stored in the local database, then hands both to the sender. start loads the stored ids, builds
 * a SendService and a SendStrategy seeded with that id count, and wires the strategy's send
 * callback to SendService.requestSend. addEvent queues an event and lets the strategy decide
 * whether to send. SendService later drains the queue and the id list through takePendingEvents
 * and takeLocalIds. The pending list is guarded by the SendService class lock, the same lock
 * SendService uses for its sending flags. Before start runs, events still queue, but the count and
 * send methods do nothing because strategy is null.
 */
package com.tencent.tmf.statistics.impl.send;

import android.text.TextUtils;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.event.Et;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventManager {

    /**
     * Lazy holder: the JVM creates the instance once, thread-safely, when InstanceHolder is first
     * loaded.
     */
    public static class InstanceHolder {
        private static final EventManager instance = new EventManager();

        public static EventManager getInstance() {
            return instance;
        }
    }

    public static EventManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Events added since the last drain; read and cleared only under the SendService class lock.
     */
    private List<Et> pendingEvents = new ArrayList<>();
    private SendService sendService;
    private SendStrategy strategy;
    /**
     * Database row ids loaded at start and not yet handed to the sender; null before start.
     */
    private List<Long> localIds;
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Runs submitted tasks one at a time, in submission order, on a single background thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventManager() {

    }

    public void start() {
        if (started.get()) {
            return;
        }
        started.set(true);
        localIds = EventDao.queryAllIds();
        sendService = new SendService();
        // Seeding the count with the stored rows lets a batch threshold count events left from an
        // earlier run; e.g. with 12 stored ids and a batch of 10, the first added event raises the
        // count to 13 and triggers a send.
        strategy = new SendStrategy(localIds == null ? 0 : localIds.size());
        strategy.setCallback(new SendStrategy.SendCallback() {
            @Override
            public void send() {
                sendService.requestSend();
            }
        });
    }

    public void stopPeriod() {
        if (strategy != null) {
            strategy.stopPeriod();
        }
    }

    public void updatePeriod() {
        if (strategy != null) {
            strategy.updatePeriod();
        }
    }

    public void addEvent(Et et) {
        synchronized (SendService.class) {
            pendingEvents.add(et);
        }
        // The strategy raises its count before checking, so the new event counts toward the batch
        // threshold.
        if (strategy != null) {
            strategy.onEventAdded();
        }
    }

    public void addEventCount(int num) {
        if (strategy != null) {
            strategy.addEventCount(num);
        }
    }

    public void removeEventCount(int delta) {
        if (strategy != null) {
            strategy.removeEventCount(delta);
        }
    }

    public void trySend() {
        if (strategy != null) {
            strategy.checkSendStrategy();
        }
    }

    public List<Et> takePendingEvents() {
        List<Et> result = null;
        if (pendingEvents != null) {
            synchronized (SendService.class) {
                TMFStatLog.printD("isEnableVid = " + StatManager.config.isEnableVid());
                // When vid reporting is on and no vid is known yet, only events that already carry
                // a vid are taken and the rest stay queued; e.g. three queued events with one
                // stamped vid yield a one-element list and leave two behind.
                if (StatManager.config.isEnableVid()) {
                    String vid = IdentityManager.getInstance().getVid();
                    TMFStatLog.printD("getCachePendingEvent vid = " + vid);
                    if (TextUtils.isEmpty(vid)) {
                        List<Et> list = new ArrayList<>();
                        for (Et et : pendingEvents) {
                            if (!TextUtils.isEmpty(et.vid)) {
                                list.add(et);
                            }
                        }
                        pendingEvents.removeAll(list);
                        result = list;
                        return result;
                    }
                }
                // Otherwise the whole queue is copied and then cleared, so each event is handed
                // out once.
                result = new ArrayList<>(pendingEvents);
                pendingEvents.clear();
            }
        }
        return result;
    }

    public List<Long> takeLocalIds() {
        List<Long> result = null;
        if (localIds != null) {
            TMFStatLog.printD("isEnableVid = " + StatManager.config.isEnableVid());
            // Same vid rule as takePendingEvents, except the database is asked which stored rows
            // have a vid; only those ids are handed out, and the others stay in localIds.
            if (StatManager.config.isEnableVid()) {
                String vid = IdentityManager.getInstance().getVid();
                TMFStatLog.printD("getIdList vid = " + vid);
                if (TextUtils.isEmpty(vid)) {
                    result = EventDao.queryIdsWithVid();
                    if (result != null) {
                        localIds.removeAll(result);
                    }
                    return result;
                }
            }
            result = new ArrayList<>(localIds);
            localIds.clear();
        }
        return result;
    }

    public static SendService getSendService(
            EventManager manager) {
        return manager.sendService;
    }

    /**
     * Tasks given here share the one executor thread, so they never run concurrently with each
     * other.
     */
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
