/*
 * Relays network requests and push subscriptions between processes through an IPC bridge, acting
 * as client in one process and host in another. On the client, enqueueSend adds a Request to
 * pendingRequests and posts Msg_Send; the work handler moves the batch into inFlight, and a
 * ProxyTaskRunnable on the executor arms a timeout message and sends each request as a Bundle. The
 * host receives it in dispatchIpc and passes it on with a CallbackAdapter, whose reply comes back
 * through dispatchIpcCallback to invokeCallback, which removes the inFlight entry and runs the
 * caller's callback. pendingRequests, inFlight and pushListeners are changed only while holding
 * lock.
 */
package shark;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.IPCBridge;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack3;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.ISharkPushListener3;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SharkCommonConst;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.Triple;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SharkProcessProxy {
    /**
     * One batch of requests taken from pendingRequests by the work handler and sent on the
     * executor.
     */
    class ProxyTaskRunnable extends NamedRunnable {

        private List<Request> requests = new ArrayList<Request>();

        @Override
        public void execute() {
            // Connectivity is read once per batch, so every request in it either fails with
            // -1000002 or goes on to the timeout check.
            boolean isNetworkConnected = NetworkUtil.isNetworkConnected();
            for (Request req : requests) {
                if (!isNetworkConnected) {
                    Logger2.warn(TAG, "[shark_w] SharkProxyTaskRunnable.run(), 无网络");
                    // The request's seqNo is passed as the ipcSeqNo that keys inFlight, with 0 as
                    // the network seqNo because nothing was sent.
                    invokeCallback(req.seqNo, 0, req.cmdId, null,
                            -1000002, 0, null);
                    continue;
                }

                // A request that waited past its limit before sending fails with -1000017 and the
                // outlet is told of that connect result, without an IPC call.
                if (req.isTimedOut()) {
                    // 该请求已经超时
                    invokeCallback(req.seqNo, 0, req.cmdId, null,
                            -1000017, 0, null);
                    outlet.onConnectResult(req.cmdId, -1000017);
                    continue;
                }

                // The timeout fires 5 s after the request's limit, or after 10 min + 5 s = 605000
                // ms when timeoutMs is zero or negative; timeoutMs = 15000 posts it 20000 ms out.
                // It is armed before ipcCall so a reply that never arrives still ends the request.
                long timeout = 10 * 60 * 1000 + 5000;
                if (req.timeoutMs > 0) {
                    timeout = req.timeoutMs + 5000;
                }
                // What 2 is Msg_Timeout and obj is the Request itself, which lets invokeCallback
                // cancel exactly this message.
                Message msg = Message.obtain(handler, 2, req);
                SharkProcessProxy.this.handler.sendMessageDelayed(msg, timeout);

                // Raw bytes are used when given; otherwise the JCE request is serialized so the
                // bundle always carries bytes.
                byte[] reqData = req.requestData;
                if (reqData == null) {
                    reqData = JceStructUtil.jceStructToUTF8ByteArray(req.requestJce);
                }

                Bundle data = new Bundle();
                data.putInt(KEY_RUN_TYPE, RUN_TYPE_SEND_SHARK);
                // This process's pid; handleSendSharkCallback drops replies whose pid differs from
                // it.
                data.putInt(KEY_PID, pid);
                data.putInt(KEY_CMD, req.cmdId);
                data.putLong(KEY_CONTEXT_ID, req.contextId);
                // The proxy's seqNo travels as the IPC sequence number and comes back in the reply
                // to find the inFlight entry.
                data.putInt(KEY_IPC_SEQ_NO, req.seqNo);
                data.putInt(KEY_PARENT_SEQ_NO, req.parentSeqNo);
                data.putLong(KEY_PHID, req.parentId);
                data.putByteArray(KEY_REQUEST_DATA, reqData);
                data.putInt(KEY_FLAG, req.flag);
                data.putLong(KEY_TIMEOUT, req.timeoutMs);
                data.putLong(KEY_PARENT_CREATE_TIME, req.parentTime);
                data.putLong(KEY_CREATE_TIME, req.createTime);
                data.putInt(KEY_DATA_TYPE, req.dataType);
                data.putParcelable(KEY_EXTRA, req.extra);

                Logger2.info(TAG, "[shark_ipc] run sendShark proxy task, ipcCall with bundle: " +
                        "" + data);
                ipcBridge.ipcCall(data);
            }
        }

        /**
         * Filled under lock by the handler before the task is submitted, so execute sees the whole
         * batch.
         */
        void addRequests(List<Request> requests) {
            synchronized (lock) {
                this.requests.addAll(requests);
            }
        }
    }

    /**
     * One client request with what is needed to send it, time it out and decode its reply;
     * createTime is stamped when the object is built.
     */
    private class Request {
        int seqNo;
        int parentSeqNo;
        long parentId;
        ISharkCallBack callback;
        int cmdId;
        long contextId;
        JceStruct requestJce;
        byte[] requestData;
        JceStruct responseJce;
        int flag;
        long timeoutMs;
        long parentTime;
        long createTime = System.currentTimeMillis();
        int dataType = 0;
        SharkExtra extra;

        Request(int seqNo,
                int parentSeqNo,
                long parentId,
                long contextId,
                int cmdId,
                JceStruct requestJce,
                byte[] requestData,
                JceStruct responseJce,
                int flag,
                ISharkCallBack callback,
                long timeoutMs,
                long parentTime, SharkExtra extra) {
            this.seqNo = seqNo;
            this.parentSeqNo = parentSeqNo;
            this.parentId = parentId;

            this.cmdId = cmdId;
            this.contextId = contextId;
            this.requestJce = requestJce;
            this.requestData = requestData;
            this.responseJce = responseJce;
            this.flag = flag;
            this.callback = callback;
            this.timeoutMs = timeoutMs;
            this.parentTime = parentTime;
            this.extra = extra;
        }

        /**
         * Compares elapsed time with timeoutMs, or with WAKELOCK_TIMEOUT when timeoutMs is zero or
         * negative; abs keeps the gap positive if the clock moves back. Example: timeoutMs -1,
         * created 700000 ms ago, gives 700000 >= 605000, so it is timed out.
         */
        boolean isTimedOut() {
            long cur = System.currentTimeMillis();
            long deltaTime = Math.abs(cur - createTime);
            long timeout = timeoutMs > 0 ? timeoutMs : WAKELOCK_TIMEOUT;
            return deltaTime >= timeout;
        }

    }

    /**
     * Runs on the context's looper and handles batching of sends and per-request timeouts.
     */
    private class WorkHandler extends TimedHandler {

        public WorkHandler(Looper looper) {
            super(looper, "SharkProcessProxy-WorkHandler");
        }

        @Override
        public void processMessage(Message msg) {
            try {
                switch (msg.what) {
                    // All pending requests move into the task and into inFlight in one locked step
                    // before the task is submitted, so a reply can find its entry; when several
                    // Msg_Send messages queue up, later ones take an empty batch.
                    case Msg_Send:
                        ProxyTaskRunnable task = new ProxyTaskRunnable();
                        synchronized (lock) {
                            task.addRequests(pendingRequests);
                            for (Request req : pendingRequests) {
                                inFlight.put(Integer.valueOf(req.seqNo), req);
                            }
                            pendingRequests.clear();
                        }
                        executor.submit(task);
                        break;
                    case Msg_Timeout:
                        // Fails the request with the wrapped -2050000 code; if a reply already
                        // removed it from inFlight, invokeCallback only logs a warning.
                        Request req = (Request) msg.obj;
                        invokeCallback(req.seqNo, 0, req.cmdId, null,
                                ESharkCode.getSharkRet(-2050000), 0, null);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions are logged and not rethrown from the handler.
                Logger2.error(TAG, "[shark_e]exception: " + e, e);
            }
        }

    }

    static final String TAG = "SharkProcessProxy";
    private static final int Msg_Send = 1;
    private static final int Msg_Timeout = 2;
    /**
     * 10 min + 5 s = 605000 ms, the default limit for requests without their own timeout.
     */
    private static final long WAKELOCK_TIMEOUT = 10 * 60 * 1000 + 5000;

    // Bundle keys of the IPC messages
    static final String KEY_RUN_TYPE = "s.rt";
    /**
     * Both sides and both adapters read and write these keys, so client and host must agree on
     * every string.
     */
    static final String KEY_PID = "s.pid";
    static final String KEY_CMD = "s.cm";
    static final String KEY_CONTEXT_ID = "s.ci";
    static final String KEY_IPC_SEQ_NO = "s.isn";
    static final String KEY_PARENT_SEQ_NO = "s.psn";
    static final String KEY_REQUEST_DATA = "s.rqd";
    static final String KEY_FLAG = "s.f";
    static final String KEY_TIMEOUT = "s.t";
    static final String KEY_PARENT_CREATE_TIME = "s.pht";
    static final String KEY_CREATE_TIME = "s.bt";
    static final String KEY_DATA_TYPE = "s.dt";
    static final String KEY_EXTRA = "s.extra";
    static final String KEY_CALLER_INFO = "s.cia";
    static final String KEY_SEQ_NO = "s.sn";
    static final String KEY_RESULT_CODE = "s.rc";
    static final String KEY_DATA_RESULT_CODE = "s.drc";
    static final String KEY_RESPONSE_DATA = "s.rpd";
    static final String KEY_PHID = "s.phid";
    static final String KEY_PHD = "s.phd";

    // Run types of the IPC messages
    static final int RUN_TYPE_SEND_SHARK = 1;
    /**
     * Types 1 to 3 go from client to host through dispatchIpc; 100 and 101 come back through
     * dispatchIpcCallback.
     */
    static final int RUN_TYPE_REGISTER_PUSH = 2;
    static final int RUN_TYPE_UNREGISTERPUSH = 3;
    static final int RUN_TYPE_SEND_SHARK_CALLBACK = 100;
    static final int RUN_TYPE_PUSH_CALLBACK = 101;

    private ISharkOutlet outlet;
    private SharkImpl context;
    private Handler handler;
    private ExecutorService executor;
    /**
     * Issues the seqNo values that key inFlight.
     */
    private IdGenerator sequencer;

    private final Object lock = new Object();
    /**
     * Requests waiting for the next Msg_Send.
     */
    private ArrayList<Request> pendingRequests = new ArrayList<Request>();
    /**
     * Sent requests by seqNo, held until a reply, a failure or a timeout removes them.
     */
    private Map<Integer, Request> inFlight = new HashMap<Integer, SharkProcessProxy.Request>();

    /**
     * At most one response template and listener per command id.
     */
    private Map<Integer, Pair<JceStruct, ISharkPushListener>> pushListeners = new HashMap<Integer, Pair<JceStruct, ISharkPushListener>>();
    private int pid;
    private IPCBridge ipcBridge;

    public SharkProcessProxy(ISharkOutlet outlet, SharkImpl context) {
        this.outlet = outlet;
        this.context = context;
        this.pid = Process.myPid();
        // The handler runs on the context's looper while IPC calls go to the executor, keeping
        // bridge calls off the caller's thread.
        this.handler = new WorkHandler(context.getOrCreateLooper());
        this.executor = ThreadPools.newSingleThreadExecutor("SharkProcessProxy-WorkQueue");
        this.sequencer = new IdGenerator();
        // Taken from the context's builder; both ipcCall and ipcCallback go through this bridge.
        this.ipcBridge = this.context.builder.ipcBridge;
    }

    /**
     * Static accessors let the adapters reach the bridge and executor.
     */
    public static IPCBridge getIpcBridge(SharkProcessProxy proxy) {
        return proxy.ipcBridge;
    }

    public static ExecutorService getExecutor(SharkProcessProxy proxy) {
        return proxy.executor;
    }

    public void enqueueSend(long contextId, int parentSeqNo, long parentId,
                            int cmd, JceStruct requestJce, byte[] requestData,
                            JceStruct responseJce, int flag, ISharkCallBack listener,
                            long timeout, long parentTime, int dataType, SharkExtra extra) {
        // Each request gets a fresh id; dataType is set afterwards because the constructor has no
        // parameter for it.
        Request req = new Request(sequencer.nextId(), parentSeqNo, parentId, contextId, cmd,
                requestJce, requestData, responseJce, flag, listener, timeout, parentTime, extra);
        req.dataType = dataType;
        synchronized (lock) {
            pendingRequests.add(req);
        }
        // Every enqueue posts Msg_Send; the handler sends all requests queued so far.
        handler.sendEmptyMessage(Msg_Send);
    }

    public void registerPush(long contextId, final int cmdId, JceStruct retJce,
                             ISharkPushListener listener) {
        synchronized (lock) {
            // Only the first listener per command is kept and registered over IPC; a later call
            // for the same cmdId is logged and ignored.
            if (!pushListeners.containsKey(cmdId)) {
                pushListeners.put(Integer.valueOf(cmdId),
                        new Pair<JceStruct, ISharkPushListener>(retJce, listener));
                // Submitted while holding lock, but the IPC call itself runs later on the
                // executor.
                executor.submit(new NamedRunnable(
                        "shark-regpush-fp") {
                    @Override
                    public void execute() {
                        Logger2.info(TAG,
                                "[shark_push]registerSharkPush-ipcCall, cmdId: " + cmdId);
                        Bundle data = new Bundle();
                        data.putInt(KEY_RUN_TYPE, RUN_TYPE_REGISTER_PUSH);
                        data.putLong(KEY_CONTEXT_ID, contextId);
                        data.putInt(KEY_CMD, cmdId);
                        ipcBridge.ipcCall(data);
                    }
                });
            } else {
                Logger2.error(TAG,
                        "[shark_e][shark_push]registerSharkPush(), only one listener is allowed "
                                + "for every cmdId, cmdId: " + cmdId);
            }
        }
    }

    public ISharkPushListener unregisterPush(final int cmdId, final int flag) {
        ISharkPushListener listener;
        synchronized (lock) {
            // Returns the removed listener, or null when none was registered; the unregister IPC
            // is sent only in the first case.
            Pair<JceStruct, ISharkPushListener> pair = pushListeners.remove(Integer.valueOf(cmdId));
            listener = pair != null ? pair.second : null;
        }
        if (listener != null) {
            Logger2.info(TAG,
                    "[shark_push]unregisterSharkPush-ipcCall, cmdId: " + cmdId + " flag: " + flag);
            executor.submit(new NamedRunnable("shark-unregpush-fp") {
                @Override
                public void execute() {
                    Bundle data = new Bundle();
                    data.putInt(KEY_RUN_TYPE, RUN_TYPE_UNREGISTERPUSH);
                    data.putInt(KEY_CMD, cmdId);
                    data.putInt(KEY_FLAG, flag);
                    ipcBridge.ipcCall(data);
                }
            });
        }
        return listener;
    }

    /**
     * Delivers the outcome for the request keyed by ipcSeqNo, whether it comes from a reply, a
     * network failure or a timeout.
     */
    private void invokeCallback(final int ipcSeqNo,
                                final int seqNo,
                                final int cmdId,
                                final byte[] responseData,
                                final int resultCode,
                                final int dataResultCode,
                                final SharkExtra extra) {

        Request request = null;
        synchronized (lock) {
            // Removing under lock means the first of reply, failure or timeout delivers the result
            // and any later call finds nothing.
            request = inFlight.remove(Integer.valueOf(ipcSeqNo));
        }

        if (request != null && request.callback != null) {
            final Request requestCopy = request;
            // Cancels the pending Msg_Timeout for this request so it cannot fire after the result.
            handler.removeMessages(2, request);

            NamedRunnable callback = new NamedRunnable() {
                @Override
                public void execute() {
                    ISharkCallBack cb = requestCopy.callback;
                    // ISharkCallBack3 receives raw bytes; other callbacks get the payload decoded
                    // against the request's response template, and SharkCallBackAdapter also gets
                    // extra.
                    if (cb instanceof ISharkCallBack3) {
                        ((ISharkCallBack3) cb).onFinish(seqNo, cmdId, resultCode, dataResultCode,
                                responseData);
                    } else if (cb instanceof SharkCallBackAdapter) {
                        JceStruct rsp = JceStructUtil
                                .getJceStruct(responseData, requestCopy.responseJce, false);
                        ((SharkCallBackAdapter) requestCopy.callback).onCallResult(seqNo, cmdId,
                                resultCode, dataResultCode, rsp, extra);
                    } else {
                        // callback 转成原生回调
                        JceStruct rsp = JceStructUtil
                                .getJceStruct(responseData, requestCopy.responseJce, false);
                        requestCopy.callback
                                .onFinish(seqNo, cmdId, resultCode, dataResultCode, rsp);
                    }
                }
            };

            // Flag bits pick the thread: 8 uses the thread pool, 16 the context's outer callback
            // queue, and anything else goes by priority, with 96 or above going to the urgent
            // pool.
            int runType = SharkCommonConst.getCallbackRunType(request.flag);
            switch (runType) {
                case 8:
                    ThreadPools.addTask(callback, "shark-callback-fp");
                    break;
                case 16:
                    context.post2OuterCallbackQueue(callback, "shark-callback-fp");
                    break;
                default:
                    // 自动归类
                    int priority = SharkCommonConst.getPriority(request.flag);
                    if (priority >= 96) {
                        ThreadPools.addUrgentTask(callback, "shark-callback-fp");
                    } else {
                        ThreadPools.addTask(callback, "shark-callback-fp");
                    }
                    break;
            }

        } else {
            Logger2.warn(TAG,
                    "[shark_w] callBack(), no callback for ipcSeqNo: " + ipcSeqNo);
        }
    }

    /**
     * Host side: runs the request named by the run type; a missing run type reads as 0 and, like
     * other unknown types, is ignored.
     */
    public void dispatchIpc(Bundle data) {
        int runType = data.getInt(KEY_RUN_TYPE);
        switch (runType) {
            case RUN_TYPE_SEND_SHARK:
                handleSendShark(data);
                break;
            case RUN_TYPE_REGISTER_PUSH:
                handleRegisterPush(data);
                break;
            case RUN_TYPE_UNREGISTERPUSH:
                handleUnregisterPush(data);
                break;
            default:
                break;
        }
    }

    /**
     * Client side: handles replies and pushes relayed from the host.
     */
    public void dispatchIpcCallback(Bundle data) {
        int runType = data.getInt(KEY_RUN_TYPE);
        switch (runType) {
            case RUN_TYPE_SEND_SHARK_CALLBACK:
                handleSendSharkCallback(data);
                break;
            case RUN_TYPE_PUSH_CALLBACK:
                handlePushCallback(data);
                break;
            default:
                break;
        }
    }

    private void handleSendShark(Bundle data) {
        // "not set" is used when the bundle carries no caller info.
        final String callerInfo = data.getString(KEY_CALLER_INFO, "not set");
        int pid = data.getInt(KEY_PID);
        final int cmd = data.getInt(KEY_CMD);
        long contextId = data.getLong(KEY_CONTEXT_ID);
        final int ipcSeqNo = data.getInt(KEY_IPC_SEQ_NO);
        int parentSeqNo = data.getInt(KEY_PARENT_SEQ_NO);
        long parentId = data.getLong(KEY_PHID);
        byte[] requestData = data.getByteArray(KEY_REQUEST_DATA);
        int flag = data.getInt(KEY_FLAG);
        long timeout = data.getLong(KEY_TIMEOUT);
        long parentTime = data.getLong(KEY_PARENT_CREATE_TIME);
        int dataType = data.getInt(KEY_DATA_TYPE);
        SharkExtra extra = data.getParcelable(KEY_EXTRA);

        Logger2.debug(TAG, "[shark_ipc] doHandleSendShark, cmdId: " +
                cmd + " fromPid: " + pid);

        // Passes raw bytes with no JCE structs, so the result arrives in the adapter's byte-array
        // onFinish and is relayed back; the same adapter fills both callback parameters.
        CallbackAdapter adapter = new CallbackAdapter(this, callerInfo);
        context.sendSharkFull(pid, ipcSeqNo, parentSeqNo, parentId, contextId, cmd, null,
                requestData, null, flag, adapter, adapter, timeout, parentTime, dataType, extra);
    }

    private void handleRegisterPush(Bundle data) {
        final String callerInfo = data.getString(KEY_CALLER_INFO, "not set");
        long contextId = data.getLong(KEY_CONTEXT_ID);
        final int cmd = data.getInt(KEY_CMD);

        Logger2.debug(TAG, "[shark_ipc] doHandleRegisterPush, cmdId: " + cmd);
        PushAdapter adapter = new PushAdapter(this, callerInfo);
        // The PushAdapter forwards each push for cmd to the client process.
        context.registerPush(contextId, cmd, null, adapter, true);
    }

    private void handleUnregisterPush(Bundle data) {
        int cmd = data.getInt(KEY_CMD);
        int flag = data.getInt(KEY_FLAG);

        Logger2.debug(TAG, "[shark_ipc] doHandleUnregisterPush, cmdId: " + cmd);
        context.unregisterPush(cmd, flag);
    }

    private void handleSendSharkCallback(Bundle data) {
        int pid = data.getInt(KEY_PID);
        int ipcSeqNo = data.getInt(KEY_IPC_SEQ_NO);
        int seqNo = data.getInt(KEY_SEQ_NO);
        int cmd = data.getInt(KEY_CMD);
        int resultCode = data.getInt(KEY_RESULT_CODE);
        int dataResultCode = data.getInt(KEY_DATA_RESULT_CODE);
        byte[] responseData = data.getByteArray(KEY_RESPONSE_DATA);
        SharkExtra extra = data.getParcelable(KEY_EXTRA);

        // Replies carry the requester's pid; one aimed at another process is logged and dropped.
        if (this.pid != pid) {
            Logger2.warn(TAG,
                    "[shark_w] doHandleSendSharkCallback(), pid not match, my pid: " + this.pid +
                            " pid: " + pid);
            return;
        }

        Logger2.info(TAG, "[shark_ipc] doHandleSendSharkCallback, cmdId: " + cmd);
        invokeCallback(ipcSeqNo, seqNo, cmd, responseData, resultCode, dataResultCode, extra);
    }

    private void handlePushCallback(Bundle data) {
        final int seqNo = data.getInt(KEY_SEQ_NO);
        final int cmd = data.getInt(KEY_CMD);
        final long pushId = data.getLong(KEY_PHID);
        final byte[] pushData = data.getByteArray(KEY_PHD);
        final SharkExtra extra = data.getParcelable(KEY_EXTRA);

        // A missing pair or listener means the push is logged and dropped.
        final Pair<JceStruct, ISharkPushListener> listenerPair = this.pushListeners.get(cmd);
        if (listenerPair == null || listenerPair.second == null) {
            Logger2.warn(TAG,
                    "[shark_w][shark_push]push(), nobody listener to it, cmdId: " + cmd +
                            " pushId: " + pushId + " listenerPair: " + listenerPair);
            return;
        }

        Logger2.info(TAG,
                "[shark_ipc] doHandlePushCallback, cmdId: " + cmd + " pushId: " + pushId);

        // The listener runs on the outer callback queue; a non-null reply triple becomes a new
        // request whose command is ret.second and whose payload is ret.third.
        context.post2OuterCallbackQueue(new NamedRunnable() {
            @Override
            public void execute() {
                ISharkPushListener listener = listenerPair.second;
                if (listener instanceof ISharkPushListener3) {
                    ISharkPushListener3 listener3 = (ISharkPushListener3) listener;
                    Triple<Long, Integer, byte[]> ret = listener3
                            .onRecvPush(seqNo, pushId, cmd, pushData);
                    // A null reply sends nothing and posts no Msg_Send.
                    if (ret == null) {
                        return;
                    }
                    // The reply is tied to the push: parentSeqNo is the push seqNo and parentId
                    // the push id, context id is -1, there is no callback, and timeout -1 falls
                    // back to 605000 ms.
                    Request req = new Request(sequencer.nextId(), seqNo, pushId, -1, ret.second,
                            null, ret.third, null, 1073741824, null, -1, 0, extra);
                    synchronized (lock) {
                        pendingRequests.add(req);
                    }
                } else {
                    // callback 转成原生回调
                    JceStruct rsp = JceStructUtil
                            .getJceStruct(pushData, listenerPair.first, false);

                    Triple<Long, Integer, JceStruct> ret;
                    // PushListenerAdapter also receives extra through onPush.
                    if (listenerPair.second instanceof PushListenerAdapter) {
                        ret = ((PushListenerAdapter) listenerPair.second)
                                .onPush(seqNo, pushId, cmd, rsp, extra);
                    } else {
                        ret = listenerPair.second.onRecvPush(seqNo, pushId, cmd, rsp);
                    }

                    if (ret == null) {
                        return;
                    }

                    Request req = new Request(sequencer.nextId(), seqNo, pushId, -1,
                            ret.second, ret.third, null, null, 1073741824, null, -1, 0, extra);

                    synchronized (lock) {
                        pendingRequests.add(req);
                    }
                }

                // Reached by both branches only after the reply request is queued.
                handler.sendEmptyMessage(Msg_Send);
            }
        }, "shark-dispatch-push-fp");
    }

}
