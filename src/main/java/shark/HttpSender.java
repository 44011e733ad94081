/*
 * Queues outgoing HTTP requests and runs at most four at once. enqueue stores a PendingRequest and
 * posts message 1, and the Handler then starts one queued request per message through
 * doSendDataAsyn2 on a thread pool. Each send goes out through HttpNetwork.sendData3 on the
 * default route or, when requested and isForceMobileSupported allows it, on a requested cellular
 * Network. Every outcome reaches handleReqResult2, which maps the code, calls the caller's
 * ResponseCallback on a pool thread and posts message 1 again while requests wait. The lock guards
 * runningTasks and pendingQueue.
 */
package shark;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Message;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.SDKUtil;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 数据上报
 */
public class HttpSender {

    /**
     * 标识
     */
    private static String TAG = "HttpNetworkManager";
    /**
     * 上下文
     */
    private Context context;
    /**
     * 接口
     */
    private ISharkOutlet outlet;
    /**
     * 首个请求是否成功标识
     */
    private boolean firstSucceeded = false;

    /**
     * Monitor for runningTasks and pendingQueue; the handler, the send runnables and enqueue all
     * touch them under it.
     */
    private final Object lock = new Object();
    /**
     * Number of requests that hold a send slot. It rises in handleMessage and falls when a plain
     * send finishes or a request hands off to the cellular path.
     */
    private int runningTasks = 0;
    /**
     * FIFO of requests waiting for a slot; poll takes the oldest first.
     */
    private LinkedList<PendingRequest> pendingQueue = new LinkedList();

    /**
     * Runs on the looper from config.core, so queue dispatch and the cellular wait timeout both
     * run on that looper's thread.
     */
    private Handler handler;
    /**
     * Supplies the candidate URL list per channel flag that every send passes to sendData3.
     */
    private HIPListManager reporter;

    /**
     * 配置信息封装
     */
    private HttpConfig config;

    /**
     * Only stores its arguments and builds the handler. Nothing is sent until enqueue is called.
     */
    public HttpSender(Context context, ISharkOutlet outlet, HIPListManager reporter, HttpConfig config) {
        this.context = context;
        this.outlet = outlet;
        this.reporter = reporter;
        this.config = config;

        handler = new Handler(this.config.core.getOrCreateLooper()) {
            // 处于累计队列的请求 处理任务
            public void handleMessage(Message msg) {
                // Messages other than 1 are ignored.
                if (msg.what != 1) {
                    // do nothing
                } else {
                    synchronized (HttpSender.this.lock) {
                        // 最多执行4个任务，其余进入等待
                        if (HttpSender.this.runningTasks < 4) {
                            // Each message starts at most one request, so a single message never
                            // drains the whole queue. Later requests wait for another message 1
                            // from enqueue or handleReqResult2.
                            PendingRequest pendingRequest = (PendingRequest) HttpSender.this.pendingQueue.poll();
                            if (pendingRequest != null) {
                                HttpSender.this.runningTasks++;
                                Logger2.info(HttpSender.TAG, "[shark_http]handleMessage(), allow start, running tasks: " + HttpSender.this.runningTasks);
                                HttpSender.this.doSendDataAsyn2(pendingRequest.request, pendingRequest.data, pendingRequest.callback);
                            } else {
                                Logger2.info(HttpSender.TAG, "[shark_http]handleMessage(), allow start but no data to send, running tasks: " + HttpSender.this.runningTasks);
                            }
                        } else {
                            // The request stays queued. It is picked up by the message posted when
                            // a running task reports its result.
                            Logger2.warn(HttpSender.TAG, "[shark_w][shark_http]handleMessage(), not allow start, running tasks(>=4): " + HttpSender.this.runningTasks);
                        }
                    }
                }
            }
        };
    }

    /**
     * 上报数据内容结果，统计成功失败，区分 快速启动和 紧急任务
     */
    private void handleReqResult2(final int result, final AtomicReference<byte[]> requestData, final HttpNetwork.ResponseCallback callback) {
        //私有
        class ResViaCallbackRunnable extends NamedRunnable {

            /**
             * Runs on a pool thread, not on the sender's thread, and does nothing when no callback
             * was given.
             */
            public void execute() {
                if (callback != null) {
                    byte[] buffer = null;
                    if (requestData != null) {
                        buffer = (byte[]) requestData.get();
                    }
                    int code = result;
                    // Negative results are offset, e.g. -1200 becomes -42001200 and -220000
                    // becomes -42220000. Zero passes unchanged and marks the first success once.
                    // Positive values pass unchanged.
                    if (code <= 0) {
                        if (code < 0) {
                            // 失败
                            code -= 42000000;
                        } else if (!HttpSender.this.firstSucceeded) {
                            // 首次成功
                            HttpSender.this.firstSucceeded = true;
                            Logger2.info(HttpSender.TAG, "[shark_http]http_1st_succ");
                        }
                    }
                    callback.onResult(code, buffer);
                }
            }
        }
        // The pool choice mirrors doSendDataAsyn2. Fast-boot mode or pending tasks on the net
        // channel route the callback to the urgent pool.
        NamedRunnable runnable = new ResViaCallbackRunnable();
        // 获取是否处于【快速启动模式】
        boolean isFastBootMode = this.config.core.isFastBootMode();
        // 获取传输模式是否【紧急】
        boolean withUrgentTask = this.config.core.getNetChannel().hasPendingTasks();
        // 符合快速启动模式规则同时是否紧急数据上报
        if (!isFastBootMode && !withUrgentTask) {
            Logger2.info(TAG, "[shark_fbm] notifyOnReceiveData(), use thread pool normal task");
            // 普通线程池
            ThreadPools.addTask(runnable, "shark-http-handleReqResult");
        } else {
            Logger2.info(TAG, "[shark_fbm] notifyOnReceiveData(), isFastBootMode or withUrgentTask, use thread pool urgent task, " + isFastBootMode + " " + withUrgentTask);
            //紧急数据上报
            ThreadPools.addUrgentTask(runnable, "shark-http-urgent-handleReqResult");
        }
        //处于累计队列的请求
        synchronized (HttpSender.this.lock) {
            // Completion is what keeps the queue moving. A request held back because four were
            // running only starts when one of these messages arrives.
            if (HttpSender.this.pendingQueue.size() > 0) {
                HttpSender.this.handler.sendEmptyMessage(1);
            }
            Logger2.info(TAG, "[shark_http] handleReqResult(), running tasks: " + HttpSender.this.runningTasks + ", waiting tasks: " + HttpSender.this.pendingQueue.size());
        }
    }


    /**
     * 强制使用移动网络进行上报
     */
    //需要API 21以上
    @TargetApi(21)
    private void forceSendOnMobileNetwork(final HttpConfig.RequestData requestData, final byte[] data, final AtomicReference<byte[]> sentData, final HttpNetwork.ResponseCallback callback, final List<String> resevedHIPList) {
        // Any exception while setting up the network request is reported as -1200 through
        // handleReqResult2, so the caller still gets a result.
        try {
            // 强制 请求移动网络
            Logger2.info(TAG, "[force_mobile] forceSendOnMobileNetwork...");
            // The process default network is only logged; the send uses the network passed to
            // onAvailable.
            Network network = ConnectivityManager.getProcessDefaultNetwork();
            Logger2.info(TAG, "[force_mobile] process default network: " + network);
            Logger2.info(TAG, "[force_mobile] start requestNetwork...");
            // 实例
            final ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 构建请求类型
            NetworkRequest.Builder networkRequest = new NetworkRequest.Builder();
            // 要求 网络互联能力
            networkRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // 指定 网络类型为移动网络
            networkRequest.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // 重点 构建 网络回调
            final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                // 是否完成同步数据判断: the first of onAvailable and onUnavailable takes the request
                final AtomicBoolean done = new AtomicBoolean();

                // 某一个网络连接成功。其中的 network 指向该网络
                public void onAvailable(final Network networkAvailable) {
                    super.onAvailable(networkAvailable);
                    Logger2.info(TAG, "[force_mobile] onAvailable");
                    // getAndSet lets only the first of onAvailable or onUnavailable act. A later
                    // call, such as the delayed timeout after a successful send, is ignored.
                    if (done.getAndSet(true)) {
                        Logger2.warn(TAG, "[force_mobile] onAvailable, already done, ignore");
                    } else {
                        //反馈状态码
                        int resCode;
                        try {
                            // The available cellular Network is passed to sendData3, unlike the
                            // default path, which passes null.
                            resCode = new HttpNetwork(HttpSender.this.context, HttpSender.this.outlet, HttpSender.this.config.core).sendData3(requestData, data, sentData, networkAvailable, resevedHIPList);
                        } catch (Throwable e) {
                            Logger2.warnThrowable(TAG, "[shark_w][force_mobile] forceSendOnMobileNetwork-HttpNetwork.sendData, exception: ", e);
                            resCode = -1200;
                        }
                        Logger2.info(TAG, "[force_mobile] forceSendOnMobileNetwork, network: " + networkAvailable + " ret: " + resCode);
                        // Unregistering releases the cellular request once the send is done. The
                        // result is then delivered and each packet in requestData.items is logged
                        // with step 51 and the same code.
                        try {
                            //解绑
                            connectivityManager.unregisterNetworkCallback(this);
                            // 回调请求结果
                            HttpSender.this.handleReqResult2(resCode, sentData, callback);
                            // 上报每个包的发送结果
                            Iterator iterator = requestData.items.iterator();
                            while (iterator.hasNext()) {
                                PendingPacket pendingPacket = (PendingPacket) iterator.next();
                                if (pendingPacket != null) {
                                    // Null entries in the item list are skipped.
                                    HttpSender.this.config.core.getNetChannel().logStepPacketWithFlow(TAG, pendingPacket.type, pendingPacket.flag, pendingPacket, 51, resCode, null);
                                }
                            }
                        } catch (Throwable e) {
                            Logger2.warn(TAG, "[shark_w][force_mobile] forceSendOnMobileNetwork-requestNetwork-onAvailable, network: " + networkAvailable + ", exception: " + e);
                            // A failure during unregistering, result delivery or packet logging is
                            // reported to the caller as -1200.
                            HttpSender.this.handleReqResult2(-1200, sentData, callback);
                        }
                    }
                }

                // 当属性发生改变时调用，例如连接了一个新的 dns 服务器
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    Logger2.warn(TAG, "[force_mobile] onLinkPropertiesChanged");
                }

                // 当能力发生改变时，例如信号强度变化
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    Logger2.warn(TAG, "[force_mobile] onCapabilitiesChanged");
                }

                // 网络断开时调用
                public void onLost(Network network) {
                    Logger2.warn(TAG, "[force_mobile] onLost: " + network);
                }

                //当前链接不可用，可能即将断开
                public void onLosing(Network network, int maxMsToLive) {
                    Logger2.warn(TAG, "[force_mobile] onLosing: " + network + ", maxMsToLive: " + maxMsToLive);
                }

                //当前没有覆盖网络
                public void onUnavailable() {
                    Logger2.warn(TAG, "[force_mobile] onUnavailable");
                    // No cellular network came: the request fails as one sent without a network.
                    if (!done.getAndSet(true)) {
                        connectivityManager.unregisterNetworkCallback(this);
                        // Reached either from the system or from the delayed timeout. It reports
                        // -220000, which the callback receives as -42220000.
                        HttpSender.this.handleReqResult2(-220000, sentData, callback);
                    }
                }
            };
            // The system calls onAvailable or onUnavailable on its own thread.
            connectivityManager.requestNetwork(networkRequest.build(), networkCallback);
            // The wait for a cellular network ends after the longest connect timeout.
            this.handler.postDelayed(networkCallback::onUnavailable, HttpNetwork.TIMEOUTS[HttpNetwork.TIMEOUTS.length - 1]);
        } catch (Throwable e) {
            Logger2.warnThrowable(TAG, "[shark_w][force_mobile] forceSendOnMobileNetwork, exception: ", e);
            // Reached only when setting up the cellular request throws, e.g. from getSystemService
            // or requestNetwork.
            this.handleReqResult2(-1200, sentData, callback);
        }
    }

    /**
     * May be called from any thread. The request is queued under the lock and the message is
     * posted after the lock is released.
     */
    public void enqueue(HttpConfig.RequestData requestData, byte[] data, HttpNetwork.ResponseCallback callback) {
        synchronized (this.lock) {
            this.pendingQueue.add(new PendingRequest(data, requestData, callback));
        }
        // One message per enqueue. Whether the request starts now depends on runningTasks when the
        // handler sees it.
        this.handler.sendEmptyMessage(1);
    }

    /**
     * 上报数据
     */
    private void doSendDataAsyn2(final HttpConfig.RequestData requestData, final byte[] data, final HttpNetwork.ResponseCallback callback) {
        // Runs the send on a pool thread, so neither the network I/O nor the wait for a cellular
        // network runs on the handler's looper.
        class SendRunnable extends NamedRunnable {
            /**
             * Stays 0 unless the plain send path sets it. The forced path reports its own code.
             */
            int resCode;

            public void execute() {
                //上报的内容
                AtomicReference sentData = new AtomicReference();
                //解析HIP域名
                List<String> resevedHIPList = HttpSender.this.reporter.getCandidateUrls(requestData.channelFlag);

                //被迫使用移动网络
                if (requestData != null && requestData.isForceRunOnMobileNetwork && HttpSender.this.isForceMobileSupported()) {
                    // The forced path gives back its slot before the cellular wait starts, so a
                    // pending cellular request does not count toward the limit of four.
                    synchronized (HttpSender.this.lock) {
                        HttpSender.this.runningTasks--;
                        Logger2.info(TAG, "[shark_http][force_mobile] fake done one task, running tasks: " + HttpSender.this.runningTasks);
                    }
                    HttpSender.this.forceSendOnMobileNetwork(requestData, data, sentData, callback, resevedHIPList);
                } else {
                    //未被迫使用移动网络
                    try {
                        // A null network means the default route. Any throwable becomes -1200
                        // instead of escaping the pool thread.
                        resCode = new HttpNetwork(HttpSender.this.context, HttpSender.this.outlet, HttpSender.this.config.core).sendData3(requestData, data, sentData, null, resevedHIPList);
                    } catch (Throwable e) {
                        Logger2.error(TAG, "[shark_e]sendDataAsyn(), exception:", e);
                        resCode = -1200;
                    }

                    // The slot is released before the result is handled, so the message posted by
                    // handleReqResult2 can start the next request.
                    synchronized (HttpSender.this.lock) {
                        --HttpSender.this.runningTasks;
                        Logger2.info(TAG, "[shark_http] done one task, running tasks: " + HttpSender.this.runningTasks);
                    }

                    HttpSender.this.handleReqResult2(this.resCode, sentData, callback);
                }

            }
        }

        // The pool is picked at dispatch time. Fast-boot mode or pending tasks on the net channel
        // send the work to the urgent pool, otherwise to the normal pool.
        NamedRunnable runnable = new SendRunnable();
        boolean isFastBootMode = this.config.core.isFastBootMode();
        boolean withUrgentTask = this.config.core.getNetChannel().hasPendingTasks();
        //开启一个新的线程
        if (!isFastBootMode && !withUrgentTask) {
            Logger2.info(TAG, "[shark_fbm] doSendDataAsyn(), use thread pool normal task");
            //普通线程创建
            ThreadPools.addTask(runnable, "shark-http-send");
        } else {
            //紧急线程创建
            Logger2.info(TAG, "[shark_fbm] doSendDataAsyn(), isFastBootMode or withUrgentTask, use thread pool urgent task, " + isFastBootMode + " " + withUrgentTask);
            ThreadPools.addUrgentTask(runnable, "shark-http-urgent-send");
        }

    }

    /**
     * All three checks must pass: SDK 21 or higher, NetworkUtil network type equal to 2, and
     * outlet.hasSIM true. Otherwise the request takes the default route.
     */
    private boolean isForceMobileSupported() {
        //版本是否小于21
        if (SDKUtil.getSDKVersion() < 21) {
            Logger2.warn(TAG, "[force_mobile] isSupportForceRunOnMobileNetwork，false for version < 21: " + SDKUtil.getSDKVersion());
            return false;
        }
        //网络类型，判断当前是否连接wifi
        int type = NetworkUtil.getNetworkType();
        // Any network type other than 2 turns the forced path off and logs the type found.
        if (2 != type) {
            Logger2.warn(TAG, "[force_mobile] isSupportForceRunOnMobileNetwork, false for not WiFi: " + type);
            return false;
        } else if (!this.outlet.hasSIM(this.context)) {
            //是否有sim卡
            Logger2.warn(TAG, "[force_mobile] isSupportForceRunOnMobileNetwork, false for no sim card");
            return false;
        } else {
            //即版本不小于21、处于wifi且有sim卡
            return true;
        }
    }

    //私有，缓存处理体（数据）（回调）
    private class PendingRequest {
        //缓存 数据
        byte[] data = null;
        //缓存 包体
        HttpConfig.RequestData request = null;
        //回调
        HttpNetwork.ResponseCallback callback = null;

        /**
         * Holds the payload, request and callback until handleMessage polls the entry and passes
         * them to doSendDataAsyn2.
         */
        PendingRequest(byte[] data, HttpConfig.RequestData request, HttpNetwork.ResponseCallback callback) {
            this.data = data;
            this.request = request;
            this.callback = callback;
        }
    }
}
