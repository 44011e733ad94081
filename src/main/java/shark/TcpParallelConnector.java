/*
 * Opens one TCP socket by running up to two connect tasks over address pools, and blocks the
 * caller in connect3 until one connects or all fail. Tasks run on the urgent thread pool. When
 * parallel connect is on, the second task starts from a main-looper Handler after a configured
 * delay. LOCK guards winnerTask, pendingTasks and errCode. The first task to connect publishes its
 * socket and streams into the fields. A later task that also connects closes its own socket. The
 * winner, or the last task to finish with no winner, sets errCode, wakes connect3 and reports
 * through TcpReporter.
 */
package shark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.utils.net.DnsResolveUtil;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class TcpParallelConnector {

    public static String TAG = "TcpParallelConnector";

    /**
     * Per-attempt connect timeout chosen by attempt index within one task: attempt 0 gets 4 s, 1
     * gets 8 s, 2 gets 16 s, and 3 or later gets 32 s.
     */
    public static final int[] CONNECT_TIMEOUTS = new int[]{
            4 * 1000,
            8 * 1000,
            16 * 1000,
            32 * 1000
    };

    public Socket socket;
    public DataOutputStream outputStream;
    public DataInputStream inputStream;

    public long startTime;
    /**
     * -1 means still pending. connect3 waits while it is -1. It becomes 0 on success or the last
     * failing task's code.
     */
    public int errCode = -1;
    public final Object LOCK = new Object();
    /**
     * Id of the task whose socket was kept: 0 for a single pool, 1 or 2 in parallel mode, 10 for a
     * merged pool, or -1 for none yet.
     */
    public int winnerTask = -1;
    /**
     * Counts tasks that have not finished doConnect2. connect3 sets it before starting any task,
     * and each task decrements it once.
     */
    public int pendingTasks = 2;

    public HttpConfig sharkConfig;
    public LocalIpStackProvider localStackProvider;

    public Handler handler;


    public TcpParallelConnector(HttpConfig config,
                                LocalIpStackProvider localStackProvider) {

        this.sharkConfig = config;

        this.localStackProvider = localStackProvider;

        // Message 1 carries the second AddressPool and starts task 2 off the main thread. Removing
        // the message cancels a task 2 that has not started yet.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // starts the delayed connect on the second address pool
                    case 1: {
                        final AddressPool secondPool = (AddressPool) msg.obj;
                        if (secondPool == null) {
                            return;
                        }
                        ThreadPools.addUrgentTask(new NamedRunnable("r_tcp_connector_second") {
                            @Override
                            public void execute() {
                                doConnect2(secondPool, 2);
                            }
                        }, "t_tcp_connector_second");

                        break;
                    }
                    default:
                }
            }
        };


    }

    /**
     * Returns 0 when a socket is stored in the fields, otherwise a negative error code. firstPool
     * must be non-empty or IllegalArgumentException is thrown. otherPoolsMofTwo is dereferenced,
     * so it must not be null.
     */
    public int connect3(final AddressPool firstPool,
                        final AddressPool otherPoolsMofTwo) {
        startTime = System.currentTimeMillis();

        if (firstPool.addresses.size() == 0) {
            throw new IllegalArgumentException("firstHostPortList must not be null or empty!");
        }

        if (otherPoolsMofTwo.addresses.size() == 0) {
            // One pool means one task, and it alone decides errCode.
            pendingTasks = 1;

            ThreadPools.addUrgentTask(new NamedRunnable("r_tcp_connector_first") {
                @Override
                public void execute() {
                    doConnect2(firstPool, 0);
                }
            }, "t_tcp_connector_first");
        } else {
            if (sharkConfig.settings.builder.parallelConnectEnable) {
                // Task 1 starts now and task 2 after connectionAttemptDelayMillis. If task 1 fails
                // before the delay ends, pendingTasks drops to 1 and no one is notified. The
                // caller then waits for task 2's outcome.
                pendingTasks = 2;

                ThreadPools.addUrgentTask(new NamedRunnable("r_tcp_connector_first") {
                    @Override
                    public void execute() {
                        doConnect2(firstPool, 1);
                    }
                }, "t_tcp_connector_first");


                Message msg = handler.obtainMessage(1, otherPoolsMofTwo);
                handler.sendMessageDelayed(msg, sharkConfig.settings.builder.connectionAttemptDelayMillis);
            } else {
                pendingTasks = 1;

                // Without parallel connect, both pools are tried in one sequential task. Entries
                // past index 3 of the merged list all get the 32 s timeout.
                final AddressPool mergedPool = new AddressPool();
                mergedPool.addAddresses(firstPool.addresses);
                mergedPool.addAddresses(otherPoolsMofTwo.addresses);

                ThreadPools.addUrgentTask(new NamedRunnable("r_tcp_connector_first") {
                    @Override
                    public void execute() {
                        doConnect2(mergedPool, 10);
                    }
                }, "t_tcp_connector_first");
            }
        }

        synchronized (LOCK) {
            try {
                // a task may finish before this wait starts; errCode then already holds its result
                while (errCode == -1) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
                Logger2.warnWithThrowable(TAG, "[shark_w][shark_tcp] connect(), LOCK.wait() exception: " + e, e);
            }

            Logger2.debug(TAG, "[shark_tcp_connect] connect(), " +
                    (winnerTask != -1 ? ("succ on task " + winnerTask) : ("failed: " + errCode)) +
                    ", cost: " + (System.currentTimeMillis() - startTime)
            );

            return errCode;
        }
    }

    /**
     * Unregisters the socket before closing it and ignores any error from close, so cleanup never
     * throws.
     */
    public final void closeSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        SharkRegistry.removeSocket(socket);
        try {
            socket.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries the pool's host ports in order. It stops on the first connect, on a non-retryable
     * error, when another task has already won, or when Wi-Fi approval is needed after the first
     * failure. After the loop it records its outcome under LOCK, and possibly wakes connect3 and
     * reports.
     */
    public final void doConnect2(AddressPool addressPool, int task) {
        final List<HostPort> hostPortList = addressPool.addresses;

        Logger2.info(TAG, "[shark_tcp] doConnect, try connect with hostPortList: "
                + hostPortList + " on task: " + task);

        Socket socket = null;
        int ret = -1;
        boolean ignored = false;
        int attemptTimes = 0;
        String errMsg = null;
        long connectTime = 0;
        HostPort hostPort = null;
        final int size = hostPortList.size();
        for (int i = 0; i < size; i++) {

            // Checked before each attempt, so a losing task stops trying new addresses once a
            // winner exists.
            synchronized (LOCK) {
                if (winnerTask != -1) {
                    break;
                }
            }

            attemptTimes++;

            final HostPort currTry = hostPortList.get(i);
            hostPort = currTry;

            int connectTimeout;
            if (i < CONNECT_TIMEOUTS.length) {
                connectTimeout = CONNECT_TIMEOUTS[i];
            } else {
                connectTimeout = CONNECT_TIMEOUTS[CONNECT_TIMEOUTS.length - 1];
            }

            Logger2.verbose(TAG, "[shark_tcp] doConnect, (" + i + ") connect " + currTry +
                    " on task " + task + " with timeout: " + connectTimeout);
            long connectStartTime = System.currentTimeMillis();

            DataOutputStream outputStream = null;
            DataInputStream inputStream = null;
            try {
                socket = null;

                long dnsStart = System.currentTimeMillis();

                InetAddress resolvedAddress = null;

                boolean isIpv6 = currTry.ipv6;
                // Resolves an AAAA or A record according to the entry's ipv6 flag, and connects
                // only to the first address returned.
                DnsResolveUtil.ResolveType resolveType = isIpv6 ? DnsResolveUtil.ResolveType.RESOLVETYPE_AAAA :
                        DnsResolveUtil.ResolveType.RESOLVETYPE_A;

                final InetAddress[] addresses = DnsResolveUtil.resolve(currTry.host, resolveType);
                if (addresses == null || addresses.length == 0) {
                    throw new UnknownHostException("resolveSmartly: cannot resolve host: " + currTry.host);
                }
                resolvedAddress = addresses[0];

                long dnsTime = System.currentTimeMillis() - dnsStart;

                long connectCostStart = System.currentTimeMillis();

                socket = new Socket();
                // Binding to an unspecified local address before the outlet hook and the registry
                // means the socket is already bound when those see it.
                socket.bind(null);

                sharkConfig.getOutlet().onSocketCreate(socket);
                SharkRegistry.addSocket(socket);
                socket.setSoLinger(false, 0);

                socket.connect(
                        new InetSocketAddress(resolvedAddress, currTry.port),
                        connectTimeout
                );

                outputStream = new DataOutputStream(socket.getOutputStream());
                inputStream = new DataInputStream(socket.getInputStream());

                long connectCost = System.currentTimeMillis() - connectCostStart;

                Logger2.debug(TAG, "[shark_tcp_dns] doConnect after bind, " +
                        "connect time: " + dnsTime + " + " + connectCost + " = " +  (dnsTime+connectCost) + "." +
                        " socket: " + socket +
                        " socketAddress: " + currTry + ", task: " + task);

                // Re-checked after connecting because the other task may have won while this one
                // was connecting. The late socket is closed and marked ignored.
                synchronized (LOCK) {
                    if (winnerTask != -1) {
                        Logger2.verbose(TAG, "[shark_tcp] doConnect, another task connect succ firstly, close this socket " + socket + " on task: " + task);

                        ignored = true;

                        closeSocket(socket);
                    } else {
                        winnerTask = task;

                        this.socket = socket;
                        this.outputStream = outputStream;
                        this.inputStream = inputStream;

                        Logger2.info(TAG, "[shark_tcp] doConnect, connect succ on this task. socket: " + socket + ", task: " + task);
                    }
                }
                // ret is 0 even for an ignored socket. That ends the loop, and the task is later
                // treated as a non-winner.
                ret = 0;
                errMsg = "";
                break;
            } catch (UnknownHostException e) {

                // Each exception maps to a fixed code or to a code derived from the message with a
                // fallback: -70000 for DNS, -130000 for timeout, and -900000 for anything else.
                ret = -70000;
                errMsg = e.toString();
                Logger2.warnWithThrowable(TAG, "[shark_w] doConnect(), UnknownHostException on task: " + task + " " + e, e);

            } catch (SocketTimeoutException e) {

                ret = -130000;
                errMsg = e.toString();
                Logger2.warnWithThrowable(TAG, "[shark_w] doConnect(), SocketTimeoutException on task: " + task + " " + e, e);

            } catch (ConnectException e) {

                ret = ESharkCode.getNetworkErrCode(e.toString(), -500000);
                errMsg = e.toString();
                Logger2.warnWithThrowable(TAG, "[shark_w] doConnect(), ConnectException on task: " + task + " " + e, e);

            } catch (SocketException e) {

                ret = ESharkCode.getNetworkErrCode(e.toString(), -420000);
                errMsg = e.toString();
                Logger2.warnWithThrowable(TAG, "[shark_w] doConnect(), SocketException on task: " + task + " " + e, e);

            } catch (SecurityException e) {

                ret = ESharkCode.getNetworkErrCode(e.toString(), -440000);
                errMsg = e.toString();
                Logger2.warnWithThrowable(TAG, "[shark_w] doConnect(), SecurityException on task: " + task + " " + e, e);

            } catch (Throwable e) {

                ret = -900000;
                errMsg = e.toString();
                Logger2.warnWithThrowable(TAG, "[shark_w] doConnect(), Throwable on task: " + task + " " + e, e);

            } finally {

                connectTime = System.currentTimeMillis() - connectStartTime;

                Logger2.info(TAG, "[shark_tcp_connect] doConnect()," +
                        (ignored ? "[ignored]" : "") + " ret: " + ret + " connectTime: " + connectTime +
                        " timeout: " + connectTimeout + " socketAddress: " + hostPort + " socket: " + socket);
                // Only failed attempts close here. A won socket is kept, and an ignored one was
                // already closed under LOCK.
                if (ret != 0) {
                    closeSocket(socket);
                }
            }


            if (ret == 0) {
                break;
            }

            // Errors that ESharkCode does not treat as retryable end this task without trying the
            // remaining addresses.
            if (!ESharkCode.isRetryMaySucc(ret)) {
                break;
            }

            // Only after the first failed attempt, and only when detection is enabled: if the
            // network needs Wi-Fi approval, the task stops with -160000 instead of trying more
            // addresses.
            if (i == 0) {
                if (sharkConfig.settings.builder.detectNetworkEnable
                        && NetworkUtil.needWifiApprove2("tcp connect")) {

                    ret = -160000;
                    break;
                }
            }
        }

        boolean reportTcpInfo = false;
        int reportWinnerTask = -1;
        synchronized (LOCK) {
            pendingTasks--;

            // The winner publishes 0 and wakes connect3. It also removes any pending message 1, so
            // a delayed task 2 that has not started yet never runs.
            if (winnerTask == task) {
                errCode = 0;
                LOCK.notify();

                reportWinnerTask = winnerTask;
                handler.removeMessages(1);

                reportTcpInfo = true;

            } else {
                // When no task won, whichever task finishes last supplies errCode. In parallel
                // mode, that is the later task's ret, not necessarily the first failure.
                if (pendingTasks == 0) {
                    if (winnerTask == -1) {
                        Logger2.warn(TAG, "[shark_tcp] doConnect, connect failed on all tasks");

                        errCode = ret;
                        LOCK.notify();

                        reportTcpInfo = true;
                    } else {
                        Logger2.verbose(TAG, "[shark_tcp] doConnect, another task connect succ firstly, ignore this result on task " + task + ", cost: " + (System.currentTimeMillis() - startTime));
                    }
                } else {
                    Logger2.verbose(TAG, "[shark_tcp] doConnect, finished on task " + task + ", wait for another task finish...");
                }
            }
        }

        // Reporting happens outside LOCK. hostPort is the last entry tried, and isAllTried is true
        // when the attempts reached the list size.
        if (reportTcpInfo) {
            TcpReporter.reportConnectInfo(
                    Shark.getAppContext(),
                    hostPort,
                    connectTime,
                    System.currentTimeMillis() - startTime,
                    ret,
                    errMsg,
                    attemptTimes,
                    attemptTimes == size,
                    sharkConfig.getOutlet(),
                    this.localStackProvider.getIPStackRule(),
                    sharkConfig.settings.builder.detectNetworkEnable,
                    reportWinnerTask
            );
        }

    }
}
