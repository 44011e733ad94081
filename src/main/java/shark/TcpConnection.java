/*
 * Runs one long-lived TCP connection with length-prefixed framing. connect2 builds the socket
 * through TcpParallelConnector, starts a receive thread and schedules a health check. sendData
 * writes frames and recv2 reads them, passing each body to the listener through the callback
 * queue. closed, ignoreCloseException, lastSendTime and lastRecvTime are shared by these paths. A
 * check every 60 s closes the socket when a send has gone unanswered for over 60 s.
 */
package shark;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

public class TcpConnection {

    public interface TcpCallback {

        void onReceive(byte[] content);

        void onConnected();

        void onError(int code, Object obj);

        void onDisconnect(int code, Object obj);

    }

    public TcpConnection(Context context, TcpCallback listener, LocalIpStackProvider localIpStackProvider, HttpConfig sharkContext) {
        this.listener = listener;
        this.addressProvider = localIpStackProvider;
        this.sharkContext = sharkContext;

        // Runs on the shark looper; message 0 triggers handleConnCheck2, and afterConnect is the
        // only place that queues it.
        this.connCheckHandler = new TimedHandler(sharkContext.sharkImpl.getOrCreateLooper(), "tcp_conn_check") {

            @Override
            public void processMessage(Message msg) {
                if (msg.what == 0) {
                    TcpConnection.this.handleConnCheck2();
                }
            }
        };
    }

    public HttpConfig sharkContext;

    public LocalIpStackProvider addressProvider;

    public TcpCallback listener;

    // guards the socket and its streams
    public final Object lock = new Object();

    public volatile boolean closed = true;
    /**
     * When true, the receive thread logs its closing exception at debug level and skips the
     * onError and onDisconnect callbacks.
     */
    public boolean ignoreCloseException = false;

    public Socket socket;
    public DataInputStream inputStream;
    public DataOutputStream outputStream;

    public Thread rcvThread;

    // 发送时间
    public long lastSendTime;
    // 接收时间
    public long lastRecvTime;

    public Handler connCheckHandler;

    /**
     * Return codes: -10 for null input, -17 for a cancelled request, -330000 for a socket error,
     * -320000 for any other failure and 0 after the frame is written. A 300-byte content goes out
     * as 304 bytes, with the big-endian length 00 00 01 2C in front.
     */
    public int sendData(HttpConfig.RequestData requestData, byte[] content) {
        // requestData是上层构造的请求，包含请求的队列
        // content是组包后的请求二进制，即完整的一个请求用于发出
        if (requestData == null || content == null) {
            return -10;
        }

        if (requestData.isCancelled()) {
            return -17;
        }

        long sendTime = SystemClock.elapsedRealtime();
        requestData.sendTime = sendTime;

        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream stream = null;

        try {

            // Moves lastSendTime only when nothing is outstanding, so it keeps the oldest
            // unanswered send. Example: sends at 1000 and 5000 ms with no reply leave it at 1000.
            if (lastSendTime == 0 || lastRecvTime > lastSendTime) {
                lastSendTime = sendTime;
            }

            // totalLen = packetheaderLen + content
            // int packetheaderLen =  int -4 byte
            byteArrayOutputStream = new ByteArrayOutputStream();
            // 使用dataoutputstream 可以进行 单位转化，s.writeInt,可以把位数不够的补全
            stream = new DataOutputStream(byteArrayOutputStream);

            // 头部四个字节规定了后续内容的长度
            stream.writeInt(content.length);

            // 后续内容
            stream.write(content);

            // 总二进制内容 = packetheaderLen + content，即 包头规定长度 + 具体的请求内容
            byte[] contentWithLen = byteArrayOutputStream.toByteArray();

            // 发出数据
            outputStream.write(contentWithLen);

            SharkLogger.info("TcpNetwork", "[shark_flow_send][shark_tcp]sendDataAsync(), succ, [tcp send] bytes: " +
                    contentWithLen.length + ", include header(4) and data(" + content.length + ")");

            // Step 40 marks the TCP send for every packet in the request; the flow becomes "frame
            // bytes/packet count".
            sharkContext.sharkImpl.getNetChannel().logPacketResults("TcpNetwork", 40, requestData,
                    0, contentWithLen.length);


            return 0;
        } catch (SocketException e) {
            SharkLogger.errorWithThrowable("TcpNetwork", "[shark_e]sendDataAsync(), SocketException: " + e.toString(), e);
            return -330000;
        } catch (Throwable e) {
            SharkLogger.errorWithThrowable("TcpNetwork", "[shark_e]sendDataAsync(), Throwable: " + e.toString(), e);
            return -320000;
        }
    }

    /**
     * When reconnecting, the old socket is closed first with ignoreCloseException set, so the old
     * receive thread exits without raising errors. Returns -220000 without a network, the
     * connector's code if it fails, and 0 otherwise.
     */
    public int connect2(boolean isEarlyReConnThread) {
        SharkLogger.info("TcpNetwork", "[shark_tcp]connect(), isReconnect: " + isEarlyReConnThread);

        if (isEarlyReConnThread) {
            closeIfNeed2(false, true);
        }

        int ret = 0;

        if (!NetworkUtil.isNetworkConnected()) {
            return -220000;
        }

        AddressPool connectAddrPool = new AddressPool();
        AddressPool sendAddrPool = new AddressPool();
        addressProvider.getSocketAddressList(connectAddrPool, sendAddrPool);

        TcpParallelConnector connector = new TcpParallelConnector(sharkContext, addressProvider);

        ret = connector.connect3(connectAddrPool, sendAddrPool);

        if (ret != 0) {
            return ret;
        }

        // Published under lock so isConnected and closeIfNeed2 see the socket and its streams
        // together.
        synchronized (lock) {
            socket = connector.socket;
            inputStream = connector.inputStream;
            outputStream = connector.outputStream;
        }

        // startRcvThread 起一个线程，不断读取数据流，进行处理
        SharkLogger.info("TcpNetwork", "[shark_tcp]connect succ, startRcvThread()");

        // These flags are reset before the receive thread starts, because its loop ends at once
        // while closed is true.
        ignoreCloseException = false;
        closed = false;
        lastSendTime = 0;
        lastRecvTime = 0;
        startRcvThread2();

        // 回调
        if (listener != null) {
            listener.onConnected();
        }

        afterConnect();

        return 0;
    }

    /**
     * Setting closed ends the receive loop after its current read, and closing the socket makes a
     * blocked read throw. With the first argument false, that exception is ignored quietly.
     * Returns -900000 if closing throws and 0 otherwise.
     */
    public int closeIfNeed2(boolean lastActionIsSend, boolean resetting) {
        SharkLogger.info("TcpNetwork", "[shark_tcp]closeIfNeed(), isPassive: " + lastActionIsSend + " isReconnect: " + resetting);

        closed = true;
        lastRecvTime = 0;
        lastSendTime = 0;

        if (!lastActionIsSend) {
            SharkLogger.info("TcpNetwork", "[shark_tcp]closeIfNeed(), !isPassive, set: mIsIgnoreCloseExption = true");
            ignoreCloseException = true;
        }

        try {
            synchronized (lock) {
                if (socket != null && !socket.isClosed()) {
                    // 如果 recv, send 不用判断 closed 退出，在io异常中处理。

                    socket.close();
                    SharkRegistry.removeSocket(socket);
                    socket = null;
                }
            }
        } catch (Throwable e) {
            SharkLogger.warnWithThrowable("TcpNetwork", "[shark_w] closeIfNeed(), Throwable: " + e, e);
            return -900000;
        }
        return 0;
    }

    /**
     * Hands the body to the callback queue, so listener work never blocks the receive thread;
     * exceptions from the listener are logged and dropped.
     */
    public final void notifyOnReceiveData2(final byte[] content) {
        NamedRunnable runnable = new NamedRunnable() {
            @Override
            public void execute() {
                try {
                    listener.onReceive(content);
                } catch (Throwable e) {
                    SharkLogger.warnWithThrowable("TcpNetwork", "[shark_w]notifyOnReceiveData(), exception: " + e, e);
                }
            }
        };

        sharkContext.sharkImpl.post2CallbackQueue(runnable,
                "shark-notifyOnReceiveData-in-queue");
    }

    public boolean isConnected() {
        boolean connected = false;
        synchronized (lock) {
            connected = (socket != null && !socket.isClosed() && socket.isConnected());
        }

        return connected;
    }

    public boolean isRespOverdue() {
        long now = SystemClock.elapsedRealtime();
        // True when the oldest unanswered send is more than 10 s old; isConnBroken applies the
        // same test with 60 s.
        return lastSendTime > lastRecvTime && (now - lastSendTime) > TimeUnit.SECONDS.toMillis(10);
    }

    public boolean isConnBroken() {
        long now = SystemClock.elapsedRealtime();
        return lastSendTime > lastRecvTime && (now - lastSendTime) > TimeUnit.SECONDS.toMillis(60);
    }

    public final void startRcvThread2() {
        rcvThread = new Thread("RcvThread") {
            @Override
            public void run() {
                // use current Thread.
                recv2();
            }
        };
        // Runs recv2 until closed is set by an error or by closeIfNeed2.
        rcvThread.setPriority(Thread.MAX_PRIORITY);
        rcvThread.start();
    }

    public final void recv2() {
        SharkLogger.info("TcpNetwork", "[shark_tcp]recv()...");
        // Each frame is a 4-byte length followed by that many bytes.
        while (!closed) {
            try {

                // rcvThread的recv 不断获取返回消息，进行处理
                // 每个包以一个int长度开头，后面是对应长度的内容
                int length = inputStream.readInt();

                // Only the dedicated receive thread updates lastRecvTime, which clears the
                // outstanding-send state used by the overdue checks.
                if (Thread.currentThread() == rcvThread) {
                    lastRecvTime = SystemClock.elapsedRealtime();
                }

                final int maxRespBytes2 = sharkContext.sharkImpl.builder.maxRespBytes;
                // A frame of up to maxRespBytes is taken. A longer one throws into the Throwable
                // branch, which reports code 12 and ends the connection.
                if (length > maxRespBytes2) {
                    SharkLogger.error("TcpNetwork", "[shark_e][shark_flow_recv][shark_tcp]\u5305\u6709\u8bef\uff0c\u6570\u636e\u8fc7\u5927, [tcp receive] bytes: " +
                            length);
                    throw new RuntimeException("Resp data must not be large than " +
                            maxRespBytes2 + ", size: " + length);
                }

                SharkLogger.info("TcpNetwork", "[shark_flow_recv][shark_tcp]recv(), [tcp receive] bytes: " +
                        length);

                // get bytes from inputStream...
                byte[] content = StreamUtil.readFully(inputStream, 0, length, null);
                // A null read is logged and skipped, and the loop continues with the next frame.
                if (content == null) {
                    SharkLogger.error("TcpNetwork", "[shark_e][shark_tcp]recv(), getBytesFromInputStream got null!");
                } else {
                    // 通知给 listener 处理
                    SharkLogger.info("TcpNetwork", "[shark_tcp]recv(), notifyOnReceiveData, length: " + content.length);
                    notifyOnReceiveData2(content);
                }
            } catch (SocketException se) {
                if (ignoreCloseException) {
                    SharkLogger.debugWithThrowable("TcpNetwork", "[shark_w][shark_tcp]recv(), ignore SocketException: " + se, se);
                } else {
                    SharkLogger.warnWithThrowable("TcpNetwork", "[shark_w][shark_tcp]recv(), SocketException: " + se, se);
                    // Error codes are 10 for SocketException, 11 for EOF and 12 for anything else.
                    // The connection is closed between the two callbacks, and every branch sets
                    // closed, so the loop ends after one error.
                    listener.onError(10, se);
                    closeIfNeed2(true, false);
                    listener.onDisconnect(10, se);
                }

                closed = true;
            } catch (EOFException eofe) {
                if (ignoreCloseException) {
                    SharkLogger.debugWithThrowable("TcpNetwork", "[shark_w][shark_tcp]recv(), ignore EOFException: " + eofe, eofe);
                } else {
                    SharkLogger.warnWithThrowable("TcpNetwork", "[shark_w][shark_tcp]recv(), EOFException: " + eofe, eofe);
                    listener.onError(11, eofe);
                    closeIfNeed2(true, false);
                    listener.onDisconnect(11, eofe);
                }

                closed = true;
            } catch (Throwable e) {
                if (ignoreCloseException) {
                    SharkLogger.debugWithThrowable("TcpNetwork", "[shark_e][shark_tcp]recv(), ignore Throwable: " + e, e);
                } else {
                    SharkLogger.warnWithThrowable("TcpNetwork", "[shark_w][shark_tcp]recv(), Throwable: " + e, e);
                    listener.onError(12, e);
                    closeIfNeed2(true, false);
                    listener.onDisconnect(12, e);
                }

                closed = true;
            }
        }

        // After an unexpected error this second close sets ignoreCloseException, which silences
        // any later exception from the same socket.
        if (!ignoreCloseException) {
            closeIfNeed2(false, false);
        }
        SharkLogger.info("TcpNetwork", "[shark_tcp]recv(), end!!!");
    }

    /**
     * 检查 tcp connection 是否可用。
     */
    public final void handleConnCheck2() {
        // Runs only while connected, so a closed socket ends the 60 s cycle until the next
        // connect2.
        if (isConnected()) {
            // 上次的长连请求发出后超过60s没有回包
            if (isConnBroken()) {
                SharkLogger.warn("TcpNetwork", "[shark_w]handleConnCheck(), conn is broken.");
                // Closes without setting ignoreCloseException, so the receive thread's exception
                // reaches onError and onDisconnect with code 10.
                closeIfNeed2(true, false);
            } else {
                afterConnect();
            }
        }
    }

    /**
     * Schedules the next connection check (handleConnCheck2) in 60 s, replacing one already due.
     */
    public final void afterConnect() {
        // Clearing first keeps at most one check queued, even when connect2 and handleConnCheck2
        // both schedule one.
        connCheckHandler.removeMessages(0);
        connCheckHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(60));
    }
}
