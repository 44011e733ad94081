/*
 * Sends each request over either an HTTP or a TCP channel, and retries TCP failures over HTTP. The
 * constructor creates one HIPListManager, which both the HttpSender and the optional
 * TcpNetworkManager use. It registers this object with the TCP manager as its failure listener, so
 * failed TCP sends come back through onSendFailed. sendData2 decides the channel from settings,
 * channel flags and the TCP manager's success guess. An HTTP send packs the bytes with a fresh
 * sequence number and reports state 50 before enqueueing. It reports state 52 when the result
 * arrives and ends in the shared callback.
 */
package shark;

import android.content.Context;

import com.tencent.tmf.shark.api.ISharkOutlet;

public class SharkWharf implements TcpNetworkManager.FailureListener {

    /**
     * retryMaySucc is true when a send is refused for channel reasons. It is false when byte
     * packing fails or an HTTP result is delivered. Any HTTP result, including a non-zero errCode,
     * goes through onResponse rather than onFailure.
     */
    public interface SendResultCallback {
        void onResponse(boolean retryMaySucc, int errCode, byte[] receiveData, HttpConfig.RequestData sharkSend);

        void onFailure(boolean retryMaySucc, int errCode, HttpConfig.RequestData sharkSend);
    }


    /**
     * The same callback is also handed to TcpNetworkManager, so TCP results reach the caller
     * without passing through this class.
     */
    public SendResultCallback callback;

    public ISharkOutlet outlet;

    public HttpSender httpChannel;

    public HIPListManager sender;
    /**
     * Stays null when the settings have no TCP channel.
     */
    public TcpNetworkManager tcpManager;
    public HttpConfig config;

    public SharkWharf(
            Context context,
            ISharkOutlet outlet,
            int area,
            SendResultCallback callback,
            HttpConfig config
    ) {
        this.callback = callback;

        this.outlet = outlet;

        this.config = config;

        // The list manager is built first because both channels take it in their constructors.
        sender = new HIPListManager(context, area, outlet, config);
        httpChannel = new HttpSender(context, outlet, sender, config);

        if (config.settings.isWithTcpChannel()) {
            tcpManager = new TcpNetworkManager(outlet, sender, callback, this,config);
        }
    }

    /**
     * Throws instead of returning null when the TCP channel was never configured.
     */
    public TcpNetworkManager getTcpNetworkManager2() {
        if (!config.settings.isWithTcpChannel()) {
            throw new RuntimeException("getTcpNetworkManager(), without TcpChannel!");
        }
        return tcpManager;
    }

    /**
     * Synchronized, so concurrent callers pick channels and take sequence numbers one at a time.
     */
    public synchronized void sendData2(final HttpConfig.RequestData send) {
        if(send==null){
            Logger2.error("SharkWharf", "[shark_e]sendData(), sharkSend is null");
            return;
        }
        final boolean shouldUseHttpChannel;

        // channel flag 1024: only tcp
        if (!config.settings.isHttpEnable()
                || send.isTcpVip()
                || send.channelFlag == 1024) {
            // Here the request must go over TCP. With TCP disabled or absent it fails at once with
            // retryMaySucc true, and no HTTP attempt is made.
            if (!config.settings.isTcpEnable() || !config.settings.isWithTcpChannel()) {
                Logger2.warn("SharkWharf", "[shark_w][shark_tcp][shark_http]sendData(), must use tcp channel but tcp not enable, \n" +
                        "isHttpEnable    : " + config.settings.isHttpEnable() + "\n" +
                        "isTcpEnable     : " + config.settings.isTcpEnable() + "\n" +
                        "withTcpChannel  : " + config.settings.isWithTcpChannel() + "\n" +
                        "isTcpVip        : " + send.isTcpVip() + "\n" +
                        "mChannelFlag == CHANNEL_ONLY_TCP: " + (send.channelFlag == 1024)
                );
                callback.onFailure(true, -30001400, send);
                return;
            }

            shouldUseHttpChannel = false;
        } else {

            // Only consulted when a TCP manager exists. Without one, preferHttp stays false and
            // the first branch below already picks HTTP.
            final boolean preferHttp = tcpManager != null && !tcpManager.guessTcpWillSucc();

            // channel flags 2560: ipv4 report, 2048: large data, 512: only http
            if (!config.settings.isTcpEnable() || !config.settings.isWithTcpChannel()) {
                shouldUseHttpChannel = true;
            } else if (send.channelFlag == 2560
                    || send.channelFlag == 2048
                    || send.channelFlag == 512
                    || send.isForceRunOnMobileNetwork
                    || preferHttp
                    ) {
                shouldUseHttpChannel = true;
            } else {
                shouldUseHttpChannel = false;
            }

            if (shouldUseHttpChannel) {
                Logger2.warn("SharkWharf",
                        "[shark_tcp][shark_http]sendData(), use http channel, for: " + "\n" +
                                "tcp disable ? " + !config.settings.isTcpEnable() + "\n" +
                                "without tcp channel ? " + !config.settings.isWithTcpChannel() + "\n" +
                                "user select CHANNEL_IPV4_REPORT ? " + (send.channelFlag == 2560) + "\n" +
                                "user select CHANNEL_LARGE_DATA ? " + (send.channelFlag == 2048) + "\n" +
                                "user select ONLY_HTTP ? " + (send.channelFlag == 512) + "\n" +
                                "isForceRunOnMobileNetwork ? " + send.isForceRunOnMobileNetwork + "\n" +
                                "prefer http ? " + preferHttp

                );
            }

        }

        if (shouldUseHttpChannel) {

            Logger2.info("SharkWharf", "[shark_tcp][shark_http]sendData(), use http channel, seqNo=" + send.seqNo);

            // The flag is cleared before the bytes are built, so the request's state matches the
            // false passed to createSendBytes.
            send.useTcpChannel = false;

            byte[] httpBytes = config.createSendBytes(send, false,
                    config.nextSeq(), outlet);

            if (httpBytes == null) {
                Logger2.warn("SharkWharf", "[shark_w][shark_tcp][shark_http][shark_v4]sendData(), createSendBytes() return null!");

                // A null result means packing failed rather than the network. The request is
                // therefore failed with retryMaySucc false and nothing is enqueued.
                callback.onFailure(false, -30000021, send);
                return;
            }

            config.reportState(send, 50, 0, httpBytes.length);

            httpChannel.enqueue(send, httpBytes, new HttpNetwork.ResponseCallback() {
                @Override
                public void onResult(int errCode, byte[] data) {

                    // A successful HTTP exchange is reported to the TCP manager, which may feed
                    // its later guessTcpWillSucc answers.
                    if (errCode == 0) {
                        if (tcpManager != null) {
                            tcpManager.onHttpChannelSuccess();
                        }
                    }

                    config.reportState(send, 52, errCode, 0);

                    Logger2.info("SharkWharf", "[shark_tcp][shark_http]sendData(), http callback, " +
                            "errCode: " + errCode);
                    callback.onResponse(false, errCode, data, send);
                }
            });
        } else {
            Logger2.info("SharkWharf", "[shark_tcp][shark_http]sendData(), use tcp channel, seqNo=" + send.seqNo);

            send.useTcpChannel = true;

            // All three branches make the same send2 call; urgency and resend status do not change
            // the TCP call.
            if (send.isUrgent) {

                tcpManager.send2(send);
            } else {
                if (send.isResend()) {
                    tcpManager.send2(send);
                } else {
                    tcpManager.send2(send);
                }
            }
        }
    }

    @Override
    public void onSendFailed(HttpConfig.RequestData send, int errCode) {
        if (send == null) {
            Logger2.error("SharkWharf", "[shark_e]onSendTcpFailed() sharkSend is null? " + (send == null));
            return;
        }

        if (!config.settings.isHttpEnable()) {
            Logger2.error("SharkWharf", "[shark_e]onSendTcpFailed(), http is disabled, so really fail");
            callback.onFailure(true, errCode, send);
            return;
        }

        // channel flag 1024: only tcp
        if (send.channelFlag == 1024) {
            Logger2.error("SharkWharf", "[shark_e]onSendTcpFailed(), user set only use tcp, so really fail");
            callback.onFailure(true, errCode, send);
            return;
        }

        if (send.isTcpVip()) {
            Logger2.error("SharkWharf", "[shark_w]onSendTcpFailed(), isTcpVip, so really fail");
            callback.onFailure(true, errCode, send);
            return;
        }

        Logger2.info("SharkWharf", "onSendTcpFailed(), tcp通道发送失败，转http通道");
        // The request is switched to HTTP and repacked with a new sequence number, because the TCP
        // bytes are not reused.
        send.useTcpChannel = false;

        byte[] httpBytes = config.createSendBytes(send, false,
                config.nextSeq(), outlet);

        if (httpBytes == null) {
            Logger2.warn("SharkWharf", "[shark_w][shark_tcp][shark_http][shark_v4]onSendTcpFailed(), createSendBytes() return null!");

            // This path uses -42000021, not the -30000021 of sendData2, so the two packing
            // failures can be told apart.
            callback.onFailure(false, -42000021, send);
            return;
        }

        config.reportState(send, 50, 0, httpBytes.length);

        // Unlike sendData2, this callback does not tell the TCP manager about an HTTP success.
        httpChannel.enqueue(send, httpBytes, new HttpNetwork.ResponseCallback() {
            @Override
            public void onResult(int errCode, byte[] data) {
                Logger2.info("SharkWharf", "onSendTcpFailed(), retry with http, http errCode: " + errCode + " seqNo=" + send.seqNo);

                config.reportState(send, 52, errCode, 0);
                callback.onResponse(false, errCode, data, send);
            }
        });
    }

}
