/*
 * Builds one networking instance from a SharkFactory.Builder and routes sends, push registrations
 * and endpoint lookups to one of three channels that share the builder's outlet. When
 * builder.ipc2Main is set, sends and push changes go to the cross-process proxy; otherwise they go
 * to the local channel. Endpoint lists are read from the outlet's SharkConfig for the builder's
 * serverType and the current operator on every call, with fallbacks so the getters return an empty
 * list instead of null. A looper and two callback queues are created lazily under a lock on the
 * instance. The constructor must run first, since it sets the static tag and the registry's
 * service factory.
 */
package shark;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack2;
import com.tencent.tmf.shark.api.ISharkCallBack3;
import com.tencent.tmf.shark.api.ISharkCallBackPro;
import com.tencent.tmf.shark.api.ISharkCallbackEx;
import com.tencent.tmf.shark.api.ISharkCryptor;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.ISharkPushListenerEx;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.IVidTicketCallback;
import com.tencent.tmf.shark.api.SharkConfig;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.SharkFactory;
import com.tencent.tmf.shark.api.SharkHandler;
import com.tencent.tmf.shark.api.SharkHttpEntity;
import com.tencent.tmf.shark.api.Triple;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SharkImpl
{
    /**
     * Static and shared by all instances. The constructor appends "-" plus the instance name to
     * the current value, so a first instance named "main" gives "SharkImpl-main", and a second
     * instance would extend that tag again.
     */
    public static String TAG = "SharkImpl";
    public SharkFactory.Builder builder;
    public ISharkCryptor cryptor;
    public SharkLocalChannel localChannel;
    public SharkProcessProxy ipcChannel;
    public SharkNetChannel netChannel;
    /**
     * HTTP, TCP and IP pass-through switches. The setters below change them and the is...Enable
     * getters read them back.
     */
    public boolean httpEnable = true;
    public boolean tcpEnable = true;
    public boolean ipPassThroughEnable = false;
    /**
     * The looper and both handlers start as null and are created on first use inside
     * synchronized(this). After that they are reused for the life of the instance.
     */
    public Looper looper = null;
    public Handler callbackHandler = null;
    public Handler outerCallbackHandler = null;

    public SharkImpl(SharkFactory.Builder builder) {
        // TAG is reassigned inside the first log call, so every later log line, including this
        // one, uses the instance-specific tag.
        Logger2.i(TAG = getTag() + "-" + builder.instanceName, "[shark_kp][shark_init]SharkImpl(), \nversion: 1.4.2.1\nlogEnable: " + builder.logEnable + "\nlogImpl: " + builder.logImpl + "\nsharkPkg: " + builder.sharkPkg + "\ninstanceName: " + builder.instanceName + "\nserverType: " + builder.serverType + "\nmergeSendTaskEnable: " + builder.mergeSendTaskEnable + "\nisMainShark: " + builder.isMainShark + "\nwithTcpChannel: " + builder.withTcpChannel + "\nipc2Main: " + builder.ipc2Main + "\nrunOnQueue: " + builder.runOnQueue + "\nmaxRespBytes: " + builder.maxRespBytes + "\nmaxReqBytes: " + builder.maxReqBytes + "\nheartbeatIntervalSeconds: " + builder.heartbeatIntervalSeconds + "\nkeepAfterSendSenconds: " + builder.keepAfterSendSeconds + "\ndelayOnConnectedSeconds: " + builder.delayOnConnectedSeconds + "\ndelayReconnectSeconds: " + builder.delayReconnectSeconds + "\nfirstPkgMinIntervalMillis: " + builder.firstPkgMinIntervalMillis + "\nguidSuffix: " + builder.guidSuffix + "\nvidInBlockMode: " + builder.vidInBlockMode + "\nstorageCryptor: " + builder.storageCryptor + "\nalarmType: " + builder.alarmType + "\nheartBeatEnable: " + builder.heartBeatEnable + "\nautoReconnectEnable: " + builder.autoReconnectEnable + "\ndetectNetworkEnable: " + builder.detectNetworkEnable + "\nparallelConnectEnable: " + builder.parallelConnectEnable + "\nconnectionAttemptDelayMillis: " + builder.connectionAttemptDelayMillis);
        // Registers the builder's service factory globally before any channel below is
        // constructed.
        SharkRegistry.setServiceFactory(builder.serviceFactory);
        this.builder = builder;
        // The outlet gets its storage cryptor before the channels receive the outlet.
        builder.sharkOutlet.setStorageCryptor(builder.storageCryptor);
        this.cryptor = builder.serviceFactory.getSharkCryptor();
        // All three channels share the same outlet and keep a back-reference to this instance.
        this.localChannel = new SharkLocalChannel(builder.context, builder.sharkOutlet, this);
        this.ipcChannel = new SharkProcessProxy(builder.sharkOutlet, this);
        this.netChannel = new SharkNetChannel(builder.sharkOutlet, this);
        Logger2.i(getTag(), "[shark_kp][shark_init]SharkImpl() end");
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Falls back to the plain HTTP URL list when the config has no data-channel URLs. Because
     * getHttpUrls2 never returns null, this method never does either.
     */
    public List<String> getDataChannelUrls2() {
        List<String> urls = this.builder.sharkOutlet.onGetSharkConfig().getDataChannelUrls(this.builder.serverType, HIPListManager.getOperator());
        if (urls == null || urls.size() == 0) {
            return getHttpUrls2();
        }
        return urls;
    }

    /**
     * A null list becomes an empty one. An empty list from config is returned as it is, with no
     * fallback.
     */
    public List<String> getHttpUrlsForIPv4Report2() {
        List<String> urls = this.builder.sharkOutlet.onGetSharkConfig().getHttpUrlsForIPv4Report(this.builder.serverType, HIPListManager.getOperator());
        return urls == null ? new ArrayList() : urls;
    }

    /**
     * If the config has no IPv6 TCP domains, the IPv4 domain list is used, but only when the
     * config reports IPv6 support. Otherwise the result is empty.
     */
    public List<String> getTcpDomainPortsIPv6() {
        SharkConfig config = this.builder.sharkOutlet.onGetSharkConfig();
        List<String> result = config.getTcpDomainPortsIPv6(this.builder.serverType, HIPListManager.getOperator());
        if (result == null || result.size() == 0) {
            if (config.isSupportIPv6()) {
                return getTcpDomainPorts2();
            }
            return new ArrayList();
        }
        return result;
    }

    /**
     * Unlike the domain-port getter, this one has no IPv4 fallback. Null simply becomes an empty
     * list.
     */
    public List<String> getTcpIPPortsIPv62() {
        SharkConfig config = this.builder.sharkOutlet.onGetSharkConfig();
        List<String> result = config.getTcpIPPortsIPv6(this.builder.serverType, HIPListManager.getOperator());
        return result == null ? new ArrayList() : result;
    }

    /**
     * Same fallback as the TCP domain getter. An empty IPv6 list falls back to the IPv4 HTTP URLs
     * only when IPv6 is supported.
     */
    public List<String> getHttpUrlsIPv6() {
        SharkConfig config = this.builder.sharkOutlet.onGetSharkConfig();
        List<String> result = config.getHttpUrlsIPv6(this.builder.serverType, HIPListManager.getOperator());
        if (result == null || result.size() == 0) {
            if (config.isSupportIPv6()) {
                return getHttpUrls2();
            }
            return new ArrayList();
        }
        return result;
    }

    /**
     * Tries the fallbacks in order: IPv6 data-channel URLs, then IPv6 HTTP URLs, then IPv4 HTTP
     * URLs if IPv6 is supported, then an empty list.
     */
    public List<String> getDataChannelUrlsIPv62() {
        List<String> result = this.builder.sharkOutlet.onGetSharkConfig().getDataChannelUrlsIPv6(this.builder.serverType, HIPListManager.getOperator());
        if (result == null || result.size() == 0) {
            return getHttpUrlsIPv6();
        }
        return result;
    }

    public ISharkCryptor getCryptor() {
        return this.cryptor;
    }

    /**
     * Read from config on each call, so a config change is picked up without restarting.
     */
    public int getSymmetricAlgorithm2() {
        return this.builder.sharkOutlet.onGetSharkConfig().getSymmetricAlgorithm();
    }

    public boolean isConnected() {
        return this.localChannel.isConnected();
    }

    /**
     * Not cached here. Each call asks the outlet again, and the same holds for the vid ticket
     * below.
     */
    public String getGuid() {
        return this.builder.sharkOutlet.onGetGuidFromPhone();
    }

    public String getVidTicket() {
        return this.builder.sharkOutlet.onGetVidTicketFromPhone();
    }

    /**
     * The log line is always written, but the start itself does nothing when the builder was
     * created without a TCP channel.
     */
    public void startTcpChannel2() {
        Logger2.i(getTag(), "[shark_kp][shark_init] startTcpChannel()");
        if (isWithTcpChannel()) {
            this.localChannel.startTcpChannel();
        }
    }

    public void reconnectTcpChannel() {
        if (isWithTcpChannel()) {
            this.localChannel.reconnectTcpChannel();
        }
    }

    /**
     * Non-main instances skip the main channel entirely.
     */
    public void startMainChannel() {
        if (this.builder.isMainShark) {
            this.localChannel.startMainChannel();
        }
    }

    /**
     * Creation and assignment happen under the lock, so concurrent first callers share one thread.
     * HandlerThread.getLooper blocks until the started thread has prepared its looper.
     */
    public Looper getOrCreateLooper() {
        synchronized (this) {
            if (this.looper == null) {
                HandlerThread mThread = ThreadPools.newFreeHandlerThread("Shark-Looper-" + this.builder.instanceName, -1);
                mThread.start();
                this.looper = mThread.getLooper();
            }
        }
        return this.looper;
    }

    public boolean isHttpEnable() {
        return this.httpEnable;
    }

    public boolean isTcpEnable() {
        return this.tcpEnable;
    }

    /**
     * The TCP channel never waits for a client ip.
     */
    public boolean isClientIpRequired() {
        return false;
    }

    /**
     * Fixed at false. No code in this class can enable fast boot.
     */
    public boolean isFastBootMode() {
        return false;
    }

    public boolean isIpPassThroughEnable() {
        return this.ipPassThroughEnable;
    }

    /**
     * The route follows builder.ipc2Main in the same way sendSharkFull does, but with no per-call
     * flag to override it. Whatever the chosen channel returns is passed back to the caller.
     */
    public ISharkPushListener unregisterPush(int cmdId, int firstCmdId) {
        if (!this.builder.ipc2Main) {
            Logger2.i(getTag(), "[shark_push]sending process unregisterSharkPush() from cmdId: " + cmdId + " flag: " + firstCmdId);
            return this.localChannel.unregisterPush(cmdId, firstCmdId);
        }
        Logger2.i(getTag(), "[shark_push]other process unregisterSharkPush() from cmdId: " + cmdId + " flag: " + firstCmdId);
        return this.ipcChannel.unregisterPush(cmdId, firstCmdId);
    }

    public void registerGuidCallback(IGuidCallback callback) {
        this.localChannel.registerGuidCallback(callback);
    }

    public void registerVidCallback(IVidCallback callback) {
        this.localChannel.registerVidCallback(callback);
    }

    public void registerVidTicketCallback(IVidTicketCallback callback) {
        this.localChannel.registerVidTicketCallback(callback);
    }

    /**
     * For example, a package "pkg" and an instance "main" give "pkg-main".
     */
    public String getInstanceKey() {
        return this.builder.sharkPkg + "-" + this.builder.instanceName;
    }

    /**
     * Central send path used by every send variant here. apiName is pulled out of a
     * SharkHttpEntity only for logging, and any exception while reading it is swallowed so logging
     * never blocks the send. The IPC route returns null and does not forward sentFromPid, ipcSeq
     * or callBackPro. Callers must therefore accept a null handle.
     */
    public WeakReference<SharkHandler> sendSharkFull(int sentFromPid, int ipcSeq, int initCallBackType, long exParams, long smartFailRetry, int cmdId, JceStruct req, byte[] postData, JceStruct autoHeader, int flags, ISharkCallBack callBack, ISharkCallBackPro callBackPro, long timeout, long protocolVersion, int packMask, SharkExtra callbackHandler) {
        String apiName = null;
        if (req != null && (req instanceof SharkHttpEntity)) {
            try {
                apiName = ((SharkHttpEntity) req).params.apiName;
            } catch (Exception e) {
            }
        }
        // The value passed as smartFailRetry is logged under the label callerIdent.
        String logInfo = " cmdId: " + cmdId + " apiName: " + apiName + " callerIdent: " + smartFailRetry + " myPid: " + Process.myPid() + ", call from pid: " + sentFromPid + " ipcSeqNo: " + ipcSeq + " flag: " + flags + " callBackTimeout: " + timeout;
        // flag 0x1000 keeps the request on this process's channel even when ipc2Main is set
        if (this.builder.ipc2Main && (4096 & flags) == 0) {
            // Handed to the proxy queue, which gives no local handle back, so the caller receives
            // null.
            Logger2.i(getTag(), "[shark_order][shark_ipc]sendShark(), ipc to main process." + logInfo);
            this.ipcChannel.enqueueSend(smartFailRetry, initCallBackType, exParams, cmdId, req, postData, autoHeader, flags, callBack, timeout, protocolVersion, packMask, callbackHandler);
            return null;
        }
        // Local route: every argument, including the caller pid and the IPC sequence number, goes
        // to the local channel.
        Logger2.i(getTag(), "[shark_order]sendShark(), run on this channel." + logInfo);
        return this.localChannel.sendShark(sentFromPid, ipcSeq, initCallBackType, exParams, smartFailRetry, cmdId, req, postData, autoHeader, flags, callBack, callBackPro, timeout, protocolVersion, packMask, callbackHandler);
    }

    public WeakReference<SharkHandler> sendShark2(int cmdId, JceStruct req, JceStruct autoHeader, int flags, ISharkCallBack callBack, long timeout) {
        return sendSharkWithExtra(cmdId, req, autoHeader, flags, callBack, timeout, null);
    }

    public WeakReference<SharkHandler> sendSharkWithCallerExtra(int cmdId, JceStruct req, JceStruct autoHeader, int flags, ISharkCallBack callBack, final long timeout, long protocolVersion, int packMask, SharkExtra callbackHandler) {
        // Defaults for in-process callers: the current pid, IPC sequence 0, callback type 0,
        // exParams 0, 1 in the smartFailRetry slot, no raw postData and no callBackPro.
        return sendSharkFull(Process.myPid(), 0, 0, 0L, 1L, cmdId, req, null, autoHeader, flags, callBack, null, timeout, protocolVersion, packMask, callbackHandler);
    }

    public WeakReference<SharkHandler> sendSharkWithExtra(int cmdId, JceStruct req, JceStruct autoHeader, int flags, ISharkCallBack callBack, final long timeout, SharkExtra callbackHandler) {
        // Same defaults as sendSharkWithCallerExtra, with protocolVersion 0 and packMask 0.
        return sendSharkFull(Process.myPid(), 0, 0, 0L, 1L, cmdId, req, null, autoHeader, flags, callBack, null, timeout, 0L, 0, callbackHandler);
    }

    public WeakReference<SharkHandler> sendSharkWithCallbackEx(int cmdId, JceStruct req, JceStruct autoHeader, int flags, final ISharkCallbackEx callBackEx, final long timeout, SharkExtra callbackHandler) {
        // Adapts the extended callback to ISharkCallBack. A null callBackEx is tolerated, and a
        // null response extra is replaced by a new SharkExtra, so onFinish always receives a
        // non-null extra.
        ISharkCallBack adapter = new SharkCallBackAdapter() {
            @Override
            public void onCallResult(int seqNo, int cmdId2, int retCode, int bizRetCode, JceStruct resp, SharkExtra callbackHandler2) {
                Logger2.d(SharkImpl.getTag(), "[shark_extra] adapter.onFinish(), seqNo: " + seqNo + " cmdId: " + cmdId2 + " retCode: " + retCode + " dataRetCode: " + bizRetCode + " resp: " + resp + " respExtra: " + callbackHandler2);
                if (callBackEx != null) {
                    callBackEx.onFinish(seqNo, cmdId2, retCode, bizRetCode, resp, callbackHandler2 == null ? new SharkExtra() : callbackHandler2);
                }
            }
        };
        return sendSharkWithExtra(cmdId, req, autoHeader, flags, adapter, timeout, callbackHandler);
    }

    public WeakReference<SharkHandler> sendHttpProxy(final int requestId, final SharkHttpEntity reqOut, int flag, final ISharkCallBack2 callBack, final long timeout) {
        Logger2.i(TAG, "[shark_httpproxy] sendShark(), cmdId: " + requestId + " apiName: " + reqOut.params.apiName);
        // Sends with a fresh EncryptedSecretStruct as the auto header, protocolVersion 0, packMask
        // 1 and no caller extra.
        return sendSharkWithCallerExtra(requestId, reqOut, new EncryptedSecretStruct(), flag, new ISharkCallBack() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                String logInfo = "[shark_httpproxy] onFinish(), seqNo: " + seqNo + " scCmdId: " + cmdId + " retCode: " + retCode + " dataRetCode: " + dataRetCode + " resp: " + resp;
                // Any non-zero retCode or dataRetCode, a null response, or a response of another
                // type is reported with the original codes and a null response.
                if (retCode != 0 || dataRetCode != 0 || resp == null || !(resp instanceof EncryptedSecretStruct)) {
                    Logger2.warn(SharkImpl.getTag(), logInfo);
                    callBack.onFinish(seqNo, cmdId, retCode, dataRetCode, null);
                    return;
                }
                Logger2.i(SharkImpl.getTag(), logInfo);
                EncryptedSecretStruct secretStruct = (EncryptedSecretStruct) resp;
                // Rebuilds an HTTP-shaped result from the encrypted reply: payload becomes data,
                // extra.extras becomes the request header, and extra.version becomes httpCode.
                // With no extra, params is an empty ApiRequest and httpCode keeps its default.
                SharkHttpEntity httpEntity = new SharkHttpEntity();
                httpEntity.data = secretStruct.payload;
                ApiRequest apiRequest = new ApiRequest();
                httpEntity.params = apiRequest;
                ExtrasResponse extras = secretStruct.extra;
                if (extras != null) {
                    apiRequest.header = extras.extras;
                    httpEntity.httpCode = extras.version;
                }
                callBack.onFinish(seqNo, cmdId, retCode, dataRetCode, httpEntity);
            }
        }, timeout, 0L, 1, null);
    }

    /**
     * Raw bytes go in the postData slot with a null request struct. Passing callBack3 as the
     * ISharkCallBack argument compiles only because ISharkCallBack3 is a subtype of it.
     */
    public WeakReference<SharkHandler> sendBytes(int cmdId, byte[] sendBytes, int flags, ISharkCallBack3 callBack3, long timeout) {
        return sendSharkFull(Process.myPid(), 0, 0, 0L, 1L, cmdId, null, sendBytes, null, flags, callBack3, null, timeout, 0L, 0, null);
    }

    /**
     * Always registers on the local channel, whatever ipc2Main says, and passes false as the final
     * flag. Without a TCP channel the call returns silently. The listener arrives in the parameter
     * named protocolId.
     */
    public void registerTcpPush(long callback, int cmdId, JceStruct autoHeader, int protocolVersion, ISharkPushListener protocolId) {
        if (!isWithTcpChannel()) {
            return;
        }
        this.localChannel.registerPush(callback, cmdId, autoHeader, protocolId, false);
    }

    /**
     * Local registrations are not wrapped in a try. Failures on the IPC route are logged and
     * swallowed, so the caller gets no error. The trailing boolean is not forwarded to the proxy.
     */
    public void registerPush(long callback, int cmdId, JceStruct autoHeader, ISharkPushListener protocolId, boolean protocolVersion) {
        if (!this.builder.ipc2Main) {
            Logger2.i(getTag(), "[shark_push]sending process registerSharkPush() from cmdId: " + cmdId);
            this.localChannel.registerPush(callback, cmdId, autoHeader, protocolId, protocolVersion);
            return;
        }
        try {
            Logger2.i(getTag(), "[shark_push]other process registerSharkPush() from cmdId: " + cmdId);
            this.ipcChannel.registerPush(callback, cmdId, autoHeader, protocolId);
        } catch (Exception e) {
            Logger2.warnException(getTag(), "[shark_w]registerSharkPush, exception: " + e, e);
        }
    }

    /**
     * Wraps the extended listener so it never sees a null SharkExtra. Its Triple result is
     * returned unchanged.
     */
    public void registerPushEx(long callback, int cmdId, JceStruct autoHeader, final ISharkPushListenerEx protocolId, boolean protocolVersion) {
        registerPush(callback, cmdId, autoHeader, new PushListenerAdapter() {
            @Override
            public Triple<Long, Integer, JceStruct> onPush(int seqNo, long top, int msg, JceStruct connTime, SharkExtra segment) {
                return protocolId.onRecvPush(seqNo, top, msg, connTime, segment == null ? new SharkExtra() : segment);
            }
        }, protocolVersion);
    }

    /**
     * Incoming IPC message bundles go to the proxy. Callback bundles use handleIpcCallback
     * instead.
     */
    public void handleIpcMessage(Bundle data) {
        this.ipcChannel.dispatchIpc(data);
    }

    /**
     * The handler thread is created once under the lock, and the post happens outside it.
     * Handler.post keeps FIFO order, so tasks run one at a time in post order on this instance's
     * callback thread.
     */
    public void post2CallbackQueue(Runnable task, String name) {
        synchronized (this) {
            if (this.callbackHandler == null) {
                HandlerThread mThread = ThreadPools.newFreeHandlerThread("Shark-Callback-Queue-" + this.builder.instanceName, -1);
                mThread.start();
                this.callbackHandler = new Handler(mThread.getLooper());
            }
        }
        this.callbackHandler.post(task);
        Logger2.i(getTag(), "[shark_cb] post2CallbackQueue: " + name);
    }

    /**
     * The local channel is started before the optional TCP start, and that TCP start still depends
     * on builder.withTcpChannel.
     */
    public void start2(boolean connectOnStart) {
        Logger2.i(getTag(), "[shark_kp][shark_init]start(), instanceName: " + this.builder.instanceName);
        this.localChannel.start();
        if (connectOnStart) {
            startTcpChannel2();
        }
        Logger2.i(getTag(), "[shark_kp]start() end, instanceName: " + this.builder.instanceName);
    }

    /**
     * isForce and delayMs are passed to the local channel unchanged.
     */
    public void restart(boolean isForce, long delayMs) {
        this.localChannel.restart(isForce, delayMs);
    }

    public SharkNetChannel getNetChannel() {
        return this.netChannel;
    }

    public void handleIpcCallback(Bundle data) {
        this.ipcChannel.dispatchIpcCallback(data);
    }

    /**
     * Uses its own thread, separate from post2CallbackQueue, so tasks on one queue never run on,
     * or wait behind, the other queue's thread.
     */
    public void post2OuterCallbackQueue(Runnable task, String name) {
        synchronized (this) {
            if (this.outerCallbackHandler == null) {
                HandlerThread mThread = ThreadPools.newFreeHandlerThread("Shark-Callback-Queue-Outer-" + this.builder.instanceName, -1);
                mThread.start();
                this.outerCallbackHandler = new Handler(mThread.getLooper());
            }
        }
        this.outerCallbackHandler.post(task);
        Logger2.i(getTag(), "[shark_cb] post2CallbackQueue4Outer: " + name);
    }

    public void setHttpEnable(boolean enable) {
        this.httpEnable = enable;
        Logger2.i(getTag(), "[shark_http] setHttpEnable: " + enable);
    }

    public void setTcpEnable(boolean tcpEnable) {
        this.tcpEnable = tcpEnable;
        Logger2.i(getTag(), "[shark_tcp] setTcpEnable: " + tcpEnable);
    }

    /**
     * Fixed when the builder is created. It gates the TCP start, reconnect and TCP push
     * registration.
     */
    public boolean isWithTcpChannel() {
        return this.builder.withTcpChannel;
    }

    /**
     * IPv4 TCP domains, also used as the IPv6 fallback. Null becomes an empty list.
     */
    public List<String> getTcpDomainPorts2() {
        List<String> tcpDomains = this.builder.sharkOutlet.onGetSharkConfig().getTcpDomainPorts(this.builder.serverType, HIPListManager.getOperator());
        return tcpDomains == null ? new ArrayList() : tcpDomains;
    }

    public void setIpPassThroughEnable(boolean enable) {
        this.ipPassThroughEnable = enable;
        Logger2.i(getTag(), "[shark_tcp][shark_http] setIpPassThroughEnable: " + enable);
    }

    /**
     * IPv4 TCP address list. Null becomes an empty list, and no other list is tried.
     */
    public List<String> getTcpIPPorts2() {
        List<String> tcpIps = this.builder.sharkOutlet.onGetSharkConfig().getTcpIPPorts(this.builder.serverType, HIPListManager.getOperator());
        return tcpIps == null ? new ArrayList() : tcpIps;
    }

    /**
     * Base of the HTTP fallback chain used by the data-channel and IPv6 URL getters. Null becomes
     * an empty list.
     */
    public List<String> getHttpUrls2() {
        List<String> httpUrls = this.builder.sharkOutlet.onGetSharkConfig().getHttpUrls(this.builder.serverType, HIPListManager.getOperator());
        return httpUrls == null ? new ArrayList() : httpUrls;
    }
}
