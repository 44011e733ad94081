package shark;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SecretKey;

import java.util.ArrayList;

/**
 * The session core: packs requests into the wire envelope, reads the replies, matches them to
 * their requests and hands pushes to the local channel.
 *
 * A request goes out as JCE PackedRequest{header: PackedHeader{flags = the envelope seq, token =
 * session id, message = client ip}, body, sign = CsSecret while no session exists}; body is
 * XXTea(random key, zlib(JCE SharkResponse{items = the PendingPackets})). A reply is
 * PackedResponse{meta: StatusInfo{code, status = the seq it answers, 0 for a push}, body = the
 * same cipher over SharkResponse's counterpart RequestBatch{items = ReportRequests}, sign =
 * SCSecret when the request carried a CsSecret}. Code 2 means the session is unknown: the key is
 * dropped and the request sent once more with a new one.
 */
public class HttpConfig implements SharkWharf.SendResultCallback {
    public static final String TAG = "HttpConfig";
    /**
     * StatusInfo code 2 drops the key and resends the request once with a new one.
     */
    static final int RET_SESSION_EXPIRED = 2;

    // one SharkImpl under the names its callers use
    public SharkImpl shark, sharkImpl, core, settings, sharkHolder;
    public ISharkOutlet outlet;
    public SharkLocalChannel channel;
    public SecretKeyManager keyManager;
    public SharkWharf wharf;
    public final IdGenerator seqs = new IdGenerator();
    /**
     * Maps envelope seq to request, for replies that arrive without their request. Entries leave
     * in finish or before a resend.
     */
    public final SparseArray<RequestData> bySeq = new SparseArray<>();
    /**
     * Timeouts and restarts run on the impl's looper.
     */
    public final Handler timer;

    public HttpConfig(Context context, ISharkOutlet outlet, SharkImpl impl, SharkLocalChannel channel) {
        this.shark = this.sharkImpl = this.core = this.settings = this.sharkHolder = impl;
        this.outlet = outlet;
        this.channel = channel;
        this.timer = new Handler(impl.getOrCreateLooper());
        this.keyManager = new SecretKeyManager(context, this);
        this.wharf = new SharkWharf(context, outlet, 0, this, this);
    }

    public interface ResponseHandler {
        void onResponse(boolean retryMaySucc, int retCode, int dataRetCode, ArrayList<ReportRequest> items);
    }

    /**
     * One send of packets. seqNo names the request, seq its latest envelope.
     */
    public static class RequestData {
        private static final IdGenerator IDS = new IdGenerator();
        /**
         * Taken from a static generator, so seqNo is unique across every HttpConfig in the process
         * and starts at 1.
         */
        public int seqNo = IDS.nextId();
        public int seq;
        public int channelFlag;
        public boolean isHb, isFp, isUrgent, useTcpChannel, isForceRunOnMobileNetwork, sent, connectSuccess, resent, answered;
        public boolean needsConnection;
        public ArrayList<PendingPacket> items;
        public ResponseHandler handler;
        public SecretKey secretKey;
        public long timeoutMillis, startTime, sendTime;
        public byte ackState;

        /**
         * needsConnection: sent on a TCP connection of its own, without waiting for the first
         * packet (997). startTime: elapsedRealtime of the request's start, 0 for now.
         */
        public RequestData(int channelFlag, boolean needsConnection, boolean isHb, boolean isFp, long startTime, ArrayList<PendingPacket> items, ResponseHandler handler, long timeoutMillis) {
            this.channelFlag = channelFlag;
            this.needsConnection = needsConnection;
            this.isHb = isHb;
            this.isFp = isFp;
            this.items = items;
            this.handler = handler;
            this.timeoutMillis = timeoutMillis;
            // Only isTimeout reads startTime.
            this.startTime = startTime > 0 ? startTime : SystemClock.elapsedRealtime();
        }

        // the first packet and the heartbeat exist only on TCP
        public boolean isTcpVip() {
            return isFp || isHb;
        }

        public boolean needsConnection() {
            return needsConnection;
        }

        public boolean isTimeout() {
            // A timeoutMillis of 0 or less never times out here. sendRequest still falls back to
            // 60 s.
            return timeoutMillis > 0 && SystemClock.elapsedRealtime() - startTime > timeoutMillis;
        }

        public boolean isCancelled() {
            // This is true once finish ran, whatever the outcome.
            return answered;
        }

        public boolean isResend() {
            return resent;
        }

        public boolean isOneWay() {
            return handler == null;
        }
    }

    public ISharkOutlet getOutlet() {
        return outlet;
    }

    public int nextSeq() {
        return seqs.nextId();
    }

    /**
     * No reply carries the client's address, so none is known.
     */
    public String getClientIp(long sinceElapsedMillis) {
        // "" makes createSendBytes leave the header message null.
        return "";
    }

    public void reportState(RequestData request, int step, int ret, int bytes) {
        shark.getNetChannel().logPacketResults(TAG, step, request, ret, bytes);
    }

    /**
     * Sends the request, and fails it with -50000 if no reply came within its timeout (60 s when
     * it has none).
     */
    public void sendRequest(final RequestData request) {
        // This stays posted even when a reply comes first. finish then ignores it, because
        // answered is already set.
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(request, true, -50000, null);
            }
        }, request.timeoutMillis > 0 ? request.timeoutMillis : 60000L);
        wharf.sendData2(request);
    }

    /**
     * Packets that go out before the first packet (997) when the channel is TCP.
     */
    public void sendPendingPackets(ArrayList<PendingPacket> packets, ResponseHandler handler) {
        // Uses channel flag 0 and a connection of its own, with a 60 s timeout.
        sendRequest(new RequestData(0, true, false, false, 0L, packets, handler, 60000L));
    }

    public byte[] createSendBytes(RequestData request, boolean tcp, int seq, ISharkOutlet outlet) {
        return createSendBytes(request, tcp, seq, outlet, null);
    }

    public byte[] createSendBytes(RequestData request, boolean tcp, int seq, ISharkOutlet outlet, String clientIp) {
        try {
            // A resend builds the envelope again, so seq and secretKey are overwritten with this
            // envelope's. The reply is decrypted with the key stored here.
            request.seq = seq;
            request.secretKey = keyManager.getSecretKeyCopy();
            PackedRequest packed = new PackedRequest();
            packed.header = new PackedHeader();
            packed.header.flags = seq;
            packed.header.token = request.secretKey.sessionId;
            packed.header.message = TextUtils.isEmpty(clientIp) ? null : clientIp;
            // With no session id yet, the envelope carries a CsSecret so a session can be set up.
            if (TextUtils.isEmpty(request.secretKey.sessionId)) {
                packed.sign = keyManager.getSecretPair2(request).second;
            }
            SharkResponse body = new SharkResponse();
            body.items = request.items;
            // Encoded as JCE, then compressed, then encrypted with the random key's UTF-8 bytes.
            // onResponse undoes these steps in reverse order.
            packed.body = shark.getCryptor().encrypt(CompressUtil.compress3(JceStructUtil.jceStructToUTF8ByteArray(body)), HexUtil.stringToUtf8Bytes(request.secretKey.randomKey));
            // Registered only after the body is built, so an exception leaves no entry and the
            // caller gets null.
            synchronized (bySeq) {
                bySeq.put(seq, request);
            }
            return JceStructUtil.jceStructToUTF8ByteArray(packed);
        } catch (Exception e) {
            Logger2.warn(TAG, "[shark_w]createSendBytes(), exception: " + e, e);
            return null;
        }
    }

    @Override
    public void onFailure(boolean retryMaySucc, int errCode, RequestData request) {
        finish(request, retryMaySucc, errCode, null);
    }

    /**
     * request is null for what arrives on TCP; the envelope's seq finds it then.
     */
    @Override
    public void onResponse(boolean retryMaySucc, int errCode, byte[] data, RequestData request) {
        if (errCode != 0) {
            finish(request, retryMaySucc, errCode, null);
            return;
        }
        try {
            PackedResponse resp = JceStructUtil.getJceStruct(data, new PackedResponse(), false);
            // A status of 0 marks a push with no request behind it.
            int seq = resp.meta == null ? 0 : resp.meta.status;
            // A known request is not looked up again.
            if (request == null && seq != 0) {
                synchronized (bySeq) {
                    request = bySeq.get(seq);
                }
                if (request == null) {
                    Logger2.warn(TAG, "[shark_w]onResponse(), no request for seq: " + seq);
                    return;
                }
            }
            // The SCSecret goes into the key this request was sent with.
            if (request != null && resp.sign != null) {
                keyManager.parseScSecret(resp.sign, request.secretKey);
            }
            int code = resp.meta == null ? 0 : resp.meta.code;
            // resent allows one resend per request. The old seq is removed, so a late reply to it
            // finds no request and is dropped.
            if (code == RET_SESSION_EXPIRED && request != null && !request.resent) {
                Logger2.warn(TAG, "[shark_w][secret_key]onResponse(), session expired, resend seqNo: " + request.seqNo);
                keyManager.clearSecretKeyIfNeed2(request.secretKey, request.seq);
                synchronized (bySeq) {
                    bySeq.remove(request.seq);
                }
                request.resent = true;
                wharf.sendData2(request);
                return;
            }
            if (code != 0) {
                finish(request, false, code, null);
                return;
            }
            // Pushes are decrypted with the current key.
            String key = request != null ? request.secretKey.randomKey : keyManager.getSecretKeyCopy().randomKey;
            byte[] plain = CompressUtil.decompress3(shark.getCryptor().decrypt(resp.body, HexUtil.stringToUtf8Bytes(key)));
            RequestBatch batch = JceStructUtil.getJceStruct(plain, new RequestBatch(), false);
            if (request != null) {
                // All returned items are handed over. Matching them to packets is the handler's
                // job.
                finish(request, false, 0, batch.items);
            } else if (batch.items != null) {
                for (ReportRequest push : batch.items) {
                    channel.onPush(push);
                }
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "[shark_w]onResponse(), bad reply: " + e, e);
            // Any undecodable reply gives -21000700. For a push the request is null, so finish
            // does nothing.
            finish(request, false, -21000700, null);
        }
    }

    /**
     * Hands the request its outcome once; later replies and the timeout then do nothing.
     */
    public void finish(RequestData request, boolean retryMaySucc, int retCode, ArrayList<ReportRequest> items) {
        if (request == null) {
            return;
        }
        // answered is checked and set under the request's lock, so a racing reply and timeout
        // deliver only once.
        synchronized (request) {
            if (request.answered) {
                return;
            }
            request.answered = true;
        }
        synchronized (bySeq) {
            bySeq.remove(request.seq);
        }
        // The handler runs outside both locks, and dataRetCode is always 0 here.
        if (request.handler != null) {
            request.handler.onResponse(retryMaySucc, retCode, 0, items);
        }
    }
}
