/*
 * Runs the app's channel, as SharkProvider builds it, end to end against a SharkServer on
 * loopback. It covers requests and replies, pushes and their acks, guid and vid fetches, session
 * renewal after a server restart, IP list pulls and pushes, keep-alive, persisted storage,
 * connection recovery, size limits and error codes. The server is started once and shared by every
 * test, while setUp builds a fresh channel for each test and tearDown clears the server's fault
 * switches. Replies come back on background threads into BlockingQueues. await polls them and
 * advances Robolectric's clock, so timers on the shadowed clock fire while a test waits.
 */
package shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Protocol.MBase.HIPListRsp;
import Protocol.MBase.PushAck;
import Protocol.MBase.SCSharkConf;
import Protocol.MShark.CSRegist;
import Protocol.MShark.RegistEnvelope;
import Protocol.MShark.SharkText;

import com.tencent.tmf.shark.api.HIPListInfo;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SecretKey;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.TmfBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.tmf.config.SharkProvider;
import sharkserver.SharkServer;

/**
 * The shark channel as the app builds it (SharkProvider), against the stand-in server on loopback.
 * One server serves every test; Robolectric's clock only moves where a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharkChannelTest {
    /**
     * Created on the first setUp and never stopped by tearDown, so its ports, data directory and
     * sessions carry from test to test; a test that stops it must start it again.
     */
    static SharkServer server;
    static IShark shark;
    /**
     * The implementation behind shark, read from Shark's private field; tests reach its builder
     * limits, DAO and TCP objects through it.
     */
    static SharkImpl impl;

    /**
     * Each test starts the app afresh: a new Application (with empty storage) and a new channel,
     * since Robolectric drops what the background loopers still hold when a test ends.
     */
    @Before
    public void setUp() throws Exception {
        // The server is started and the backend pointed at it only once, because both fields are
        // static.
        if (server == null) {
            server = new SharkServer(Files.createTempDirectory("sharkserver").toFile(), 0, 0);
            server.start();
            TmfBackend.pointAt(server);
        }
        // Clearing SharkProvider's cached instance makes getShark build a new channel for this
        // test's Application. Without this, the instance from an earlier test would be reused.
        Field field = SharkProvider.class.getDeclaredField("shark");
        field.setAccessible(true);
        field.set(null, null);
        // The context must be set before getShark, which builds the channel on it.
        Shark.setAppContext(RuntimeEnvironment.getApplication());
        shark = SharkProvider.getShark();
        field = Shark.class.getDeclaredField("impl");
        field.setAccessible(true);
        impl = (SharkImpl) field.get(shark);
    }

    @After
    public void tearDown() {
        // Puts the fault switches back to their neutral values, so a delay, bad reply or failing
        // command set by one test cannot leak into the next.
        server.badReplies = false;
        server.replyDelayMillis = 0;
        server.failCmd = 0;
    }

    /**
     * Only androidid is filled in; distinct ids get distinct guids, as
     * requestAndReplyOverHttpAndTcp checks.
     */
    static RegistEnvelope device(String androidId) {
        RegistEnvelope envelope = new RegistEnvelope();
        envelope.regist = new CSRegist();
        envelope.regist.androidid = androidId;
        return envelope;
    }

    /** Sends a guid request for the device; the queue gets {cmd, retCode, dataRetCode, resp}. */
    static BlockingQueue<Object[]> send(String androidId, int flags, long timeout) {
        // The callback runs on a channel thread; the queue hands the result to the test thread.
        // Index 1 (retCode) is what guidOf and the error tests read.
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        shark.sendShark(794, device(androidId), new SharkText(), flags, (seq, cmd, ret, dataRet, resp) -> results.add(new Object[]{cmd, ret, dataRet, resp}), timeout);
        return results;
    }

    /** Waits up to 20 s for a value, moving Robolectric's clock along with the real one. */
    static <T> T await(Callable<T> poll) throws Exception {
        // 200 steps of 100 ms give 20 s on Robolectric's clock. Through take, each poll also
        // blocks up to 100 ms of real time, so both clocks advance roughly in step. A null from
        // poll means nothing has come yet.
        for (int i = 0; i < 200; i++) {
            T t = poll.call();
            if (t != null) {
                return t;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        // Fails the test instead of letting it hang.
        throw new AssertionError("nothing came");
    }

    static <T> T take(BlockingQueue<T> queue) throws Exception {
        return await(() -> queue.poll(100, TimeUnit.MILLISECONDS));
    }

    /**
     * Asserts retCode 0 before casting the response, so it serves both as a success check and as
     * the guid getter.
     */
    static String guidOf(Object[] reply) {
        assertEquals(0, reply[1]);
        return ((SharkText) reply[3]).text;
    }

    /**
     * Reads the server's own store file; tests check that an issued guid or vid appears in it,
     * showing the server recorded it.
     */
    static String stored() throws Exception {
        return new String(Files.readAllBytes(new File(server.dataDir, "store.properties").toPath()));
    }

    /**
     * The DAO the running channel persists through, reached via package-level fields.
     */
    static SharkDao dao() {
        return impl.builder.sharkOutlet.mDao;
    }

    @Test
    public void requestAndReplyOverHttpAndTcp() throws Exception {
        Object[] http = take(send("a", 512, 10000));
        // The reply command is the request's 794 plus 10000.
        assertEquals(10794, http[0]);
        String guid = guidOf(http);
        assertTrue(stored().contains(guid));
        // The same androidId sent with other flags gets the same guid back, while a new id gets a
        // different one.
        assertEquals(guid, guidOf(take(send("a", 1024, 10000))));
        assertNotEquals(guid, guidOf(take(send("b", 0, 10000))));
    }

    @Test
    public void pushAndAck() throws Exception {
        // One completed exchange comes before the push handler is registered and the server
        // pushes.
        guidOf(take(send("p", 1024, 10000)));
        BlockingQueue<Object[]> pushes = new LinkedBlockingQueue<>();
        // The handler records the push and answers with hash + 1 under the push's seq and pushId,
        // as type 1999. The server must then see 41 + 1 = 42.
        shark.registerSharkPush(11999, new PushAck(), 0, (seq, pushId, cmd, push) -> {
            pushes.add(new Object[]{pushId, cmd, push, seq});
            PushAck ack = new PushAck();
            ack.hash = ((PushAck) push).hash + 1;
            shark.sendSharkPushResult(seq, pushId, 1999, ack);
            return null;
        });
        PushAck push = new PushAck();
        push.hash = 41;
        long pushId = server.push(11999, push);
        Object[] got = take(pushes);
        assertEquals(pushId, got[0]);
        assertEquals(11999, got[1]);
        assertEquals(41, ((PushAck) got[2]).hash);
        // takeAck gives null until the ack for pushId arrives, so await keeps polling.
        PendingPacket ack = await(() -> server.takeAck(pushId, 100));
        assertEquals(1999, ack.type);
        assertEquals(42, JceStructUtil.getJceStruct(ack.payload, new PushAck(), false).hash);
        // the reply goes back under the push's seqNo
        assertEquals(got[3], ack.flag);
    }

    @Test
    public void guid() throws Exception {
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        shark.getGuidAsyn((ret, guid) -> results.add(new Object[]{ret, guid}));
        Object[] first = take(results);
        assertEquals(0, first[0]);
        String guid = (String) first[1];
        assertTrue(stored().contains(guid));
        assertEquals(guid, shark.getGuid());
        assertNotNull(dao().getGuidInfo());
        // A second call must return the guid already issued.
        shark.getGuidAsyn((ret, g) -> results.add(new Object[]{ret, g}));
        assertEquals(guid, take(results)[1]);
    }

    @Test
    public void vid() throws Exception {
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        shark.getVidAsyn((ret, vid) -> results.add(new Object[]{ret, vid}));
        Object[] got = take(results);
        assertEquals(0, got[0]);
        assertTrue(stored().contains((String) got[1]));
        // The vid ticket the DAO keeps must also be in the server's store.
        assertTrue(stored().contains(dao().getVidTicketInPhone2()));
        // in block mode a ticket reply whose item carries a server error fails with that error
        impl.builder.vidInBlockMode = true;
        // With block mode on and the server failing command 5010, the callback gets a nonzero code
        // and no vid.
        server.failCmd = 5010;
        shark.getVidAsyn((ret, vid) -> results.add(new Object[]{ret, vid}));
        got = take(results);
        assertNotEquals(0, got[0]);
        assertEquals(null, got[1]);
    }

    @Test
    public void sessionKeyExchangeAndRekey() throws Exception {
        guidOf(take(send("s", 512, 10000)));
        // Key of type 1; the server must know its session id.
        SecretKey key = dao().getSecretKey(1);
        assertTrue(server.hasSession(key.sessionId));
        // a restart forgets the sessions: the client is told (code 2), takes a new one and resends
        server.stop();
        server.start();
        assertFalse(server.hasSession(key.sessionId));
        // The send after the restart must still succeed, which requires the session renewal
        // described above.
        guidOf(take(send("s", 512, 10000)));
        SecretKey renewed = dao().getSecretKey(1);
        assertNotEquals(key.sessionId, renewed.sessionId);
        assertTrue(server.hasSession(renewed.sessionId));
    }

    @Test
    public void ipListPullAndPush() throws Exception {
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        // Pulls the IP list over HTTP; the callback gets only a return code, 0 on success.
        impl.localChannel.httpConfig.wharf.sender.pullHIPListByHttp(151, results::add, 10000);
        assertEquals(0, (int) take(results));
        String address = "127.0.0.1:" + server.tcpPort;
        boolean saved = false;
        // Any saved list containing the server's TCP address is enough.
        for (HIPListInfo info : dao().getHipListInfos().values()) {
            saved |= info.mHostPortList.contains(address);
        }
        assertTrue(saved);
        // a pushed list is acknowledged with its hash
        guidOf(take(send("i", 1024, 10000)));
        HIPListRsp list = new HIPListRsp();
        list.ipPorts = new ArrayList<>(Arrays.asList(address));
        list.hash = 7;
        list.validPeriod = 60;
        // The ack for push 10152 comes back as type 152, echoing the list's hash 7.
        long pushId = server.push(10152, list);
        PendingPacket ack = await(() -> server.takeAck(pushId, 100));
        assertEquals(152, ack.type);
        assertEquals(7, JceStructUtil.getJceStruct(ack.payload, new PushAck(), false).hash);
    }

    @Test
    public void keepAlive() throws Exception {
        guidOf(take(send("k", 1024, 10000)));
        // The packet with command 997 must reach the server before the configuration is pushed.
        await(() -> server.takePacket(997, 100));
        SCSharkConf conf = new SCSharkConf();
        conf.hash = 5;
        conf.interval = 40;
        long pushId = server.push(11101, conf);
        assertEquals(1101, await(() -> server.takeAck(pushId, 100)).type);
        // Waits until the DAO has stored the pushed interval; 40 is returned only as a non-null
        // value to end the wait.
        await(() -> dao().getSharkConf() != null && dao().getSharkConf().interval == 40 ? 40 : null);
        // heartbeats follow the pushed interval on Robolectric's clock
        PendingPacket heartbeat = null;
        // Up to 30 steps of 10 s, or 300 s of device time, each waiting for a packet with command
        // 999.
        for (int i = 0; i < 30 && heartbeat == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            heartbeat = server.takePacket(999, 200);
        }
        assertNotNull(heartbeat);
    }

    @Test
    public void localStore() throws Exception {
        // the channel keeps the session it was given
        guidOf(take(send("l", 512, 10000)));
        assertTrue(server.hasSession(dao().getSecretKey(1).sessionId));
        // A second DAO under its own name on the channel's outlet, so the test's values are
        // written apart from the channel's.
        SharkDao dao = new SharkDao("store-test", dao().outlet, 0);
        dao.setVidTicketInPhone2("ticket");
        // Valid for 60 s from now, so the list has not expired when it is read back.
        long valid = System.currentTimeMillis() + 60000;
        dao.setHipListInfo("key", valid, Arrays.asList("127.0.0.1:1"));
        SCSharkConf conf = new SCSharkConf();
        conf.interval = 90;
        dao.setSharkConf(conf);
        SecretKey key = new SecretKey();
        key.symmetricAlgo = 1;
        key.randomKey = "k1";
        key.sessionId = "s9";
        dao.setSecretKey2(key);
        // a new instance reads what the first one saved
        SharkDao again = new SharkDao("store-test", dao().outlet, 0);
        assertEquals("ticket", again.getVidTicketInPhone2());
        assertEquals(Arrays.asList("127.0.0.1:1"), again.getHipListInfo("key").mHostPortList);
        assertEquals(90, again.getSharkConf().interval);
        assertEquals("s9", again.getSecretKey(1).sessionId);
        // Clearing through one instance must also empty what the other instance reads. A validity
        // of 0 with a null list removes the entry.
        again.clearSecretKey2(1);
        again.setHipListInfo("key", 0, null);
        assertEquals(null, dao.getSecretKey(1));
        assertEquals(null, dao.getHipListInfo("key"));
    }

    @Test
    public void deadConnectionIsClosedAndReopened() throws Exception {
        // the reply comes after the send, and the next send after it, on the device's clock too
        server.replyDelayMillis = 300;
        guidOf(take(send("c", 1024, 10000)));
        // Kept for comparison, to tell whether the socket was replaced.
        TcpConnection connection = impl.localChannel.httpConfig.wharf.tcpManager.tcpConnection;
        Socket first = connection.socket;
        // the server still holds the connection but answers nothing: the connection check closes it
        // after 60 s without a reply, and the channel connects again
        server.replyDelayMillis = 30000;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        send("c", 1024, 5000);
        // Waits up to 5 s of real time until the send has gone out with nothing received after it.
        for (int i = 0; i < 100 && connection.lastSendTime <= connection.lastRecvTime; i++) {
            Thread.sleep(50);
        }
        // Steps of 10 s of device time, up to 400 s. Each is followed by a real 200 ms sleep so
        // background threads can close the socket and reconnect.
        for (int i = 0; i < 40 && (connection.socket == first || !connection.isConnected()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            Thread.sleep(200);
        }
        assertTrue(first.isClosed());
        assertTrue(connection.isConnected());
    }

    @Test
    public void sizeLimits() throws Exception {
        // a request of exactly maxReqBytes is sent
        guidOf(take(send("m", 1024, 10000)));
        // The limit is set to exactly the size of the last frame. Resending the same request gives
        // a frame of that size, which must still go out, so the limit is inclusive.
        impl.builder.maxReqBytes = lastTcpSend();
        guidOf(take(send("m", 1024, 10000)));
        assertEquals(impl.builder.maxReqBytes, lastTcpSend());
        // a frame of exactly maxRespBytes is taken; the stream then ends (11) and no size error (12) is told
        BlockingQueue<Integer> got = new LinkedBlockingQueue<>();
        // A standalone, never-connected connection. Errors are queued negated, so lengths and
        // codes share one queue.
        TcpConnection connection = new TcpConnection(RuntimeEnvironment.getApplication(), new TcpConnection.TcpCallback() {
            public void onReceive(byte[] content) {
                got.add(content.length);
            }

            public void onConnected() {
            }

            public void onError(int code, Object obj) {
                got.add(-code);
            }

            public void onDisconnect(int code, Object obj) {
            }
        }, null, impl.localChannel.httpConfig);
        impl.builder.maxRespBytes = 8;
        // A four-byte length prefix 0, 0, 0, 8 followed by eight bytes, exactly maxRespBytes.
        // After the frame the stream is empty.
        connection.inputStream = new DataInputStream(new ByteArrayInputStream(new byte[]{0, 0, 0, 8, 1, 2, 3, 4, 5, 6, 7, 8}));
        // recv2 reads only from a connection not marked closed.
        connection.closed = false;
        connection.recv2();
        // Compared as sets because the order of the two callbacks is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(8, -11)), new HashSet<>(Arrays.asList(take(got), take(got))));
    }

    @Test
    public void tooLargeRequestLetsTheQueuedOnesGo() throws Exception {
        guidOf(take(send("q", 1024, 10000)));
        // The limit fits the "q" request, so the longer androidId below pushes its request over
        // it.
        impl.builder.maxReqBytes = lastTcpSend();
        TcpNetworkManager tcp = impl.localChannel.httpConfig.wharf.tcpManager;
        // both requests wait in the queue while the send thread is busy
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the send thread until the latch opens, so both requests wait in the queue
        // together.
        tcp.sendHandler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        BlockingQueue<Object[]> large = send("q-and-more-than-the-limit", 1024, 10000);
        BlockingQueue<Object[]> small = send("q", 1024, 10000);
        await(() -> {
            // Locked on sendQueue because the channel's threads change it.
            synchronized (tcp.sendQueue) {
                return tcp.sendQueue.queues.values().stream().mapToInt(List::size).sum() == 2 ? true : null;
            }
        });
        busy.countDown();
        // The oversized request fails with its own code while the smaller one queued behind it
        // still succeeds.
        assertEquals(-40000027, take(large)[1]);
        guidOf(take(small));
    }

    /** The length of the last frame the channel wrote to its TCP connection, as it logs it. */
    static int lastTcpSend() {
        String sent = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TcpNetwork")) {
            // Keeps the last matching message; the regex then pulls out the digits inside
            // "data(...)".
            sent = item.msg.contains("[tcp send] bytes") ? item.msg : sent;
        }
        return Integer.parseInt(sent.replaceAll(".*data\\((\\d+)\\).*", "$1"));
    }

    @Test
    public void serverDown() throws Exception {
        // Restarted in finally, so the later tests that share the server still find it running.
        server.stop();
        try {
            // the HTTP layer's code for a refused connection
            assertEquals(-42500000, take(send("d", 512, 10000))[1]);
        } finally {
            server.start();
        }
    }

    @Test
    public void badReply() throws Exception {
        server.badReplies = true;
        // Malformed replies surface as -21000700 in retCode.
        assertEquals(-21000700, take(send("x", 512, 10000))[1]);
    }

    @Test
    public void timeOut() throws Exception {
        server.replyDelayMillis = 3000;
        // A 3000 ms reply delay against a 500 ms timeout gives -50000.
        assertEquals(-50000, take(send("t", 512, 500))[1]);
    }
}
