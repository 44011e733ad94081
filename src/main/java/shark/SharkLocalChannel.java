/*
 * Connects callers in this process to the server through HttpConfig. start must run first, because
 * httpConfig and vidManager stay null until then and most methods use them directly. sendShark
 * wraps each request in a PendingPacket, tracks it on the net channel, and on response picks the
 * reply with the same seq for deliver. deliver chooses the callback form on the outer callback
 * queue. Pushes reach onPush, which looks up the listener stored for their cmdId in pushListeners
 * under that map's lock. The guid and VID helpers are built on sendShark2 and VidManager.
 */
package shark;

import Protocol.MShark.RegistEnvelope;
import Protocol.MShark.SharkText;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack3;
import com.tencent.tmf.shark.api.ISharkCallBackPro;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.ISharkPushListenerPro;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.IVidTicketCallback;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.SharkHandler;
import com.tencent.tmf.shark.api.Triple;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel of this process: turns each request into a packet of its own, hands the reply or
 * failure to its callback, and routes pushes to their listeners, whose answers go back as
 * requests. A packet's "traceId" and "pushId" travel in its extra map (attributes in replies).
 */
public class SharkLocalChannel {
    public static final String TAG = "SharkLocalChannel";
    // the channel's own cmd that asks for a guid: RegistEnvelope in, SharkText{guid} out
    static final int CMD_REGIST_GUID = 794;

    public Context context;
    public ISharkOutlet outlet;
    public SharkImpl shark;
    public HttpConfig httpConfig;
    public VidManager vidManager;
    /**
     * Keyed by cmdId. Each value pairs the template struct used to decode a push with its
     * listener. Every access synchronizes on the map itself.
     */
    public final SparseArray<Pair<JceStruct, ISharkPushListener>> pushListeners = new SparseArray<>();

    public SharkLocalChannel(Context context, ISharkOutlet outlet, SharkImpl shark) {
        this.context = context;
        this.outlet = outlet;
        this.shark = shark;
    }

    /**
     * Builds the session core and the VID manager; their push listeners register here.
     */
    public synchronized void start() {
        // A second call keeps the existing objects, so start can be called more than once.
        if (httpConfig == null) {
            httpConfig = new HttpConfig(context, outlet, shark, this);
            vidManager = new VidManager(context, httpConfig, 0);
        }
    }

    private TcpNetworkManager tcp() {
        // Null before start, which makes the TCP methods below do nothing until then.
        return httpConfig == null ? null : httpConfig.wharf.tcpManager;
    }

    public void restart(boolean isForce, long delayMillis) {
        // Runs the reconnect on httpConfig's timer after delayMillis, so start must already have
        // run.
        httpConfig.timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnectTcpChannel();
            }
        }, delayMillis);
    }

    public void startTcpChannel() {
        if (tcp() != null) {
            tcp().addTcpRef();
        }
    }

    public void reconnectTcpChannel() {
        if (tcp() != null) {
            tcp().ensureConnect();
        }
    }

    public void startMainChannel() {
        // Only ensures a guid exists, without a callback.
        registerGuidCallback(null);
    }

    public boolean isConnected() {
        return tcp() != null && tcp().isConnectedAndNotBroken();
    }

    public WeakReference<SharkHandler> sendShark(final int pid, final int ipcSeq, int pushSeqNo, long pushId, long callerIdent, final int cmdId, JceStruct req, byte[] postData, final JceStruct resp, int flags, ISharkCallBack callBack, ISharkCallBackPro callBackPro, long timeout, long parentTime, int dataType, SharkExtra extra) {
        final PendingPacket packet = new PendingPacket();
        packet.type = cmdId;
        // An answer to a push reuses the push's seqNo as its seq; other requests take the next id
        // from the primary state holder.
        packet.flag = pushSeqNo != 0 ? pushSeqNo : StateHolders.getPrimaryHolder().nextId();
        // Raw postData takes precedence, and req is encoded only when postData is absent.
        packet.payload = postData != null ? postData : JceStructUtil.jceStructToUTF8ByteArray(req);
        // The extra map is created only when there is a pushId or a traceId to carry.
        if (pushId != 0 || (extra != null && extra.getTraceId() != null)) {
            packet.extra = new HashMap<>();
            if (pushId != 0) {
                packet.extra.put("pushId", String.valueOf(pushId));
            }
            if (extra != null && extra.getTraceId() != null) {
                packet.extra.put("traceId", extra.getTraceId());
            }
        }
        final SharkHandler handler = new SharkHandler();
        // When both callbacks are given, the Pro one is used and the plain one is ignored.
        final ISharkCallBack cb = callBackPro != null ? callBackPro : callBack;
        ArrayList<PendingPacket> packets = new ArrayList<>();
        packets.add(packet);
        // The task is started under packet.flag, so finishTask in the response handler closes the
        // same entry.
        shark.getNetChannel().startTask(packet.flag, cmdId, timeout, null);
        // flags 512/1024/2048/2560 choose the channel
        httpConfig.sendRequest(new HttpConfig.RequestData(flags & 0xE00, false, false, false, 0L, packets, new HttpConfig.ResponseHandler() {
            @Override
            public void onResponse(boolean retryMaySucc, int retCode, int dataRetCode, ArrayList<ReportRequest> items) {
                ReportRequest reply = null;
                if (items != null) {
                    for (ReportRequest r : items) {
                        // If several items share the seq, the last one wins.
                        if (r != null && r.seq == packet.flag) {
                            reply = r;
                        }
                    }
                }
                // A successful exchange without a matching reply becomes error -21002600, so below
                // this point retCode 0 implies reply is not null.
                if (retCode == 0 && reply == null) {
                    retCode = -21002600;
                }
                shark.getNetChannel().logStep(TAG, cmdId, packet.flag, 62, retCode);
                shark.getNetChannel().finishTask(packet.flag);
                handler.setState(2);
                if (cb != null) {
                    // With no reply, cmdId is reported as cmdId + 10000 (for example, 794 gives
                    // 10794). With retCode 0, the server's code comes from reply.version.
                    deliver(cb, resp, pid, ipcSeq, packet.flag, reply != null ? reply.type : cmdId + 10000, retCode != 0 ? retCode : reply.version, reply == null ? 0 : reply.resultCode, reply);
                }
            }
        }, timeout));
        return new WeakReference<>(handler);
    }

    private void deliver(final ISharkCallBack cb, final JceStruct resp, final int pid, final int ipcSeq, final int seqNo, final int cmdId, final int retCode, final int dataRetCode, ReportRequest reply) {
        // On failure the callback gets null data even if a reply arrived.
        final byte[] data = reply == null || retCode != 0 ? null : reply.payload;
        final SharkExtra extra = extraOf(reply);
        shark.post2OuterCallbackQueue(new NamedRunnable() {
            @Override
            public void execute() {
                // The order of the checks matters. The Pro form gets raw bytes plus pid, ipcSeq
                // and extra, and ISharkCallBack3 gets raw bytes. The adapter and the plain
                // callback get data decoded with resp as template.
                if (cb instanceof ISharkCallBackPro) {
                    ((ISharkCallBackPro) cb).onFinish(pid, ipcSeq, seqNo, cmdId, retCode, dataRetCode, data, extra);
                } else if (cb instanceof ISharkCallBack3) {
                    ((ISharkCallBack3) cb).onFinish(seqNo, cmdId, retCode, dataRetCode, data);
                } else if (cb instanceof SharkCallBackAdapter) {
                    ((SharkCallBackAdapter) cb).onCallResult(seqNo, cmdId, retCode, dataRetCode, JceStructUtil.getJceStruct(data, resp, false), extra);
                } else {
                    cb.onFinish(seqNo, cmdId, retCode, dataRetCode, JceStructUtil.getJceStruct(data, resp, false));
                }
            }
        }, "shark-callback");
    }

    private static SharkExtra extraOf(ReportRequest r) {
        // Only the traceId attribute is carried over; with no traceId the extra is null.
        String traceId = r == null || r.attributes == null ? null : r.attributes.get("traceId");
        return traceId == null ? null : new SharkExtra().putTraceId(traceId);
    }

    /**
     * A push from the server: its listener runs on the outer callback queue and a Triple it
     * returns is sent back under the push's seqNo and pushId.
     */
    public void onPush(final ReportRequest push) {
        final Pair<JceStruct, ISharkPushListener> pair;
        synchronized (pushListeners) {
            // Only the lookup holds the lock; the listener runs later on the callback queue
            // without it.
            pair = pushListeners.get(push.type);
        }
        if (pair == null) {
            Logger2.warn(TAG, "[shark_w][shark_push]onPush(), nobody listens to cmdId: " + push.type);
            return;
        }
        // A push without a pushId attribute gets 0, which sendShark then leaves out of the
        // answer's extra.
        final long pushId = push.attributes != null && push.attributes.get("pushId") != null ? Long.parseLong(push.attributes.get("pushId")) : 0L;
        final SharkExtra extra = extraOf(push);
        shark.post2OuterCallbackQueue(new NamedRunnable() {
            @Override
            public void execute() {
                Triple<Long, Integer, JceStruct> ret;
                // The Pro listener decodes the payload itself; the others get it decoded with the
                // registered template.
                if (pair.second instanceof ISharkPushListenerPro) {
                    ret = ((ISharkPushListenerPro) pair.second).onRecvPush(push.seq, pushId, push.type, push.payload, extra);
                } else {
                    JceStruct struct = JceStructUtil.getJceStruct(push.payload, pair.first, false);
                    ret = pair.second instanceof PushListenerAdapter ? ((PushListenerAdapter) pair.second).onPush(push.seq, pushId, push.type, struct, extra) : pair.second.onRecvPush(push.seq, pushId, push.type, struct);
                }
                if (ret != null) {
                    // The answer uses ret.first as pushId, ret.second as cmdId and ret.third as
                    // body, under the push's seq. Flag 1073741824 has no channel bits, no callback
                    // is given, and the timeout is -1.
                    sendShark(Process.myPid(), 0, push.seq, ret.first, 1L, ret.second, ret.third, null, null, 1073741824, null, null, -1L, 0L, 0, extra);
                }
            }
        }, "shark-dispatch-push");
    }

    /**
     * One listener per cmdId; a later one replaces it.
     */
    public void registerPush(long callerIdent, int cmdId, JceStruct push, ISharkPushListener listener, boolean fromIpc) {
        synchronized (pushListeners) {
            // put replaces any earlier pair for the same cmdId.
            pushListeners.put(cmdId, new Pair<>(push, listener));
        }
    }

    public ISharkPushListener unregisterPush(int cmdId, int flag) {
        synchronized (pushListeners) {
            Pair<JceStruct, ISharkPushListener> pair = pushListeners.get(cmdId);
            // Returns the removed listener, or null if none was registered.
            pushListeners.remove(cmdId);
            return pair == null ? null : pair.second;
        }
    }

    /**
     * Gives the stored guid, or registers the device record for one and stores it.
     */
    public void registerGuidCallback(final IGuidCallback callback) {
        // A guid already stored on the phone is returned at once with code 0, and no request is
        // sent.
        String guid = outlet.onGetGuidFromPhone();
        if (!TextUtils.isEmpty(guid)) {
            if (callback != null) {
                callback.onCallback(0, guid);
            }
            return;
        }
        RegistEnvelope regist = new RegistEnvelope();
        regist.regist = outlet.onGetRealInfoOfGuid();
        shark.sendShark2(CMD_REGIST_GUID, regist, new SharkText(), 0, new ISharkCallBack() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                String guid = resp == null ? null : ((SharkText) resp).text;
                // The first non-zero code wins: transport, then server data, then -21000005 for an
                // empty guid. For example, 0, 0 and "" give -21000005.
                int ret = retCode != 0 ? retCode : dataRetCode != 0 ? dataRetCode : TextUtils.isEmpty(guid) ? -21000005 : 0;
                if (ret == 0) {
                    outlet.onSaveGuidToPhone(guid);
                    // The guid and the device record are stored only on success, so a failed call
                    // leaves the next call to retry.
                    outlet.mDao.setGuidInfo(regist.regist);
                }
                if (callback != null) {
                    callback.onCallback(ret, ret == 0 ? guid : null);
                }
            }
        }, 60000L);
    }

    public void registerVidCallback(IVidCallback callback) {
        vidManager.fetchOpenId2(callback, outlet, shark);
    }

    public void registerVidTicketCallback(final IVidTicketCallback callback) {
        // An inner TicketCallback of this vidManager that forwards its result unchanged to the
        // caller's callback.
        vidManager.registerTicket2(vidManager.new TicketCallback() {
            @Override
            public void onResult(int retCode, String ticket) {
                callback.onCallback(retCode, ticket);
            }
        });
    }
}
