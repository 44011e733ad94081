/*
 * The web offline module's desk of the stand-in backend (SharkServer), written from the client's
 * code (app.offline.OfflineCheckUpdate, PackageDownloader, OfflineSecurity, SharkPushReceiver). A
 * package is a folder of web files kept in the data folder as offline/BID/VERSION/ (publish() or
 * main() puts one there, with its config.json). At start and on each publish the desk builds every
 * folder as the client takes it: verify.json (each file's MD5), signature (SHA1withRSA over
 * verify.json with this run's key pair, whose public half the client is handed), zipped, and
 * AES-encrypted under a key of its own; beside it, a bsdiff patch from each older version's zip. It
 * serves those files over HTTP on 127.0.0.1, answers the checks 5001 (CSOfflinePackage) and 5015
 * (CustomCSOfflinePackage) with SCOfflinePackage, and pushes a package as 15016
 * (SCOfflinePackagePush). A package whose config.json "expired" has passed is answered as expired.
 */
package sharkserver;

import Protocol.OfflinePackage.CSOfflinePackage;
import Protocol.OfflinePackage.LPackageItem;
import Protocol.OfflinePackage.SCOfflinePackage;
import Protocol.OfflinePackage.UpdateItem;
import Protocol.OfflinePackage.custom.CustomCSOfflinePackage;
import Protocol.OfflinePackage.custom.CustomLPackageItem;
import Protocol.OfflinePackage.newpush.NewSCOfflinePackage;
import Protocol.OfflinePackage.newpush.NewUpdateItem;
import Protocol.OfflinePackage.newpush.PatchInfo;
import Protocol.OfflinePackage.newpush.SCOfflinePackagePush;

import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.cipher.api.AESCipher;
import com.tencent.tmf.shark.api.JceStructUtil;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import shark.PendingPacket;
import shark.ReportRequest;

public class OfflineDesk implements SharkServer.Desk {
    // the item code for a bid this desk has no package of
    private static final int RES_NO_PACKAGE = 1;
    private static final Pattern EXPIRED = Pattern.compile("\"expired\"\\s*:\\s*(\\d+)");

    /** One built version of a package. */
    public static class Pkg {
        public String bid, key, md5;
        public int version, size;
        public long expired;
        public byte[] zip;
        /** patches into this version by the version they start from */
        public final Map<Integer, byte[]> patches = new TreeMap<>();
    }

    private final SharkServer server;
    private final File sources, built;
    private final KeyPair keys;
    private final Map<String, TreeMap<Integer, Pkg>> pkgs = new ConcurrentHashMap<>();
    private HttpServer files;
    private long tasks;

    public OfflineDesk(SharkServer server) throws Exception {
        this.server = server;
        sources = new File(server.dataDir, "offline");
        built = new File(server.dataDir, "offline-built");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // the packages of an earlier run were signed with its keys
        File[] old = built.listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        File[] bids = sources.listFiles(File::isDirectory);
        for (File bid : bids == null ? new File[0] : bids) {
            build(bid.getName());
        }
    }

    /**
     * Usage: OfflineDesk DATA_DIR BID VERSION FOLDER [EXPIRED_MILLIS]: publishes FOLDER as version
     * VERSION of BID in the data folder, for the backend's next start.
     */
    public static void main(String[] args) throws Exception {
        copy(new File(args[3]), new File(args[0], "offline/" + args[1] + "/" + args[2]), Integer.parseInt(args[2]), args.length > 4 ? Long.parseLong(args[4]) : 0);
    }

    /** The public key (Base64 X.509) the client checks the packages' signatures with. */
    public String getPublicKeyBase64() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /**
     * Makes folder version VERSION of bid (expiring at expired, 0: never) and builds it; the
     * newest version is what the checks and pushes hand out.
     */
    public synchronized Pkg publish(String bid, int version, File folder, long expired) throws Exception {
        copy(folder, new File(sources, bid + "/" + version), version, expired);
        build(bid);
        return pkgs.get(bid).get(version);
    }

    /** The newest version of bid, null if there is none. */
    public Pkg newest(String bid) {
        TreeMap<Integer, Pkg> versions = pkgs.get(bid);
        return versions == null ? null : versions.lastEntry().getValue();
    }

    /** Pushes the newest version of bid (full package and patches) to every live session. */
    public long push(String bid) throws Exception {
        Pkg pkg = newest(bid);
        if (pkg == null) {
            throw new IOException("no package " + bid);
        }
        NewUpdateItem item = new NewUpdateItem();
        item.strBid = bid;
        item.version = pkg.version;
        item.updateType = 1;
        item.expire = expired(pkg) ? 1 : 0;
        item.fullPackageUrl = url(pkg.bid + "-" + pkg.version + ".pkg");
        item.fullPackageMd5 = pkg.md5;
        item.fullPackageSize = pkg.size;
        item.encryptKey = pkg.key;
        item.taskid = ++tasks;
        item.patchInfoList = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> patch : pkg.patches.entrySet()) {
            PatchInfo info = new PatchInfo();
            info.sourceVersion = patch.getKey();
            info.url = url(patchName(pkg, patch.getKey()));
            info.filesize = patch.getValue().length;
            info.md5 = md5(patch.getValue());
            info.compressTwice = false;
            item.patchInfoList.add(info);
        }
        SCOfflinePackagePush push = new SCOfflinePackagePush();
        push.offlinePkg = new NewSCOfflinePackage();
        push.offlinePkg.offlinePackageList = new ArrayList<>();
        push.offlinePkg.offlinePackageList.add(item);
        return server.push(15016, push);
    }

    /**
     * A fault for the client's checks: serves version of bid with entry's bytes changed (its
     * verify.json and signature kept), as a package altered on its way would be.
     */
    public synchronized void tamper(String bid, int version, String entry) throws Exception {
        Pkg pkg = pkgs.get(bid).get(version);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean found = false;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(pkg.zip)); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry zipEntry; (zipEntry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (zipEntry.getName().equals(entry)) {
                    found = true;
                    bytes = Arrays.copyOf(bytes, bytes.length + 1);
                    bytes[bytes.length - 1] = '!';
                }
                zip.putNextEntry(new ZipEntry(zipEntry.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        if (!found) {
            throw new IOException("no " + entry + " in " + bid + " " + version);
        }
        byte[] encrypted = AESCipher.encryptECB(pkg.key.getBytes(StandardCharsets.UTF_8), out.toByteArray());
        pkg.md5 = md5(encrypted);
        pkg.size = encrypted.length;
        write(pkg.bid + "-" + pkg.version + ".pkg", encrypted);
    }

    @Override
    public JceStruct answer(PendingPacket packet, ReportRequest item) throws Exception {
        // bid -> [local version, wanted version (0: the newest)]
        Map<String, int[]> asked = new TreeMap<>();
        boolean all;
        if (packet.type == 5001) {
            CSOfflinePackage cs = JceStructUtil.getJceStruct(packet.payload, new CSOfflinePackage(), false);
            all = cs.reqType == 1;
            for (LPackageItem local : cs.itemList == null ? new ArrayList<LPackageItem>() : cs.itemList) {
                asked.put(local.strBid, new int[]{local.version, 0});
            }
        } else {
            CustomCSOfflinePackage cs = JceStructUtil.getJceStruct(packet.payload, new CustomCSOfflinePackage(), false);
            all = cs.reqType == 1;
            for (CustomLPackageItem local : cs.itemList == null ? new ArrayList<CustomLPackageItem>() : cs.itemList) {
                asked.put(local.strBid, new int[]{local.localVersion, local.version});
            }
        }
        if (all) {
            // every package the client lacks, too
            for (String bid : pkgs.keySet()) {
                asked.putIfAbsent(bid, new int[]{0, 0});
            }
        }
        SCOfflinePackage sc = new SCOfflinePackage();
        sc.offlinePackageList = new ArrayList<>();
        for (Map.Entry<String, int[]> entry : asked.entrySet()) {
            sc.offlinePackageList.add(updateItem(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
        }
        return sc;
    }

    private UpdateItem updateItem(String bid, int local, int wanted) {
        UpdateItem item = new UpdateItem();
        item.strBid = bid;
        TreeMap<Integer, Pkg> versions = pkgs.get(bid);
        Pkg pkg = versions == null ? null : wanted == 0 ? versions.lastEntry().getValue() : versions.get(wanted);
        if (pkg == null) {
            item.resCode = RES_NO_PACKAGE;
            return item;
        }
        item.version = pkg.version;
        if (expired(pkg)) {
            item.expire = 1;
            return item;
        }
        if (pkg.version == local) {
            return item;
        }
        item.fullPackageUrl = url(pkg.bid + "-" + pkg.version + ".pkg");
        item.fullPackageMd5 = pkg.md5;
        item.fullPackageSize = pkg.size;
        item.encryptKey = pkg.key;
        byte[] patch = pkg.patches.get(local);
        item.updateType = patch == null ? 1 : 2;
        item.url = patch == null ? item.fullPackageUrl : url(patchName(pkg, local));
        item.md5 = patch == null ? pkg.md5 : md5(patch);
        item.fileSize = patch == null ? pkg.size : patch.length;
        return item;
    }

    private static boolean expired(Pkg pkg) {
        return pkg.expired > 0 && System.currentTimeMillis() > pkg.expired;
    }

    private static String patchName(Pkg pkg, int from) {
        return pkg.bid + "-" + from + "-" + pkg.version + ".patch";
    }

    /** Copies folder to dir with a config.json naming version and expired. */
    private static void copy(File folder, File dir, int version, long expired) throws IOException {
        if (!folder.isDirectory()) {
            throw new IOException("no folder " + folder);
        }
        Path from = folder.toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path path : walk.collect(Collectors.toList())) {
                Path to = dir.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        String config = "{\"version\":" + version + ",\"expired\":" + expired + "}";
        Files.write(new File(dir, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** Builds each version folder of bid, and the patches between them. */
    private synchronized void build(String bid) throws Exception {
        File[] dirs = new File(sources, bid).listFiles(File::isDirectory);
        TreeMap<Integer, Pkg> versions = new TreeMap<>();
        for (File dir : dirs == null ? new File[0] : dirs) {
            Pkg pkg = new Pkg();
            pkg.bid = bid;
            pkg.version = Integer.parseInt(dir.getName());
            String config = new String(Files.readAllBytes(new File(dir, "config.json").toPath()), StandardCharsets.UTF_8);
            Matcher m = EXPIRED.matcher(config);
            pkg.expired = m.find() ? Long.parseLong(m.group(1)) : 0;
            pkg.zip = zip(dir);
            TreeMap<Integer, Pkg> old = pkgs.get(bid);
            Pkg before = old == null ? null : old.get(pkg.version);
            // a version built before keeps its bytes, so patches made from it still apply
            if (before != null) {
                pkg = before;
            } else {
                pkg.key = randomKey();
                byte[] encrypted = AESCipher.encryptECB(pkg.key.getBytes(StandardCharsets.UTF_8), pkg.zip);
                pkg.md5 = md5(encrypted);
                pkg.size = encrypted.length;
                write(pkg.bid + "-" + pkg.version + ".pkg", encrypted);
            }
            versions.put(pkg.version, pkg);
        }
        for (Pkg pkg : versions.values()) {
            for (Pkg older : versions.headMap(pkg.version).values()) {
                if (!pkg.patches.containsKey(older.version)) {
                    ByteArrayOutputStream diff = new ByteArrayOutputStream();
                    Diff.diff(older.zip, pkg.zip, diff);
                    pkg.patches.put(older.version, diff.toByteArray());
                    write(patchName(pkg, older.version), diff.toByteArray());
                }
            }
        }
        if (!versions.isEmpty()) {
            pkgs.put(bid, versions);
        }
    }

    /** The folder's files with verify.json and its signature, zipped. */
    private byte[] zip(File dir) throws Exception {
        Map<String, byte[]> entries = new TreeMap<>();
        Path root = dir.toPath();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path path : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                entries.put(root.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
            }
        }
        entries.remove("verify.json");
        entries.remove("signature");
        StringBuilder verify = new StringBuilder("{");
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            verify.append(verify.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"").append(md5(entry.getValue())).append('"');
        }
        byte[] verifyJson = verify.append('}').toString().getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(verifyJson);
        entries.put("verify.json", verifyJson);
        entries.put("signature", signer.sign());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(0);
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private void write(String name, byte[] bytes) throws IOException {
        built.mkdirs();
        Files.write(new File(built, name).toPath(), bytes);
    }

    /** The address of a built file, served from here on 127.0.0.1. */
    private synchronized String url(String name) {
        if (files == null) {
            try {
                files = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.createContext("/", exchange -> {
                File file = new File(built, new File(exchange.getRequestURI().getPath()).getName());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            files.start();
        }
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
    }

    private static String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
