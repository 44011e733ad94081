/*
 * The stand-in backend's desk for conch commands and the upgrade check, written from the client's code
 * (app.conch.ConchServiceImpl, app.upgrade.ConchRequester, HotpatchUpgradeManager, HotPatchPushInfo.parseFromConch).
 * It answers the conch pull (11) from the tasks of DATA_DIR/conch-tasks.json, pushes conch tasks (10010) on the
 * live sessions, takes the push results (13), the acknowledgement of a push, the conch results (21) and the
 * upgrade double-check (3150), and records each of them as a line in DATA_DIR/conch-records.txt. The files that
 * tasks name (DATA_DIR/files) are served over HTTP on 127.0.0.1.
 *
 * A task in conch-tasks.json: {"taskId":1, "cmdId":200, "conchSeqno":1 (default taskId), "validEndTime":0
 * (seconds, 0 = none), "title":"", "type":1, "askType":0, and its params, one of: "upgrade":{"url", "newFeature",
 * "version":"2.0.1", "versionCode", "buildNo", "pkgSize"}, "patch":{"file" or "url", "baseId", "version", "type":1,
 * "name":1, "mode":1, "md5" and "size" (both default to those of the file)}, "args":["..."] (NewCommonConchArgs)}.
 * A url without "://" names a file of DATA_DIR/files.
 */
package sharkserver;

import Protocol.MConch.CSConchPushResult;
import Protocol.MConch.CSConchResults;
import Protocol.MConch.CSPullConchs;
import Protocol.MConch.Conch;
import Protocol.MConch.ConchPushResult;
import Protocol.MConch.ConchResult;
import Protocol.MConch.ConchTask;
import Protocol.MConch.ConchTime;
import Protocol.MConch.ConchTips;
import Protocol.MConch.NewCommonConchArgs;
import Protocol.MConch.SCConchPushResult;
import Protocol.MConch.SCConchResults;
import Protocol.MConch.SCPullConchs;
import Protocol.MConch.SCPushConchs;
import Protocol.MConch.SoftUpdateInfo;
import Protocol.MConch.SoftVersion;
import Protocol.MMGR.CSDCheckData;
import Protocol.MMGR.SCDCheckRes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import shark.PendingPacket;
import shark.ReportRequest;

public class ConchDesk implements SharkServer.Desk {
    public static final int CMD_PULL = 11, CMD_PUSH_RESULTS = 13, CMD_RESULTS = 21, CMD_PUSH = 10010, CMD_DCHECK = 3150;
    public static final int CMD_UPGRADE = 200, CMD_REVOKE = 1701;
    private static final Map<SharkServer, ConchDesk> DESKS = new ConcurrentHashMap<>();

    /** A task as conch-tasks.json holds it. */
    public static class Task {
        public long taskId;
        public int cmdId, conchSeqno, validEndTime, type, askType;
        public String title;
        public Upgrade upgrade;
        public Patch patch;
        public List<String> args;
    }

    public static class Upgrade {
        public String url, newFeature, version = "0.0.0";
        public int versionCode, buildNo, pkgSize, noticeInterval;
    }

    public static class Patch {
        public String file, url, baseId, md5;
        public int type = 1, name = 1, version, mode = 1;
        public Integer size;
    }

    private final SharkServer server;
    private final File tasksFile, recordsFile, filesDir;
    private final HttpServer files;
    /** Tasks pushed in this run, by taskId, and the taskIds revoked. */
    private final Map<Long, ConchTask> pushed = new ConcurrentHashMap<>();
    private final Set<Long> revoked = ConcurrentHashMap.newKeySet();
    private final AtomicLong taskIds = new AtomicLong(100000);
    public final List<String> records = new CopyOnWriteArrayList<>();

    public ConchDesk(SharkServer server) throws IOException {
        this.server = server;
        tasksFile = new File(server.dataDir, "conch-tasks.json");
        recordsFile = new File(server.dataDir, "conch-records.txt");
        filesDir = new File(server.dataDir, "files");
        files = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        files.createContext("/files/", exchange -> {
            File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(filesDir.getCanonicalPath());
            exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length() : -1);
            if (found) {
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
            exchange.close();
        });
        files.start();
        server.serve(this, CMD_PULL, CMD_PUSH_RESULTS, CMD_RESULTS, CMD_PUSH, CMD_DCHECK);
        DESKS.put(server, this);
    }

    /** The conch desk of server. */
    public static ConchDesk of(SharkServer server) {
        return DESKS.get(server);
    }

    /** The address of a file of DATA_DIR/files. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/files/" + name;
    }

    @Override
    public JceStruct answer(PendingPacket packet, ReportRequest item) throws Exception {
        String pushId = packet.extra == null ? null : packet.extra.get("pushId");
        switch (packet.type) {
            case CMD_PULL:
                int cmdId = JceStructUtil.getJceStruct(packet.payload, new CSPullConchs(), false).cmdId;
                SCPullConchs pull = new SCPullConchs();
                pull.conchTaskList = new ArrayList<>();
                for (Task task : tasks()) {
                    if ((cmdId == 0 || task.cmdId == cmdId) && !revoked.contains(task.taskId)) {
                        pull.conchTaskList.add(toConchTask(task));
                    }
                }
                record("pull cmdId=" + cmdId + " tasks=" + pull.conchTaskList.size());
                return pull;
            case CMD_PUSH:
                // the acknowledgement of a push: the push results travel in it
                if (pushId != null) {
                    recordPushResults("push-ack pushId=" + pushId, JceStructUtil.getJceStruct(packet.payload, new CSConchPushResult(), false));
                }
                return null;
            case CMD_PUSH_RESULTS:
                recordPushResults("push-result", JceStructUtil.getJceStruct(packet.payload, new CSConchPushResult(), false));
                return new SCConchPushResult();
            case CMD_RESULTS:
                CSConchResults results = JceStructUtil.getJceStruct(packet.payload, new CSConchResults(), false);
                for (ConchResult r : results.conchResultList == null ? new ArrayList<ConchResult>() : results.conchResultList) {
                    record("result taskId=" + r.taskId + " cmdId=" + r.cmdId + " conchSeqno=" + r.conchSeqno + " phase=" + r.phase
                            + " action=" + r.action + " confirmType=" + r.confirmType + " result=" + r.result);
                }
                return new SCConchResults();
            case CMD_DCHECK:
                long taskNo = JceStructUtil.getJceStruct(packet.payload, new CSDCheckData(), false).taskNo;
                SCDCheckRes check = new SCDCheckRes();
                check.taskNo = taskNo;
                check.res = isLiveUpgrade(taskNo) ? 1 : 0;
                record("dcheck taskNo=" + taskNo + " res=" + check.res);
                return check;
            default:
                return null;
        }
    }

    /** An upgrade task that the backend holds, not revoked and not expired. */
    private boolean isLiveUpgrade(long taskNo) throws IOException {
        if (revoked.contains(taskNo)) {
            return false;
        }
        for (Task task : tasks()) {
            if (task.taskId == taskNo && task.cmdId == CMD_UPGRADE) {
                return task.validEndTime == 0 || task.validEndTime * 1000L > System.currentTimeMillis();
            }
        }
        ConchTask task = pushed.get(taskNo);
        return task != null && task.conchList.get(0).cmdId == CMD_UPGRADE && live(task.conchList.get(0));
    }

    private static boolean live(Conch conch) {
        return conch.time == null || conch.time.validEndTime == 0 || conch.time.validEndTime * 1000L > System.currentTimeMillis();
    }

    private void recordPushResults(String what, CSConchPushResult results) {
        for (ConchPushResult r : results.conchResultList == null ? new ArrayList<ConchPushResult>() : results.conchResultList) {
            record(what + " taskId=" + r.taskId + " cmdId=" + r.cmdId + " conchSeqno=" + r.conchSeqno + " result=" + r.result);
        }
    }

    /** The tasks of conch-tasks.json, read afresh; none when there is no such file. */
    public List<Task> tasks() throws IOException {
        if (!tasksFile.exists()) {
            return new ArrayList<>();
        }
        List<Task> tasks = new Gson().fromJson(new String(Files.readAllBytes(tasksFile.toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Task>>() { }.getType());
        return tasks == null ? new ArrayList<>() : tasks;
    }

    /** The task taskId of conch-tasks.json, or null. */
    public Task task(long taskId) throws IOException {
        for (Task task : tasks()) {
            if (task.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    public ConchTask toConchTask(Task task) throws Exception {
        JceStruct params;
        if (task.upgrade != null) {
            SoftUpdateInfo info = new SoftUpdateInfo();
            info.url = url(task.upgrade.url);
            info.newFeature = task.upgrade.newFeature;
            int[] v = Arrays.stream((task.upgrade.version + ".0.0").split("\\.")).limit(3).mapToInt(Integer::parseInt).toArray();
            info.newVersion = new SoftVersion();
            info.newVersion.pversion = v[0];
            info.newVersion.cversion = v[1];
            info.newVersion.hotfix = v[2];
            info.newVersionCode = task.upgrade.versionCode;
            info.newBuildno = task.upgrade.buildNo;
            info.newPkgSize = task.upgrade.pkgSize;
            info.noticeInterval = task.upgrade.noticeInterval;
            params = info;
        } else if (task.patch != null) {
            Patch p = task.patch;
            File file = p.file == null ? null : new File(filesDir, p.file);
            String md5 = p.md5 != null ? p.md5 : md5(file);
            int size = p.size != null ? p.size : (int) file.length();
            params = args(Arrays.asList("" + p.type, "" + p.name, p.baseId, "" + p.version, url(p.url != null ? p.url : p.file),
                    "" + p.mode, md5, "" + size));
        } else {
            params = args(task.args == null ? new ArrayList<String>() : task.args);
        }
        Conch conch = new Conch();
        conch.cmdId = task.cmdId;
        conch.conchSeqno = task.conchSeqno != 0 ? task.conchSeqno : (int) task.taskId;
        conch.params = JceStructUtil.jceStructToUTF8ByteArray(params);
        conch.time = new ConchTime();
        conch.time.validEndTime = task.validEndTime;
        conch.tips = new ConchTips();
        conch.tips.title = task.title == null ? "" : task.title;
        conch.tips.type = task.type;
        conch.tips.askType = task.askType;
        ConchTask conchTask = new ConchTask();
        conchTask.taskId = task.taskId;
        conchTask.taskSeqno = 1;
        conchTask.conchList = new ArrayList<>();
        conchTask.conchList.add(conch);
        return conchTask;
    }

    private static NewCommonConchArgs args(List<String> values) {
        NewCommonConchArgs args = new NewCommonConchArgs();
        args.newParam = new ArrayList<>(values);
        return args;
    }

    private String url(String url) {
        return url == null || url.contains("://") ? url : fileUrl(url);
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Pushes a conch task of one conch of cmdId, whose params are payload, on every live TCP session; returns
     * its taskId (also its conchSeqno).
     */
    public long push(int cmdId, JceStruct payload, int validEndTime) throws Exception {
        Task task = new Task();
        task.taskId = taskIds.incrementAndGet();
        task.cmdId = cmdId;
        task.validEndTime = validEndTime;
        ConchTask conchTask = toConchTask(task);
        conchTask.conchList.get(0).params = JceStructUtil.jceStructToUTF8ByteArray(payload);
        return push(conchTask);
    }

    public long push(int cmdId, JceStruct payload) throws Exception {
        return push(cmdId, payload, 0);
    }

    /** Pushes a task as conch-tasks.json spells it; a taskId of 0 gets a new one. */
    public long push(Task task) throws Exception {
        if (task.taskId == 0) {
            task.taskId = taskIds.incrementAndGet();
        }
        return push(toConchTask(task));
    }

    private long push(ConchTask task) throws IOException {
        SCPushConchs push = new SCPushConchs();
        push.conchTaskList = new ArrayList<>();
        push.conchTaskList.add(task);
        pushed.put(task.taskId, task);
        long pushId = server.push(CMD_PUSH, push);
        Conch conch = task.conchList.get(0);
        record("push pushId=" + pushId + " taskId=" + task.taskId + " cmdId=" + conch.cmdId + " conchSeqno=" + conch.conchSeqno);
        return task.taskId;
    }

    /**
     * Takes the task taskId back: pulls no longer give it, its double-check fails, and a revoke conch (1701)
     * naming its cmdId and conchSeqno is pushed. Returns the revoke's taskId.
     */
    public long revoke(long taskId) throws Exception {
        ConchTask task = pushed.get(taskId);
        if (task == null && task(taskId) != null) {
            task = toConchTask(task(taskId));
        }
        if (task == null) {
            throw new IllegalArgumentException("no task " + taskId);
        }
        revoked.add(taskId);
        Conch conch = task.conchList.get(0);
        return push(CMD_REVOKE, args(Arrays.asList("", "", "" + conch.cmdId, "" + conch.conchSeqno)));
    }

    private void record(String line) {
        records.add(line);
        try {
            SharkServer.append(recordsFile, line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
