/*
 * A stand-in for the shark channel's backend, written from the client's code in this repository
 * (shark.HttpConfig, SharkLocalChannel, TcpNetworkManager, HIPListManager, VidManager). It listens
 * on 127.0.0.1: HTTP for requests, and TCP, whose frames are a 4-byte big-endian length and the
 * bytes, for requests and pushes. Both speak the client's envelope: JCE PackedRequest and
 * PackedResponse, the body zlib-packed and XXTea-encrypted under the random key the client sends
 * RSA-encrypted to this server's own key pair. It does the channel's work: sessions (code 2 for an
 * unknown or expired one), GUID registration (794), VID ticket and openid (5010/5011), the IP list
 * (151, answered with this server's own address), the first packet and heartbeat (997/999), and
 * pushes on the live TCP sessions; it records every packet it gets and push acknowledgements by
 * pushId. What it assigns is kept in store.properties in the data folder it is started with.
 */
package sharkserver;

import Protocol.MBase.HIPListRsp;
import Protocol.MShark.CSRegist;
import Protocol.MShark.RegistEnvelope;
import Protocol.MShark.SCSecret;
import Protocol.MShark.SharkText;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;
import Protocol.MVendorIDBase.VendorBlob;
import Protocol.MVendorIDBase.VendorMessage;
import Protocol.MVendorIDBase.VendorPayload;
import Protocol.MVendorIDBase.VendorResult;
import Protocol.MVendorIDBase.VendorText;

import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import shark.CompressUtil;
import shark.CsSecret;
import shark.PackedRequest;
import shark.PackedResponse;
import shark.PendingPacket;
import shark.ReportRequest;
import shark.RequestBatch;
import shark.SharkResponse;
import shark.StatusInfo;
import shark.XxteaCipher;

public class SharkServer {
    // the item code for a cmd this server does not serve
    private static final int RET_UNKNOWN_CMD = -1;
    // the item data code for a ticket this server never issued
    private static final int RET_UNKNOWN_TICKET = 1;
    private static final long SESSION_SECONDS = 24 * 3600L;
    private static final int IP_LIST_SECONDS = 3600;

    public final File dataDir;
    public int httpPort, tcpPort;
    /**
     * Faults for the client's error paths: every reply is held this long, or replaced by bytes
     * that are no reply; the reply items of cmd failCmd carry a server error.
     */
    public volatile long replyDelayMillis;
    public volatile boolean badReplies;
    public volatile int failCmd;

    private final KeyPair keys;
    private final Properties store = new Properties();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final List<PendingPacket> received = new ArrayList<>();
    private final Map<Long, PendingPacket> acks = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<Integer, Desk> desks = new ConcurrentHashMap<>();
    private HttpServer http;
    private ServerSocket tcp;

    /** Serves the cmds of one module: the answer to a packet (null: none), or a code in item. */
    public interface Desk {
        JceStruct answer(PendingPacket packet, ReportRequest item) throws Exception;
    }

    /** Has desk answer each cmd given, from now on. */
    public void serve(Desk desk, int... cmds) {
        for (int cmd : cmds) {
            desks.put(cmd, desk);
        }
    }

    /** The desk serving cmd, null if none. */
    public Desk desk(int cmd) {
        return desks.get(cmd);
    }

    private static class Session {
        String key;
        long expireTime;
    }

    private static class Conn {
        Socket socket;
        volatile String sessionId;

        synchronized void send(byte[] frame) throws IOException {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }

    /**
     * Ports 0 let the system choose; start() keeps the chosen ones, so a restart binds them again.
     */
    public SharkServer(File dataDir, int httpPort, int tcpPort) throws Exception {
        this.dataDir = dataDir;
        this.httpPort = httpPort;
        this.tcpPort = tcpPort;
        dataDir.mkdirs();
        File file = new File(dataDir, "store.properties");
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                store.load(in);
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        serve(new ProfileDesk(dataDir), 30, 1200);
        serve(new StatDesk(dataDir), 4060, 3411);
        serve(new OfflineDesk(this), 5001, 5015);
        new ConchDesk(this);
        new PushDesk(this);
    }

    /**
     * Usage: SharkServer DATA_DIR [HTTP_PORT [TCP_PORT]]. Prints the client's settings, which it
     * also writes to DATA_DIR/server.properties.
     */
    public static void main(String[] args) throws Exception {
        SharkServer server = new SharkServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        server.start();
        String settings = "tmf.httpServerUrl=" + server.getHttpUrl() + "\ntmf.tcpServerUrl=127.0.0.1\ntmf.tcpServerPort=" + server.tcpPort + "\ntmf.cipherKey=" + server.getPublicKeyBase64()
                + "\ntmf.offlinePublicKey=" + ((OfflineDesk) server.desk(5001)).getPublicKeyBase64() + "\n";
        Files.write(new File(server.dataDir, "server.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        System.out.print(settings);
    }

    public String getPublicKeyBase64() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public String getHttpUrl() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.setExecutor(pool);
        http.createContext("/", exchange -> {
            byte[] out = reply(exchange.getRequestBody().readAllBytes(), null);
            exchange.sendResponseHeaders(out == null ? 500 : 200, out == null ? -1 : out.length);
            if (out != null) {
                exchange.getResponseBody().write(out);
            }
            exchange.close();
        });
        http.start();
        httpPort = http.getAddress().getPort();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        // a port just given up may still be held a moment by a connection of the last run: try again a while
        for (int tries = 0; ; tries++) {
            try {
                tcp.bind(new InetSocketAddress(loopback, tcpPort));
                break;
            } catch (BindException e) {
                if (tcpPort == 0 || tries == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        tcpPort = tcp.getLocalPort();
        final ServerSocket listening = tcp;
        pool.execute(() -> {
            try {
                while (true) {
                    Socket socket = listening.accept();
                    pool.execute(() -> serve(socket));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
    }

    /**
     * Closes both ports and every TCP session and forgets the sessions, as a restart does; what
     * the store holds stays.
     */
    public synchronized void stop() throws IOException {
        http.stop(0);
        tcp.close();
        for (Conn conn : conns) {
            conn.socket.close();
        }
        sessions.clear();
    }

    private void serve(Socket socket) {
        Conn conn = new Conn();
        conn.socket = socket;
        conns.add(conn);
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                // replies go back in any order
                pool.execute(() -> {
                    byte[] out = reply(frame, conn);
                    try {
                        if (out != null) {
                            conn.send(out);
                        }
                    } catch (IOException e) {
                        // the client went away
                    }
                });
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            conns.remove(conn);
        }
    }

    private byte[] reply(byte[] request, Conn conn) {
        try {
            byte[] out = handle(request, conn);
            if (replyDelayMillis > 0) {
                Thread.sleep(replyDelayMillis);
            }
            return badReplies ? "no reply".getBytes(StandardCharsets.UTF_8) : out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] handle(byte[] request, Conn conn) throws Exception {
        PackedRequest req = JceStructUtil.getJceStruct(request, new PackedRequest(), false);
        PackedResponse resp = new PackedResponse();
        resp.meta = new StatusInfo();
        resp.meta.status = req.header.flags;
        String sessionId = req.header.token == null ? "" : req.header.token;
        if (req.sign != null) {
            CsSecret secret = JceStructUtil.getJceStruct(req.sign, new CsSecret(), false);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            Session session = new Session();
            session.key = new String(rsa.doFinal(secret.encrypted), StandardCharsets.UTF_8);
            session.expireTime = System.currentTimeMillis() / 1000 + SESSION_SECONDS;
            sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, session);
            SCSecret sc = new SCSecret();
            sc.sessionId = sessionId;
            sc.expireTime = session.expireTime;
            resp.sign = JceStructUtil.jceStructToUTF8ByteArray(sc);
        }
        Session session = sessions.get(sessionId);
        if (session == null || session.expireTime < System.currentTimeMillis() / 1000) {
            resp.meta.code = 2;
            return JceStructUtil.jceStructToUTF8ByteArray(resp);
        }
        if (conn != null) {
            conn.sessionId = sessionId;
        }
        byte[] key = session.key.getBytes(StandardCharsets.UTF_8);
        SharkResponse packets = JceStructUtil.getJceStruct(CompressUtil.decompress3(XxteaCipher.xxteaDecrypt(req.body, key)), new SharkResponse(), false);
        RequestBatch batch = new RequestBatch();
        batch.items = new ArrayList<>();
        for (PendingPacket packet : packets.items) {
            batch.items.add(answer(packet));
        }
        resp.body = XxteaCipher.xxteaEncrypt(CompressUtil.compress3(JceStructUtil.jceStructToUTF8ByteArray(batch)), key);
        return JceStructUtil.jceStructToUTF8ByteArray(resp);
    }

    private ReportRequest answer(PendingPacket packet) throws Exception {
        String pushId = packet.extra == null ? null : packet.extra.get("pushId");
        synchronized (received) {
            received.add(packet);
            if (pushId != null) {
                acks.put(Long.parseLong(pushId), packet);
            }
            received.notifyAll();
        }
        ReportRequest item = new ReportRequest();
        item.type = packet.type + 10000;
        item.seq = packet.flag;
        JceStruct out = null;
        switch (packet.type) {
            case 997:
            case 999:
                break;
            case 794:
                SharkText guid = new SharkText();
                guid.text = assign("guid.", device(JceStructUtil.getJceStruct(packet.payload, new RegistEnvelope(), false).regist));
                out = guid;
                break;
            case 5010:
                VendorBlob blob = JceStructUtil.getJceStruct(packet.payload, new VendorBlob(), false);
                CSVIDBaseAndroidStruct vid = JceStructUtil.getJceStruct(blob.data, new CSVIDBaseAndroidStruct(), false);
                VendorText ticket = new VendorText();
                ticket.text = assign("ticket.", device(vid.csRegist));
                assign("openid.", ticket.text);
                VendorPayload payload = new VendorPayload();
                payload.flag = blob.flag;
                payload.data = JceStructUtil.jceStructToUTF8ByteArray(ticket);
                out = payload;
                break;
            case 5011:
                VendorMessage openid = new VendorMessage();
                synchronized (store) {
                    openid.message = store.getProperty("openid." + JceStructUtil.getJceStruct(packet.payload, new VendorResult(), false).message);
                }
                if (openid.message == null) {
                    item.resultCode = RET_UNKNOWN_TICKET;
                } else {
                    out = openid;
                }
                break;
            case 151:
                HIPListRsp list = new HIPListRsp();
                list.ipPorts = new ArrayList<>();
                list.ipPorts.add("127.0.0.1:" + tcpPort);
                list.hash = list.ipPorts.hashCode();
                list.validPeriod = IP_LIST_SECONDS;
                out = list;
                break;
            default:
                // a module's desk, if one serves it; an acknowledged push needs no answer; anything else is not served here
                Desk desk = desks.get(packet.type);
                if (desk != null) {
                    out = desk.answer(packet, item);
                } else if (pushId == null) {
                    item.version = RET_UNKNOWN_CMD;
                }
        }
        if (packet.type == failCmd) {
            item.version = RET_UNKNOWN_CMD;
            out = null;
        }
        item.payload = out == null ? null : JceStructUtil.jceStructToUTF8ByteArray(out);
        return item;
    }

    private static String device(CSRegist regist) {
        return regist == null ? "" : regist.pkgname + "|" + regist.androidid + "|" + regist.imei;
    }

    /**
     * The id kept under prefix + name, made and saved the first time.
     */
    private String assign(String prefix, String name) {
        synchronized (store) {
            String id = store.getProperty(prefix + name);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                store.setProperty(prefix + name, id);
                try (OutputStream out = new FileOutputStream(new File(dataDir, "store.properties"))) {
                    store.store(out, "ids the shark stand-in server assigned");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return id;
        }
    }

    /**
     * Sends the push on every live TCP session and returns its pushId.
     */
    public long push(int cmd, JceStruct push) throws IOException {
        long pushId = ids.incrementAndGet();
        ReportRequest item = new ReportRequest();
        item.type = cmd;
        item.seq = ids.incrementAndGet();
        item.payload = JceStructUtil.jceStructToUTF8ByteArray(push);
        item.attributes = new HashMap<>();
        item.attributes.put("pushId", "" + pushId);
        RequestBatch batch = new RequestBatch();
        batch.items = new ArrayList<>();
        batch.items.add(item);
        int sent = 0;
        for (Conn conn : conns) {
            Session session = conn.sessionId == null ? null : sessions.get(conn.sessionId);
            if (session != null) {
                PackedResponse resp = new PackedResponse();
                resp.meta = new StatusInfo();
                resp.body = XxteaCipher.xxteaEncrypt(CompressUtil.compress3(JceStructUtil.jceStructToUTF8ByteArray(batch)), session.key.getBytes(StandardCharsets.UTF_8));
                conn.send(JceStructUtil.jceStructToUTF8ByteArray(resp));
                sent++;
            }
        }
        if (sent == 0) {
            throw new IOException("no live TCP session");
        }
        return pushId;
    }

    /**
     * Waits for a packet of cmd not taken before, and takes it; null when none came in time.
     */
    public PendingPacket takePacket(int cmd, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (PendingPacket packet : received) {
                    if (packet.type == cmd) {
                        received.remove(packet);
                        return packet;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /**
     * Waits for the acknowledgement of the push pushId; null when none came in time.
     */
    public PendingPacket takeAck(long pushId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (!acks.containsKey(pushId) && end > System.currentTimeMillis()) {
                received.wait(end - System.currentTimeMillis());
            }
            return acks.remove(pushId);
        }
    }

    public boolean hasSession(String sessionId) {
        return sessionId != null && sessions.containsKey(sessionId);
    }

    /** Appends lines to a file of the data folder, one desk at a time. */
    static synchronized void append(File file, CharSequence lines) throws IOException {
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
