/*
 * Runs a TCP channel on which requests, apart from the fp itself and those whose needsConnection()
 * is true, go out only after a first packet (fp) has succeeded on the current connection. Callers
 * and the connection, heartbeat and network callbacks post numbered messages to a dedicated send
 * thread, where SendHandler hands each one to a single worker method, so sending, fp and close run
 * one at a time. Tasks wait in sendQueue, ordered by priority, or in waitingTasks while fp is
 * outstanding, and queueLock guards both. fpState, connectionBroken and reconnectTimes are shared
 * by all these paths and decide whether a task connects, waits or fails, with reconnects capped at
 * five.
 */
package shark;

import Protocol.MBase.KeepAlivePolicy;
import Protocol.MBase.SCSharkConf;
import Protocol.MBase.SharkConfAck;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkCommonConst;
import com.tencent.tmf.shark.api.SharkHandler;
import com.tencent.tmf.shark.api.Triple;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import skahr.NetworkMonitor;

/**
 * Acts as the listener for heartbeat ticks, reconnect requests, keep-alive strategy commands, raw
 * TCP events and network changes, so all of those sources converge on the same state fields below.
 */
public class TcpNetworkManager implements HeartBeatController.HeartBeatListener, HeartBeatController.ReconnectListener, KeepAliveStrategy.ConnectionHost, TcpConnection.TcpCallback, NetworkMonitor.NetworkChangeListener {
    public Context context;
    public HttpConfig sharkChannel;
    public ISharkOutlet outlet = null;
    public HIPListManager scheduler = null;
    public HeartBeatController heartBeatController = null;
    public KeepAliveStrategy connectionRefTracker = null;
    public TcpConnection tcpConnection = null;
    public FailureListener failureListener = null;
    public SharkWharf.SendResultCallback dataListener = null;
    /**
     * Counts reconnect and fp retry attempts. doOnNetworkOk, onDisconnect and the fp and heartbeat
     * retry checks all stop at 5, and only onReceive and tryCloseConnection reset it to 0.
     */
    public int reconnectTimes = 0;
    /**
     * Wall-clock time the last fp was started. 0 means none yet, which guessTcpWillSucc treats as
     * a first attempt, and it lets the interval check in sendFirstPkgIfNeed pass because now minus
     * 0 is the full epoch time.
     */
    public long lastFpTime = 0;
    /**
     * Set by the keep-alive handler each time it extends the connection. scheduleKeepAlive reads
     * it to choose between running at once and waiting 5 s.
     */
    public long lastHeartBeatTime = 0;
    /**
     * Only used to report how long ago data last arrived when the connection breaks; while it is
     * still 0, -1 is logged instead.
     */
    public long lastReceiveTime = 0;
    /**
     * Elapsed-realtime stamp of the last connect. It is written from the TCP connected callback
     * and passed to getClientIp on the send thread, hence volatile.
     */
    public volatile long lastActivityTime = 0;
    // 0: fp not sent, 1: fp succeeded, 2: fp sending
    public byte fpState = 0;
    /**
     * True after an fp failure until the next fp success or network-ok notice. guessTcpWillSucc
     * uses it to prefer HTTP within 5 minutes of a failed fp.
     */
    public boolean fpFailed = false;
    /**
     * Raised by disconnects, errors, fp failure and a second heartbeat failure. connectIfNeeded
     * clears it and reconnects with connect2(true), and isConnectedAndNotBroken treats it as
     * disconnected.
     */
    public boolean connectionBroken = false;
    /**
     * True from the moment an fp message (code 2) is posted until SendHandler takes it. While it
     * is set, onDisconnect schedules no reconnect of its own.
     */
    public boolean fpPending = false;
    /**
     * Guards both waitingTasks and sendQueue. Network I/O in doSendTask2 happens outside it, so
     * other threads can enqueue while a send is in progress.
     */
    public final Object queueLock = new Object();
    /**
     * Non-heartbeat tasks parked until fp settles. onFpSuccess moves them all into sendQueue,
     * handleFpFailed fails them all, and onConnected moves only the first one back.
     */
    public LinkedList<SendTask> waitingTasks = new LinkedList();
    /**
     * Returns a negative value when task1's cmdType has the higher priority, so higher-priority
     * tasks sort ahead. Tasks from send2 all carry cmdType 0 and therefore share one priority.
     */
    public SortedMultiQueue<SendTask> sendQueue = new SortedMultiQueue<>(new Comparator<SendTask>() {
        @Override // java.util.Comparator
        public int compare(SendTask task1, SendTask task2) {
            int p1 = SharkCommonConst.getPriority(task1.cmdType);
            int p2 = SharkCommonConst.getPriority(task2.cmdType);
            return p2 - p1;
        }
    });
    /**
     * The send thread runs SendHandler, so queue draining, fp and heartbeat sending and connection
     * close happen one message at a time on it.
     */
    public HandlerThread sendThread = null;
    public Handler sendHandler = null;
    /**
     * Runs on the shark's own looper rather than the send thread and handles only message 10 from
     * scheduleKeepAlive.
     */
    public Handler keepAliveHandler = null;

    /**
     * Receives each failed task's request together with the offset error code from
     * notifyTaskFailed. It is optional and skipped when null.
     */
    public interface FailureListener {
        void onSendFailed(HttpConfig.RequestData requestData, int i);
    }

    /**
     * Wires this object in as the listener of the TCP connection, heartbeat controller and
     * keep-alive strategy, then starts the send thread and both handlers. The push registration
     * and network listener come last, after the handlers they post to already exist.
     */
    public TcpNetworkManager(ISharkOutlet outlet, HIPListManager scheduler, SharkWharf.SendResultCallback dataListener, FailureListener failureListener, HttpConfig channel) {
        this.context = Shark.getAppContext();
        this.outlet = outlet;
        this.scheduler = scheduler;
        this.dataListener = dataListener;
        this.failureListener = failureListener;
        this.sharkChannel = channel;
        this.tcpConnection = new TcpConnection(this.context, this, scheduler, channel);
        this.heartBeatController = new HeartBeatController(this.context, this, this);
        this.connectionRefTracker = new KeepAliveStrategy(outlet, this);
        this.sendThread = ThreadPools.newFreeHandlerThread("TCP-SendHandlerThread", 0);
        this.sendThread.start();
        this.sendHandler = new SendHandler(this.sendThread.getLooper());
        this.keepAliveHandler = new TimedHandler(channel.shark.getOrCreateLooper(), "extendConnectAndResetHeartBeat") {
            @Override // shark.TimedHandler
            public void processMessage(Message msg) {
                // Message 10 comes only from scheduleKeepAlive, with the keep-alive time in arg1.
                // Recording lastHeartBeatTime here is what lets a further call within 5 s be
                // deferred.
                if (msg.what == 10) {
                    int keepAliveMillis = msg.arg1;
                    TcpNetworkManager.this.heartBeatController.resetHeartBeat();
                    TcpNetworkManager.this.connectionRefTracker.extendConnectOnSend2(keepAliveMillis);
                    TcpNetworkManager.this.lastHeartBeatTime = System.currentTimeMillis();
                }
            }
        };
        registerPush2();
        NetworkMonitor.getInstance().addListener(this);
    }

    /**
     * Dispatch table for the send thread: 1 sends one queued task, 2 tries an fp, 4 and 5 settle
     * fp success and failure, 6 closes, 7 handles network-ok and 8 sends a heartbeat. 3 and
     * unknown codes are ignored.
     */
    public class SendHandler extends TimedHandler {
        public SendHandler(Looper looper) {
            super(looper, "Tcp-SendHandler");
        }

        @Override // shark.TimedHandler
        public void processMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TcpNetworkManager.this.doSendTask2();
                    return;
                case 2:
                    // Cleared before the attempt so that, if sendFirstPkgIfNeed posts a delayed
                    // retry, sendHandlerMessage sets it again for that retry.
                    TcpNetworkManager.this.fpPending = false;
                    TcpNetworkManager.this.sendFirstPkgIfNeed(msg);
                    return;
                case 3:
                default:
                    return;
                case 4:
                    TcpNetworkManager.this.onFpSuccess();
                    return;
                case 5:
                    TcpNetworkManager.this.handleFpFailed(msg);
                    return;
                case 6:
                    TcpNetworkManager.this.tryCloseConnection();
                    return;
                case 7:
                    TcpNetworkManager.this.doOnNetworkOk((String) msg.obj);
                    return;
                case 8:
                    TcpNetworkManager.this.sendHeartBeat2(msg);
                    return;
            }
        }
    }

    /**
     * Runs on the send thread 100 ms after onNetworkOk. The ref count is checked again because the
     * last reference may have been released meanwhile.
     */
    public final void doOnNetworkOk(String src) {
        Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]doOnNetworkOK(), reason: " + src);
        if (this.connectionRefTracker.getRefCount() <= 0) {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp] doOnNetworkOK(), tcp ref connt <= 0, no need to reconnect");
            return;
        }
        int i = this.reconnectTimes;
        // Each run uses up one of the 5 reconnect attempts and schedules the fp after
        // delayOnNetworkChanging seconds, replacing any fp already queued. A setting of 3, for
        // example, gives a 3000 ms delay.
        if (i < 5) {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp] doOnNetworkOK(), ref count: " + this.connectionRefTracker.getRefCount() + ", wait for network become stable and send fp in: " + this.connectionRefTracker.getSharkConf().delayOnNetworkChanging + "s");
            this.reconnectTimes++;
            sendDelayedMessage(2, src, 0, ((long) this.connectionRefTracker.getSharkConf().delayOnNetworkChanging) * 1000, true);
            return;
        }
        // Past five attempts nothing is scheduled until onReceive or tryCloseConnection reset
        // reconnectTimes.
        Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp] doOnNetworkOK(), ref count: " + this.connectionRefTracker.getRefCount() + ", mReconnectTimes over limit: " + this.reconnectTimes);
    }

    /**
     * Used by doSendTask2 together with isClientIpRequired: a task is held back for a missing
     * client IP only if all three conditions here hold, so a one-way request is never blocked on
     * it.
     */
    public final boolean needsClientIp(HttpConfig.RequestData data) {
        return this.sharkChannel.shark.isHttpEnable() && !data.isOneWay() && data.channelFlag != 1024;
    }

    /**
     * Queue entry that pairs a request with an optional SharkHandler. send2 creates them with
     * cmdType 0 and no handler; when a handler is set, it is checked for cancel and given states 1
     * and 2 around the send.
     */
    public class SendTask {
        public int cmdType;
        public SharkHandler handler;
        public HttpConfig.RequestData request;

        public SendTask(int cmdType, SharkHandler handler, HttpConfig.RequestData request) {
            this.cmdType = cmdType;
            this.handler = handler;
            this.request = request;
        }
    }

    /**
     * Fails every task parked in waitingTasks after an fp failure. The list is copied and cleared
     * under queueLock, then each task is logged and reported outside the lock, so listener
     * callbacks do not run while it is held.
     */
    public final void handleFpFailed(Message msg) {
        LinkedList<SendTask> tasks;
        synchronized (this.queueLock) {
            LinkedList<SendTask> linkedList = this.waitingTasks;
            if (linkedList == null) {
                return;
            }
            if (linkedList.size() > 0) {
                tasks = (LinkedList) this.waitingTasks.clone();
                this.waitingTasks.clear();
            } else {
                return;
            }
        }
        Logger2.warn("TcpNetworkManager", "[shark_w]fp failed, waiting tasks count: " + tasks.size());
        int fpFailReasonCode = msg.arg1;
        // Moves the fp return code into a separate range while keeping its sign: arg1 5 becomes
        // 700000005, -3 becomes -700000003 and 0 becomes -700000000.
        if (fpFailReasonCode > 0) {
            fpFailReasonCode = Math.abs(-700000000) + fpFailReasonCode;
        } else {
            fpFailReasonCode = -700000000 + fpFailReasonCode;
        }
        for (SendTask task : tasks) {
            // Tasks without packets are skipped entirely, including the failure notice.
            if (task != null && task.request != null && task.request.items != null && task.request.items.size() > 0) {
                for (PendingPacket packet : task.request.items) {
                    if (packet != null) {
                        this.sharkChannel.shark.getNetChannel().logStepPacketWithFlow("TcpNetworkManager", packet.type, packet.flag, packet, 33, fpFailReasonCode, null);
                    }
                }
                notifyTaskFailed(task, fpFailReasonCode);
            }
        }
    }

    /**
     * While no fp has been sent, a working HTTP exchange triggers the same reconnect path as a
     * network-connected event.
     */
    public void onHttpChannelSuccess() {
        if (this.fpState == 0) {
            onNetworkOk("http_channel_succ");
        }
    }

    /**
     * Both methods only schedule work in the keep-alive strategy; the resulting ref count then
     * gates every reconnect and close decision in this class.
     */
    public void addTcpRef() {
        this.connectionRefTracker.scheduleStartKeepAlive();
    }

    public void releaseTcpRef() {
        this.connectionRefTracker.scheduleStopKeepAlive();
    }

    /**
     * Predicts whether a request should use TCP rather than HTTP from the fp state and timing,
     * then vetoes TCP if the connection reports overdue responses. With fpState 0 and an fp that
     * failed 2 minutes ago it returns false; if the same failure was 6 minutes ago it returns
     * true, so TCP is tried again.
     */
    public boolean guessTcpWillSucc() {
        boolean guess = true;
        if (this.fpState == 1) {
            Logger2.info("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), fp succ, prefer tcp");
        } else if (this.fpState == 2) {
            // An fp in flight for under 10 s is still given a chance; a longer one sends traffic
            // to HTTP.
            long dis2 = Math.abs(System.currentTimeMillis() - this.lastFpTime);
            if (this.lastFpTime > 0 && dis2 < 10000) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[shark_tcp]guessTcpWillSucc(), fp sending within 10s, prefer tcp: ");
                sb2.append(dis2);
                Logger2.info("TcpNetworkManager", sb2.toString());
            } else {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("[shark_w][shark_tcp]guessTcpWillSucc(), fp sending over 10s, prefer http: ");
                sb3.append(dis2);
                Logger2.warn("TcpNetworkManager", sb3.toString());
                guess = false;
            }
        } else {
            // Covers fpState 0: TCP is favoured if fp was never tried, was tried over 5 minutes
            // ago, or has not failed since the last network-ok notice.
            long j = this.lastFpTime;
            if (j <= 0) {
                Logger2.info("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), fp first time, prefer tcp");
            } else {
                long dis3 = Math.abs(System.currentTimeMillis() - j);
                if (dis3 > 300000) {
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("[shark_tcp]guessTcpWillSucc(), over 5 mins since last fp, try again, prefer tcp: ");
                    sb4.append(dis3);
                    Logger2.info("TcpNetworkManager", sb4.toString());
                } else if (this.fpFailed) {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("[shark_w][shark_tcp]guessTcpWillSucc(), fp failed within 5 mins, network not reconnected, prefer http: ");
                    sb5.append(dis3);
                    Logger2.warn("TcpNetworkManager", sb5.toString());
                    guess = false;
                } else {
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append("[shark_tcp]guessTcpWillSucc(), no fp fail record or network reconnected within 5 mins, prefer tcp: ");
                    sb6.append(dis3);
                    Logger2.info("TcpNetworkManager", sb6.toString());
                }
            }
        }
        if (guess) {
            boolean tcpIsBad = this.tcpConnection.isRespOverdue();
            if (tcpIsBad) {
                Logger2.info("TcpNetworkManager", "[shark_tcp]guessTcpWillSucc(), tcp conn is bad, prefer http");
            }
            return !tcpIsBad;
        }
        return guess;
    }

    /**
     * Registers for configuration push 11101. Each non-null push goes to handleSharkConfPush2,
     * whose triple is returned to the push layer; a null push returns null instead.
     */
    public final void registerPush2() {
        ISharkPushListener pushListener = new ISharkPushListener() {
            @Override // com.tencent.tmf.shark.api.ISharkPushListener
            public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long notifyId, int cmdType, JceStruct push) {
                if (push == null) {
                    Logger2.warn("TcpNetworkManager", "[shark_w]onRecvPush(), null == push, cmdId: " + cmdType + " pushId: " + notifyId + " SCShasimi.seqNo: " + seqNo);
                    return null;
                }
                // The cast relies on the SCSharkConf template registered below being the type the
                // push arrives in.
                SCSharkConf sharkConf = (SCSharkConf) push;
                return TcpNetworkManager.this.handleSharkConfPush2(notifyId, seqNo, sharkConf);
            }
        };
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf]registerPush(), Cmd_SCSharkConf=11101");
        this.sharkChannel.shark.registerTcpPush(0L, 11101, new SCSharkConf(), 0, pushListener);
    }

    /**
     * Handles one task per message 1. On success, cancel or an oversize payload it reposts message
     * 1 while tasks remain. On any other failure it fails the rest of the queue with the same
     * code. When the task is parked for fp, it returns without reposting.
     */
    public final void doSendTask2() {
        Logger2.info("TcpNetworkManager", "[shark_tcp]handle MSG_SEND_TASK");
        SendTask task;
        synchronized (this.queueLock) {
            task = this.sendQueue.dequeue();
        }
        if (task != null && task.request != null) {
            // stays -28 when the task is dropped because the tcp channel has no client ip
            int sendRet = -28;
            // The labelled block lets every failure inside fall through to the shared reporting
            // code below with sendRet set.
            sendBlock:
            {
                // An expired request is failed with -17 before any connect or fp work is done.
                if (task.request.isTimeout()) {
                    Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][time_out]MSG_SEND_TASK, send time out");
                    sendRet = -17;
                } else {
                    int connectRet;
                    // Requests whose needsConnection() is false and that are not the fp depend on
                    // fp; all others go through connectIfNeeded instead.
                    boolean dependOnFp = !task.request.needsConnection() && !task.request.isFp;
                    if (dependOnFp) {
                        // true means the task was parked in waitingTasks or, for a heartbeat,
                        // dropped. false means fp is done and the socket is up, so sending goes
                        // ahead with connectRet 0.
                        if (handleFpState(task)) {
                            String clientIp = this.sharkChannel.getClientIp(this.lastActivityTime);
                            // A task that was just parked is pulled back out and failed with -28
                            // instead of waiting when a client IP is required, needed by this
                            // request and still missing while the connection is up.
                            if (getConfig().isClientIpRequired() && TextUtils.isEmpty(clientIp) && needsClientIp(task.request) && isConnectedAndNotBroken()) {
                                Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_v4][shark_client_ip]doSendTask(), tcp channel has no client ip. seqNo=" + task.request.seqNo);
                                synchronized (this.queueLock) {
                                    this.waitingTasks.remove(task);
                                }
                                break sendBlock;
                            }
                            return;
                        }
                        connectRet = 0;
                    } else {
                        connectRet = connectIfNeeded(task);
                    }
                    if (connectRet != 0) {
                        Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), connect failed: " + connectRet);
                        sendRet = connectRet;
                    } else {
                        // Status 35 is logged once the task has passed the fp and connection
                        // checks.
                        reportStatus(task.request, 35);
                        String clientIp2 = this.sharkChannel.getClientIp(this.lastActivityTime);
                        boolean needFlag = getConfig().isClientIpRequired();
                        if (!needFlag || !TextUtils.isEmpty(clientIp2) || !needsClientIp(task.request)) {
                            HttpConfig httpConfig = this.sharkChannel;
                            ISharkOutlet sharkOutlet = this.outlet;
                            // When client IPs are not required, an empty string is passed even if
                            // an IP is known.
                            if (!needFlag) {
                                clientIp2 = "";
                            }
                            byte[] data2 = httpConfig.createSendBytes(task.request, true, httpConfig.nextSeq(), sharkOutlet, clientIp2);
                            if (data2 == null) {
                                Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_http][shark_v4]handleMessage(), createSendBytes() return null!");
                                sendRet = -21;
                            } else {
                                int maxReqBytes = this.sharkChannel.shark.builder.maxReqBytes;
                                // A limit of 0 or less disables the check. With a limit of 4096,
                                // a 4096-byte payload is sent and a 4097-byte one rejected.
                                if (maxReqBytes > 0 && data2.length > maxReqBytes) {
                                    Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_http]handleMessage(), sendData too large for tcp channel: " + data2.length);
                                    sendRet = -27;
                                } else {
                                    // The handler is in state 1 during the blocking sendData and
                                    // in state 2 after it. A handler cancelled before the send
                                    // yields -11, which is reported like a success below and keeps
                                    // the queue draining.
                                    SharkHandler sharkHandler = task.handler;
                                    if (sharkHandler == null) {
                                        sendRet = this.tcpConnection.sendData(task.request, data2);
                                    } else {
                                        if (sharkHandler.isCancel()) {
                                            sendRet = -11;
                                            break sendBlock;
                                        }
                                        sharkHandler.setState(1);
                                        sendRet = this.tcpConnection.sendData(task.request, data2);
                                        sharkHandler.setState(2);
                                    }
                                    if (sendRet == 0) {
                                        HttpConfig.RequestData sentRequest = task.request;
                                        if (sentRequest != null) {
                                            sentRequest.sent = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            // This branch leaves sendRet at -28, so the task reaches the general
                            // failure path and the rest of the queue is failed along with it.
                            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_v4][shark_client_ip]doSendTask(), tcp channel has no client ip. seqNo=" + task.request.seqNo);
                        }
                    }
                }
            }
            // Failure codes are offset by -40000000, so a timeout's -17 becomes -40000017 and an
            // oversize -27 becomes -40000027.
            if (sendRet != 0 && sendRet != -11) {
                // An oversize payload fails only its own task, reported with state 42, and the
                // queue keeps draining; any other failure also fails every task still queued.
                if (sendRet == -27) {
                    int sendRet4 = sendRet - 40000000;
                    this.sharkChannel.reportState(task.request, 42, sendRet4, 0);
                    notifyTaskFailed(task, sendRet4);
                    synchronized (this.queueLock) {
                        if (!this.sendQueue.isEmpty()) {
                            sendDelayedMessage(1, null, 0, 0L, true);
                        }
                    }
                    return;
                }
                int sendRet5 = sendRet - 40000000;
                this.sharkChannel.reportState(task.request, 41, sendRet5, 0);
                notifyTaskFailed(task, sendRet5);
                LinkedList<SendTask> movedTasks = new LinkedList<>();
                // Remaining tasks are taken out under queueLock and failed outside it, each
                // handler first being moved to state 2.
                syncedMoveQueuedTasks(movedTasks);
                if (movedTasks.size() > 0) {
                    Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp]handleMessage(), tcp send fail: " + sendRet5 + ", notify tcp failed for other tasks: " + movedTasks.size());
                    for (SendTask t : movedTasks) {
                        if (t.handler != null) {
                            t.handler.setState(2);
                        }
                        notifyTaskFailed(t, sendRet5);
                    }
                    return;
                }
                return;
            }
            // Reached on success and on cancel (-11), both reported with state 41 and the raw
            // code.
            this.sharkChannel.reportState(task.request, 41, sendRet, 0);
            synchronized (this.queueLock) {
                if (!this.sendQueue.isEmpty()) {
                    sendDelayedMessage(1, null, 0, 0L, true);
                }
            }
            return;
        }
        Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp]no task for send");
    }

    /**
     * Runs on the send thread through message 4 from FpCallback.onSuccess, so parked tasks are
     * released on the same thread that drains the queue.
     */
    public final void onFpSuccess() {
        this.outlet.onTcpChannelConnected();
        LinkedList<SendTask> tasks = null;
        synchronized (this.queueLock) {
            if (this.waitingTasks != null && this.waitingTasks.size() > 0) {
                tasks = (LinkedList) this.waitingTasks.clone();
                this.waitingTasks.clear();
            }
        }
        // Re-enqueuing goes through the queue's comparator, so released tasks are ordered by
        // priority together with anything already queued.
        if (tasks != null && tasks.size() > 0) {
            Logger2.info("TcpNetworkManager", "[shark_tcp]fp success. send waiting for fp tasks: " + tasks.size());
            synchronized (this.queueLock) {
                for (SendTask task : tasks) {
                    if (task != null) {
                        this.sendQueue.enqueue(task);
                    }
                }
            }
            sendDelayedMessage(1, null, 0, 0L, true);
        } else {
            Logger2.info("TcpNetworkManager", "[shark_tcp]fp success, no task waiting for fp");
        }
        Logger2.info("TcpNetworkManager", "[shark_tcp][shark_hb]restartHeartBeat after fp success");
        // Stopping before starting makes the heartbeat timer count from fp success even if a
        // heartbeat was already running.
        this.heartBeatController.stopHeartBeat("restart_heartbeat");
        this.heartBeatController.startHeartBeat();
        this.scheduler.checkIPv4Report("tcp_fp_succ");
    }

    /**
     * Used where isConnected alone is not enough, because connectionBroken can be raised by
     * errors, a failed fp or a repeated heartbeat failure while the socket still reports
     * connected.
     */
    public final boolean isConnectedAndNotBroken() {
        return this.tcpConnection.isConnected() && !this.connectionBroken;
    }

    /**
     * Closes only once no references remain. The send queue is cleared without calling
     * notifyTaskFailed, fp state and the reconnect counter are reset so a later open starts a
     * fresh fp, and the outlet is told last.
     */
    public final void tryCloseConnection() {
        if (this.connectionRefTracker.getRefCount() > 0) {
            Logger2.info("TcpNetworkManager", "[shark_tcp]doTryCloseConnection(), not allow, ref connt: " + this.connectionRefTracker.getRefCount());
            return;
        }
        synchronized (this.queueLock) {
            this.sendQueue.clear();
        }
        Logger2.info("TcpNetworkManager", "[shark_tcp_status]doTryCloseConnection(), update status: fp not sent");
        this.fpState = (byte) 0;
        this.reconnectTimes = 0;
        this.connectionRefTracker.resetRefCount();
        this.heartBeatController.stopHeartBeat("close_connection");
        this.tcpConnection.closeIfNeed2(false, false);
        this.outlet.onTcpChannelClosed();
    }

    @Override
    public void onNetworkConnected() {
        onNetworkOk("network_connected");
    }

    /**
     * Only codes 10, 11 and 12 are handled. They reset fp state and stop heartbeats, and while
     * references remain they schedule an fp after reconnectInterval seconds, using one of the 5
     * reconnect attempts.
     */
    @Override
    public void onDisconnect(int errCode, Object desc) {
        Logger2.error("TcpNetworkManager", "[shark_tcp_error]onHandleTcpError(), errCode: " + errCode + " msg: " + desc);
        switch (errCode) {
            case 10:
            case 11:
            case 12:
                this.connectionBroken = true;
                this.fpState = (byte) 0;
                this.heartBeatController.stopHeartBeat("connect_broken");
                int count = this.connectionRefTracker.getRefCount();
                if (count > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("[shark_w][shark_tcp][shark_fp]tcp_connect_broken");
                    builder.append(", ref count: ");
                    builder.append(count);
                    builder.append(", time(ms) since last time receive data: ");
                    builder.append(this.lastReceiveTime > 0 ? System.currentTimeMillis() - this.lastReceiveTime : -1L);
                    builder.append(", errCode: ");
                    builder.append(errCode);
                    builder.append(", err msg: ");
                    builder.append(desc);
                    Logger2.warn("TcpNetworkManager", builder.toString());
                    // A queued fp message will already reconnect, so no second one is scheduled.
                    if (this.fpPending) {
                        Logger2.info("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + count + ", fp is in pending, ignore!");
                        return;
                    } else if (!this.sharkChannel.shark.builder.autoReconnectEnable) {
                        Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp_limit]tcp_connect_broken, auto reconnect is not enable, refCount: " + count);
                        return;
                    } else {
                        int i = this.reconnectTimes;
                        if (i < 5) {
                            Logger2.info("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + count + ", delay send fp in " + this.connectionRefTracker.getSharkConf().reconnectInterval + "s");
                            this.reconnectTimes = this.reconnectTimes + 1;
                            sendDelayedMessage(2, "delay_fp_for_connect_broken" + errCode, 0, ((long) this.connectionRefTracker.getSharkConf().reconnectInterval) * 1000, true);
                            return;
                        }
                        Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + count + ", mReconnectTimes over limit: " + this.reconnectTimes + " >= 5");
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Any received data restores the reconnect budget before the bytes are passed upward as a
     * successful response.
     */
    @Override
    public void onReceive(byte[] data) {
        Logger2.info("TcpNetworkManager", "[shark_tcp]onReceiveData()");
        this.lastReceiveTime = System.currentTimeMillis();
        this.reconnectTimes = 0;
        this.dataListener.onResponse(true, 0, data, null);
    }

    /**
     * Unlike onDisconnect, this schedules no reconnect. It also drops any queued message 7, so no
     * pending doOnNetworkOk runs afterwards.
     */
    @Override
    public void onDisconnected() {
        Logger2.info("TcpNetworkManager", "[shark_tcp]onDisconnected(), update: disconnected & fp not sent, refCount: " + this.connectionRefTracker.getRefCount());
        this.connectionBroken = true;
        this.fpState = (byte) 0;
        this.sendHandler.removeMessages(7);
    }

    /**
     * Handles the same codes as onDisconnect but only marks the connection broken and fp unsent;
     * recovery is left to the next send or fp attempt.
     */
    @Override
    public void onError(int errCode, Object desc) {
        switch (errCode) {
            case 10:
            case 11:
            case 12:
                this.connectionBroken = true;
                this.fpState = (byte) 0;
                Logger2.info("TcpNetworkManager", "[shark_tcp_error]onNotifyTcpError(), update status: fp not sent, errCode: " + errCode + " msg: " + desc);
                return;
            default:
                return;
        }
    }

    /**
     * Heartbeat ticks become message 8 only after fp has succeeded. arg1 0 starts the retry count
     * for sendHeartBeat2.
     */
    @Override
    public void onHeartBeat() {
        if (this.fpState == 1) {
            sendDelayedMessage(8, "onHeartBeat", 0, 0, true);
        } else {
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]onHeartBeat(), fp not sent, donnot send hb!");
        }
    }

    /**
     * The interval comes from whatever configuration the keep-alive strategy currently holds.
     */
    @Override
    public int getHeartBeatInterval() {
        return this.connectionRefTracker.getSharkConf().interval;
    }

    /**
     * Logs the pushed configuration, applies it through the keep-alive strategy, and returns an
     * acknowledgement that echoes the push's hash and info, paired with the push id and 1101.
     */
    public final Triple<Long, Integer, JceStruct> handleSharkConfPush2(long pushId, int scSharkConfSeqNo, SCSharkConf scSharkConf) {
        Logger2.info("TcpNetworkManager", "[shark_push_handle]handleSharkConfPush(), |pushId=" + pushId + "|scShasimiSeqNo=" + scSharkConfSeqNo);
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf]------------- handleSharkConfPush() ---------------------");
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] hash : " + scSharkConf.hash);
        if (scSharkConf.info != null) {
            Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] info.taskNo: " + scSharkConf.info.taskNo + " info.seqNo: " + scSharkConf.info.seqNo);
        }
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] hb interval: " + scSharkConf.interval);
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] KeepAliveAfterSendInSeconds: " + scSharkConf.userKeepAlive);
        if (scSharkConf.policy != null) {
            Logger2.info("TcpNetworkManager", "[shark_push][shark_conf]scSharkConf.policy.size(): " + scSharkConf.policy.size());
            for (KeepAlivePolicy p : scSharkConf.policy) {
                Logger2.info("TcpNetworkManager", "[shark_push][shark_conf]start: " + p.start + " keepAlive: " + p.keep + " connPan: " + p.close);
            }
        }
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.connIfNotWifi: " + scSharkConf.connIfNotWifi);
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.connIfScreenOff: " + scSharkConf.connIfScreenOff);
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.reconnectInterval: " + scSharkConf.reconnectInterval);
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.delayOnNetworkChanging: " + scSharkConf.delayOnNetworkChanging);
        Logger2.info("TcpNetworkManager", "[shark_push][shark_conf]-----------------------------------------------------------");
        this.connectionRefTracker.onSharkConfPush2(scSharkConf);
        SharkConfAck sharkConfAck = new SharkConfAck();
        sharkConfAck.hash = scSharkConf.hash;
        sharkConfAck.info = scSharkConf.info;
        return new Triple<>(Long.valueOf(pushId), 1101, sharkConfAck);
    }

    @Override
    public SharkImpl getConfig() {
        return this.sharkChannel.shark;
    }

    /**
     * A connect request from the strategy becomes an immediate fp attempt, replacing any fp
     * already scheduled.
     */
    @Override
    public void openConnection() {
        sendDelayedMessage(2, "strategy_connect", 0, 0, true);
    }

    @Override
    public void closeConnection() {
        sendDelayedMessage(6, null, 0, 0, true);
    }

    /**
     * Waits 500 ms, so repeated calls within that time collapse into one fp attempt.
     */
    @Override
    public void ensureConnect() {
        sendDelayedMessage(2, "ensure_connect", 0, 500, true);
    }

    /**
     * Synchronized so that cancelling the previous message with the same code and posting the new
     * one happen together across threads. Posting code 2 raises fpPending, which SendHandler
     * clears on delivery.
     */
    public final synchronized void sendHandlerMessage(int what, Object obj, int arg1, int arg2, long delayMills, boolean isCancelLast) {
        if (isCancelLast) {
            this.sendHandler.removeMessages(what);
        }
        if (what == 2) {
            this.fpPending = true;
        }
        Message msg = Message.obtain(this.sendHandler, what, arg1, arg2, obj);
        this.sendHandler.sendMessageDelayed(msg, delayMills);
    }

    /**
     * Stamps the connect time used for client IP lookup. When client IPs are required, it moves
     * only the first waiting task back into the send queue and posts a send for it.
     */
    @Override
    public void onConnected() {
        this.lastActivityTime = SystemClock.elapsedRealtime();
        boolean foundTask = false;
        if (getConfig().isClientIpRequired()) {
            synchronized (this.queueLock) {
                SendTask task = this.waitingTasks.pollFirst();
                if (task != null) {
                    this.sendQueue.enqueue(task);
                    foundTask = true;
                }
            }
            if (foundTask) {
                sendDelayedMessage(1, null, 0, 0, true);
            }
        }
    }

    /**
     * Always passes arg2 0. The IP-list callback needs arg2 1, so it calls sendHandlerMessage
     * directly.
     */
    public final void sendDelayedMessage(int what, Object obj, int arg1, long delayMills, boolean isCancelLast) {
        sendHandlerMessage(what, obj, arg1, 0, delayMills, isCancelLast);
    }

    /**
     * Limits keep-alive extension to about once per 5 s. If the last one ran over 5 s ago it runs
     * at once; otherwise, including when none has run yet, any pending one is replaced by one due
     * in 5 s. Sends at 0 s, 1 s and 3 s with no earlier extension therefore yield a single
     * extension at 8 s.
     */
    public final void scheduleKeepAlive(long timeout) {
        Message msg = this.keepAliveHandler.obtainMessage(10, (int) timeout, 0);
        if (this.lastHeartBeatTime > 0 && System.currentTimeMillis() - this.lastHeartBeatTime > 5000) {
            this.keepAliveHandler.sendMessage(msg);
            return;
        }
        this.keepAliveHandler.removeMessages(10);
        this.keepAliveHandler.sendMessageDelayed(msg, 5000L);
    }

    /**
     * Handles message 2: arg1 is the fp retry count, obj the reason, and arg2 1 means the IP list
     * was just pulled. It does nothing while an fp is in flight or done. Otherwise it may first
     * pull the IP list over HTTP, then enforces a minimum spacing between fps and a stable network
     * before calling sendFirstPacket.
     */
    public final void sendFirstPkgIfNeed(Message msg) {
        int retryTimes = msg.arg1;
        final String reason = "" + msg.obj;
        final boolean ignoreIPList = msg.arg2 == 1;
        Logger2.info("TcpNetworkManager", "[shark_tcp] doSendTcpFirstPkgIfNeed, retryTimes: " + retryTimes + " reason: " + reason);
        boolean success = false;
        if (this.fpState == 1 || this.fpState == 2) {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]doSendTcpFirstPkgIfNeed, sending or received fp, no more send, is received ? " + (this.fpState == 1));
            return;
        }
        if (ignoreIPList || !this.scheduler.isNeedPullHIPList()) {
            long nowMillis = System.currentTimeMillis();
            // Too soon after the previous fp, the attempt is retried after the full minimum
            // interval, not the remaining time. With a 5000 ms minimum and the last fp 2000 ms
            // ago, the next try comes 5000 ms later.
            if (Math.abs(nowMillis - this.lastFpTime) < this.sharkChannel.shark.builder.firstPkgMinIntervalMillis) {
                Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]first pkg too frequently, send delay");
                sendDelayedMessage(2, "delay_too_frequently:" + reason, retryTimes, this.sharkChannel.shark.builder.firstPkgMinIntervalMillis, true);
                return;
            }
            int waitForStable = 1;
            // If the network changed within the last 1000 ms, the fp is retried after 1 s instead.
            if (!NetworkMonitor.getInstance().isNetworkChanging(1 * 1000L)) {
                success = true;
            }
            if (success) {
                sendFirstPacket(reason, retryTimes, nowMillis);
                return;
            }
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]net state changing, send fp delay(s): " + waitForStable);
            sendDelayedMessage(2, "delay_waitfor_stable:" + reason, retryTimes, waitForStable * 1000L, true);
            return;
        }
        Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][ip_list_vpn]doSendTcpFirstPkgIfNeed, without match iplist, pullHIPListByHttp first");
        // The callback reposts message 2 with arg2 1 whatever errCode it gets, so the next attempt
        // skips the IP-list check rather than pulling again. The pull itself is given 60000 ms.
        this.scheduler.pullHIPListByHttp(this.sharkChannel.shark.builder.iplistConfig.pullIPListCmdId(), new ResultCallback<Integer>() {
            @Override // shark.ResultCallback
            public void onResult(Integer errCode) {
                Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp][ip_list_vpn]doSendTcpFirstPkgIfNeed-pullHIPListByHttp, onCallback errCode: " + errCode + ", goon send msg MSG_DELAY_SEND_FP, reason: " + reason + ", retryTimes: " + retryTimes);
                TcpNetworkManager.this.sendHandlerMessage(2, "pull_HIPList:" + reason, retryTimes, 1, 0L, true);
            }
        }, 60000L);
    }

    /**
     * Entry point for network-up signals. It clears fpFailed even when no reconnect follows, so
     * guessTcpWillSucc prefers TCP again, and posts message 7 after 100 ms so that a burst of
     * signals collapses into one.
     */
    public final void onNetworkOk(String src) {
        this.fpFailed = false;
        int refCount = this.connectionRefTracker.getRefCount();
        if (refCount <= 0) {
            Logger2.info("TcpNetworkManager", "[shark_tcp]onNetworkOK(), no tcp ref, ignore, refCount: " + refCount);
        } else if (!this.sharkChannel.shark.builder.autoReconnectEnable) {
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp_limit]onNetworkOK(), auto reconnect is not enable, refCount: " + refCount);
        } else {
            Logger2.info("TcpNetworkManager", "[shark_tcp]onNetworkOK(), with tcp ref, send MSG_ON_NEWTORK_OK, refCount: " + refCount + ", src: " + src);
            sendDelayedMessage(7, src, 0, 100, true);
        }
    }

    /**
     * Marks fp as sending and stamps lastFpTime before the request leaves, so sendFirstPkgIfNeed
     * ignores further fp messages and guessTcpWillSucc starts its 10 s window. The single packet
     * of type 997 gets a fresh id that serves as the task id and as FpCallback's seqNo.
     */
    public final void sendFirstPacket(final String reason, final int retryTimes, final long nowMillis) {
        this.lastFpTime = nowMillis;
        this.fpState = (byte) 2;
        Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]send first pkg, reason: " + reason + " retryTimes: " + retryTimes);
        ArrayList<PendingPacket> packetList = new ArrayList<>();
        PendingPacket p = new PendingPacket();
        p.type = 997;
        p.flag = StateHolders.getPrimaryHolder().nextId();
        packetList.add(p);
        this.sharkChannel.shark.getNetChannel().startTask(p.flag, 997, -1L, reason);
        HttpConfig.RequestData requestData = new HttpConfig.RequestData(1024, false, false, true, 0L, packetList, new FpCallback(p.flag, retryTimes, reason), 0L);
        this.sharkChannel.sendRequest(requestData);
    }

    public class FpCallback extends ResponseCallback {
        public int retryTimes;
        public String reason;

        public FpCallback(int seqNo, int retryTimes, String reason) {
            super(10997, 997, seqNo);
            this.retryTimes = retryTimes;
            this.reason = reason;
        }

        @Override // shark.TcpNetworkManager.ResponseCallback
        public void onSuccess(ReportRequest report) {
            Logger2.info("TcpNetworkManager", "[shark_kp][shark_tcp_status][shark_fp]fp success, mRetryTimes: " + this.retryTimes);
            // State is updated here directly, then the parked tasks are released on the send
            // thread through message 4.
            TcpNetworkManager.this.connectionBroken = false;
            TcpNetworkManager.this.fpState = (byte) 1;
            TcpNetworkManager.this.fpFailed = false;
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().logStep("TcpNetworkManager", 997, this.seqNo, 62, 0);
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().finishTask(this.seqNo);
            TcpNetworkManager.this.sendDelayedMessage(4, null, 0, 0, true);
            TcpNetworkManager.broadcastFpEvent(TcpNetworkManager.this.context, TcpNetworkManager.this.sharkChannel.shark.builder.sharkPkg, TcpNetworkManager.this.sharkChannel.shark.builder.instanceName, 0);
        }

        @Override // shark.TcpNetworkManager.ResponseCallback
        public void onFailure(int errCode, int dataRetCode) {
            int retCode = ESharkCode.getSharkRet(errCode);
            // A retry is allowed only on the first attempt (retryTimes 0), for codes that may
            // succeed, while reconnect attempts are below 5 and a reference is still held.
            final boolean retryThisTime = this.retryTimes < 1 && ESharkCode.isRetryMaySucc(retCode) && TcpNetworkManager.this.reconnectTimes < 5 && TcpNetworkManager.this.connectionRefTracker.getRefCount() > 0;
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp_status][shark_fp]fp fail, retCode: " + retCode + " dataRetCode: " + dataRetCode + " mRetryTimes: " + this.retryTimes + " need retry? " + retryThisTime);
            TcpNetworkManager.this.connectionBroken = true;
            TcpNetworkManager.this.fpState = (byte) 0;
            TcpNetworkManager.this.fpFailed = true;
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().logStep("TcpNetworkManager", 997, this.seqNo, 62, retCode);
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().finishAndReport(this.seqNo, !retryThisTime);
            // Message 5 fails all parked tasks even when a retry is scheduled next; arg1 carries
            // retCode for the mapping in handleFpFailed.
            TcpNetworkManager.this.sendDelayedMessage(5, null, retCode, 0, true);
            if (retryThisTime) {
                String str = "TcpNetworkManager";
                StringBuilder sb = new StringBuilder();
                sb.append("[shark_tcp][shark_fp]fp fail, ref count: ");
                sb.append(TcpNetworkManager.this.connectionRefTracker.getRefCount());
                sb.append(", retry send fp in ");
                sb.append(TcpNetworkManager.this.connectionRefTracker.getSharkConf().reconnectInterval);
                sb.append("s");
                Logger2.info(str, sb.toString());
                TcpNetworkManager.this.reconnectTimes = TcpNetworkManager.this.reconnectTimes + 1;
                // ++retryTimes passes 1 to the retry, so if the retry fails it is not retried
                // again.
                TcpNetworkManager.this.sendDelayedMessage(2, "delay_fp_retry:" + this.reason + ":" + retCode, ++this.retryTimes, ((long) TcpNetworkManager.this.connectionRefTracker.getSharkConf().reconnectInterval) * 1000, true);
            } else {
                Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]fp fail, should not retry, retCode: " + retCode);
            }
            // The broadcast carries the data result when the transport code was 0.
            if (retCode == 0) {
                retCode = dataRetCode;
            }
            TcpNetworkManager.broadcastFpEvent(TcpNetworkManager.this.context, TcpNetworkManager.this.sharkChannel.shark.builder.sharkPkg, TcpNetworkManager.this.sharkChannel.shark.builder.instanceName, retCode);
        }
    }

    /**
     * Builds and sends one heartbeat packet of type 999, allowing 30 s on the first attempt and 60
     * s on a retry. helloSeq is stored as ackState and mapped to the request's seqNo, and both
     * callback paths remove that mapping again.
     */
    public final void sendHeartBeat2(Message msg) {
        int retryTimes = msg.arg1;
        String reason = "" + msg.obj;
        Logger2.info("TcpNetworkManager", "[shark_tcp] handle msg: MSG_SEND_HB, retryTimes: " + retryTimes + " reason: " + reason);
        Logger2.info("TcpNetworkManager", "[shark_tcp][shark_hb][shark_conf]sendHeartBeat(), retryTimes: " + retryTimes + " reason: " + reason);
        ArrayList<PendingPacket> packetList = new ArrayList<>();
        PendingPacket p = new PendingPacket();
        p.type = 999;
        p.flag = StateHolders.getPrimaryHolder().nextId();
        packetList.add(p);
        byte helloSeq = StateHolders.getThirdHolder().nextByte();
        long timeout = retryTimes < 1 ? 30L : 60L;
        long timeoutMillis = 1000L * timeout;
        HttpConfig.RequestData requestData = new HttpConfig.RequestData(1024, false, true, false, 0L, packetList, new HeartBeatCallback(p.flag, retryTimes, reason, helloSeq), timeoutMillis);
        requestData.ackState = helloSeq;
        this.sharkChannel.shark.getNetChannel().startTask(p.flag, 999, timeoutMillis, reason);
        this.sharkChannel.shark.getNetChannel().putCmdFlag(helloSeq, requestData.seqNo);
        this.sharkChannel.sendRequest(requestData);
    }

    public class HeartBeatCallback extends ResponseCallback {
        public byte helloSeq;
        public String reason;
        public int retryTimes;

        public HeartBeatCallback(int seqNo, int retryTimes, String reason, byte helloSeq) {
            super(10999, 999, seqNo);
            this.retryTimes = retryTimes;
            this.reason = reason;
            this.helloSeq = helloSeq;
        }

        @Override // shark.TcpNetworkManager.ResponseCallback
        public void onSuccess(ReportRequest report) {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_hb]hb success, helloSeq: " + ((int) this.helloSeq) + " mRetryTimes: " + this.retryTimes + " reason: " + this.reason);
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().logStepWithFlow("TcpNetworkManager", 999, this.seqNo, 62, 0, "5/1");
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().finishTask(this.seqNo);
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().removeCmdFlag(this.helloSeq);
        }

        @Override // shark.TcpNetworkManager.ResponseCallback
        public void onFailure(int errCode, int dataRetCode) {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_hb]hb fail, retCode: " + errCode + " dataRetCode: " + dataRetCode + " helloSeq: " + ((int) this.helloSeq) + " mRetryTimes: " + this.retryTimes + " reason: " + this.reason);
            // Only a failed retry marks the connection broken and fp unsent, so one missed
            // heartbeat alone does not force a new fp.
            if (this.retryTimes >= 1) {
                Logger2.debug("TcpNetworkManager", "[shark_tcp][shark_hb]hb fail again, mark disconnect not handled for reconnect");
                TcpNetworkManager.this.connectionBroken = true;
                TcpNetworkManager.this.fpState = (byte) 0;
            }
            // Retried once after 2000 ms under the same limits as the fp retry, passing retryTimes
            // 1.
            boolean retryThisTime = this.retryTimes < 1 && ESharkCode.isRetryMaySucc(errCode) && TcpNetworkManager.this.reconnectTimes < 5 && TcpNetworkManager.this.connectionRefTracker.getRefCount() > 0;
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().logStep("TcpNetworkManager", 999, this.seqNo, 62, errCode);
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().finishAndReport(this.seqNo, !retryThisTime);
            TcpNetworkManager.this.sharkChannel.shark.getNetChannel().removeCmdFlag(this.helloSeq);
            if (retryThisTime) {
                Logger2.info("TcpNetworkManager", "[shark_tcp][shark_hb]hb fail, retry");
                TcpNetworkManager.this.sendDelayedMessage(8, "hb_retry:" + this.reason + ":" + errCode, ++this.retryTimes, 2000L, true);
            }
        }
    }

    public abstract class ResponseCallback implements HttpConfig.ResponseHandler {
        public int packetId = 0;
        public int cmdId = 0;
        public int seqNo = 0;

        public abstract void onFailure(int errCode, int dataRetCode);

        public abstract void onSuccess(ReportRequest reportRequest);

        public ResponseCallback(int packetId, int cmdId, int seqNo) {
            this.packetId = packetId;
            this.cmdId = cmdId;
            this.seqNo = seqNo;
        }

        @Override // shark.HttpConfig.ResponseHandler
        public void onResponse(boolean isOk, int retCode, int dataRetCode, ArrayList<ReportRequest> responseList) {
            if (retCode != 0) {
                onFailure(retCode, -1);
            } else if (this.cmdId == 999 && retCode == 0) {
                onSuccess(null);
            } else if (responseList != null && responseList.size() != 0) {
                // only the first non-null response decides the result
                for (ReportRequest next : responseList) {
                    if (next != null) {
                        int i = next.version;
                        if (i == 0 && next.resultCode == 0) {
                            onSuccess(next);
                            return;
                        }
                        onFailure(i, next.resultCode);
                        return;
                    }
                }
                // Reached when the list held only nulls; a null or empty list gets the same
                // -41002600 below.
                onFailure(-41002600, -1);
            } else {
                onFailure(-41002600, -1);
            }
        }
    }

    /**
     * Decides whether an fp-dependent task may go now, returning false only for fpState 1 on a
     * live socket or an unexpected state value. In every other case it consumes the task:
     * heartbeats are dropped with status 36, and other tasks go to waitingTasks with an fp
     * requested, unless one is already in flight (state 2), whose outcome will release or fail
     * them.
     */
    public final boolean handleFpState(SendTask task) {
        byte b = this.fpState;
        if (b == 1) {
            // The socket is closed although fpState still says 1, so fp state is reset and a new
            // fp is requested.
            if (!this.tcpConnection.isConnected()) {
                this.fpState = (byte) 0;
                if (task.request.isHb) {
                    Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]handleMessage(), [hb] connection is broken, , ignore heartbeat");
                    reportStatus(task.request, 36);
                    return true;
                }
                Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [others] connection is broken, wait and resend fp");
                reportStatus(task.request, 32);
                synchronized (this.queueLock) {
                    this.waitingTasks.add(task);
                }
                sendDelayedMessage(2, "conn_broken_didnt_monitored", 0, 0, true);
                return true;
            }
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [others] connection is ok");
        } else if (b != 2) {
            if (b != 0) {
                return false;
            }
            if (task.request.isHb) {
                Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]handleMessage(), [hb] fp not sent, ignore heartbeat");
                reportStatus(task.request, 36);
                return true;
            }
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [others] fp not sent, send fp & enqueue this task");
            reportStatus(task.request, 32);
            synchronized (this.queueLock) {
                this.waitingTasks.add(task);
            }
            sendDelayedMessage(2, "others_depend_on_fp", 0, 0, true);
            return true;
        } else if (task.request.isHb) {
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]handleMessage(), [hb] sending fp, ignore heartbeat");
            reportStatus(task.request, 36);
            return true;
        } else {
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [others] sending fp, enqueue this task and wait");
            reportStatus(task.request, 31);
            synchronized (this.queueLock) {
                this.waitingTasks.add(task);
                return true;
            }
        }
        return false;
    }

    /**
     * Connects for tasks that do not wait on fp and returns the connect result, or 0 when already
     * connected. A pending broken flag is cleared first and forces connect2(true); if that
     * reconnect fails, the next task takes the plain connect2(false) branch.
     */
    public final int connectIfNeeded(SendTask task) {
        if (this.connectionBroken) {
            this.connectionBroken = false;
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [!dependOnFP] last disconnect not handled, 1: reconnect");
            int result = this.tcpConnection.connect2(true);
            Logger2.info("TcpNetworkManager", "[shark_tcp]handleMessage(), [!dependOnFP] reconnect errCode: " + result);
            // A fresh socket has no fp yet, so fp state goes back to 0 unless this task is the fp
            // itself or an fp is already in flight.
            if (!task.request.isFp && this.fpState != 2) {
                this.fpState = (byte) 0;
                Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [!dependOnFP] last disconnect not handled, 2: not fp, mark fp not sent");
                return result;
            }
            return result;
        } else if (!this.tcpConnection.isConnected()) {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [!dependOnFP] not connected, 1: connect");
            int result2 = this.tcpConnection.connect2(false);
            Logger2.info("TcpNetworkManager", "[shark_tcp]handleMessage(), [!dependOnFP] connect errCode: " + result2);
            if (!task.request.isFp && this.fpState != 2) {
                this.fpState = (byte) 0;
                Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [!dependOnFP] not connected, 2: not fp, mark fp not sent");
                return result2;
            }
            return result2;
        } else {
            Logger2.info("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [!dependOnFP] connection is ok");
            return 0;
        }
    }

    /**
     * Public entry for TCP requests. With no network the request fails at once with -40220000
     * through dataListener. Otherwise a pending close is cancelled, non-heartbeat traffic extends
     * the keep-alive, and the task is queued with cmdType 0 for doSendTask2.
     */
    public void send2(HttpConfig.RequestData request) {
        Logger2.info("TcpNetworkManager", "[shark_tcp] send(), isFP: " + request.isFp + ", isHB: " + request.isHb);
        if (!NetworkUtil.isNetworkConnected()) {
            Logger2.warn("TcpNetworkManager", "[shark_w][shark_tcp] send(), no connect");
            this.dataListener.onFailure(true, -40220000, request);
            return;
        }
        this.sendHandler.removeMessages(6);
        reportStatus(request, 30);
        if (!request.isHb) {
            scheduleKeepAlive(request.timeoutMillis);
        }
        SendTask task = new SendTask(0, null, request);
        synchronized (this.queueLock) {
            this.sendQueue.enqueue(task);
        }
        sendDelayedMessage(1, null, 0, 0, true);
    }

    public final void reportStatus(HttpConfig.RequestData request, int status) {
        this.sharkChannel.shark.getNetChannel().logPacketResults("TcpNetworkManager", status, request, 0, 0);
    }

    /**
     * Null tasks are ignored. Callers pass codes that are already offset, so the listener never
     * sees a raw connection result.
     */
    public final void notifyTaskFailed(SendTask task, int retCode) {
        if (task == null) {
            return;
        }
        Logger2.info("TcpNetworkManager", "[send_control] tcp fail, notify up level: " + retCode);
        FailureListener listener = this.failureListener;
        if (listener != null) {
            listener.onSendFailed(task.request, retCode);
        }
    }

    /**
     * Empties sendQueue into newTasks in dequeue order, holding queueLock for the whole loop so
     * tasks enqueued concurrently cannot be added while it runs.
     */
    private void syncedMoveQueuedTasks(List<SendTask> newTasks) {
        synchronized (this.queueLock) {
            while (true) {
                SendTask task = this.sendQueue.dequeue();
                if (task == null) {
                    break;
                }
                newTasks.add(task);
            }
        }
    }

    /**
     * Announces each fp outcome as a broadcast limited to this app's package and guarded by the
     * shark permission string. It carries the shark package, the instance name and the result
     * code, which is 0 on success. Any Throwable is logged and swallowed, so a failed broadcast
     * does not break the fp callbacks.
     */
    public static void broadcastFpEvent(Context context, String pkg, String name, int retCode) {
        try {
            String action = String.format("action.fp.e:%s", context.getPackageName());
            Intent tpnsIntent = new Intent(action);
            tpnsIntent.setPackage(context.getPackageName());
            tpnsIntent.putExtra("k.s.p", pkg);
            tpnsIntent.putExtra("k.s.i", name);
            tpnsIntent.putExtra("k.rc", retCode);
            context.sendBroadcast(tpnsIntent, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger2.errorWithThrowable("TcpNetworkManager", "[shark_e][secret_key][shark_ipc]broadcastFPEvent(): " + e, e);
        }
    }
}
