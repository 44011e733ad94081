/*
 * Manages on-device storage of offline web packages keyed by a business id (bid): each package
 * lives unpacked under html5/<bid> and its archives live under tmp/, on external storage or in the
 * app's files directory. An archive moves through fixed names in the tmp directory: it arrives as
 * <bid>_temp, may be decrypted, patched against <bid>_loz.zip or unwrapped from an outer zip in
 * place, and unpackTempZip finally extracts it into the package directory and renames it to
 * <bid>_loz.zip. Installed versions and expiry come from each package's config.json. The static
 * directory fields are shared by all callers and filled by initEnv2, which each path getter
 * reaches first through initEnvIfNeeded. Packages can also be released from app assets, one bid at
 * a time or from a bundled preset archive.
 */
package offline;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.base.BspatchUtil;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.utils.AppUtil;
import com.tencent.tmf.cipher.api.AESCipher;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.OfflineManager;

import app.offline.DataUtils;
import app.offline.OfflineStateStore;
import app.offline.ZipUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePkgStore {
    /**
     * Set only by initEnv2 for the mode it is called with, so it stays null until the first
     * external-storage init. Like the other three directory fields it ends with "/", and callers
     * append names to it directly.
     */
    public static String sdHtml5Dir;//sdcard下各个组件化目录
    public static String sdTmpDir;//sdcard下的临时目录，存放压缩包
    public static String innerHtml5Dir;//data/data下各个组件化目录
    public static String innerTmpDir;//data/data下的临时目录，存放压缩包
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    public static volatile OfflinePkgStore instance;
    public Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "OfflineData");

    /**
     * Lazy singleton: the unsynchronized null check skips the lock once the instance exists, and
     * the second check inside the lock stops two racing threads from each creating one.
     */
    public static OfflinePkgStore getInstance() {
        if (instance == null) {
            synchronized (OfflinePkgStore.class) {
                if (instance == null) {
                    instance = new OfflinePkgStore();
                }
            }
        }
        return instance;
    }

    public static String tempName(String bid) {
        return bid + "_temp";// 待解密或待解压的临时文件
    }

    public static String lozZipName(String bid) {
        return bid + "_loz.zip";// 已经解压的文件
    }

    public static String zipName(String bid) {
        return bid + ".zip";// 放在离线包2次解压的一级压缩目录
    }

    /**
     * Returns the html5 root, where each package is unpacked into a subdirectory named after its
     * bid. Returns null when bid is empty or the directories cannot be prepared.
     */
    public String getBizRootDir(Context context, String bid) {
        if (TextUtils.isEmpty(bid)) {
            return null;
        }
        if (!initEnvIfNeeded(context, bid)) {
            return null;
        }
        if (isStoreInSdCard()) {
            return sdHtml5Dir;
        } else {
            return innerHtml5Dir;
        }
    }

    /**
     * No separator is added after the bid, so callers that reach files inside the package append
     * "/" themselves, as getBizConfig does for config.json.
     */
    public String getBizPath(Context context, String bid) {
        String rootDir = getBizRootDir(context, bid);
        if (!TextUtils.isEmpty(rootDir)) {
            return rootDir + bid;
        }
        return null;
    }

    /**
     * 删除指定包的业务目录、临时文件和解压后的压缩包
     *
     * @return false表示有文件删除失败
     */
    public boolean isBidReady(Context context, String bid) {
        // With isDeleteAll false, checkBidFiles removes the package directory and also the bid's
        // _temp and _loz.zip files in the tmp directory.
        return checkBidFiles(context, bid, false);
    }

    /**
     * Builds the html5 and tmp paths for the chosen storage, stores them in the matching static
     * fields and creates both directories if missing. Only a failure to create the html5 directory
     * returns false; the result of creating the tmp directory is not checked.
     */
    public final boolean initEnv2(Context context, boolean isStoreInsdcard) {
        String sHtml5Dir;
        String sTmpDir;
        if (isStoreInsdcard) {
            // An exception thrown by the mount-state query is swallowed and path building goes on;
            // only a state that is readable and not MEDIA_MOUNTED stops here.
            try {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    logger.warn("initEnv(), sd not mounted");
                    return false;
                }
            } catch (Exception e) {
            }
            String sdcardDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator;
            // For example, package name com.example gives <external>/tmf/com.example/qbiz/html5/
            // and .../qbiz/tmp/.
            String sDir = String.format("tmf/%s/qbiz/",
                    context.getPackageName());
            sHtml5Dir = sdcardDir + sDir + "html5/";
            sdHtml5Dir = sHtml5Dir;
            sTmpDir = sdcardDir + sDir + "tmp/";
            sdTmpDir = sTmpDir;
        } else {
            String innerDir = context.getFilesDir().toString()
                    + File.separator + "qbiz/";
            sHtml5Dir = innerDir + "html5/";
            innerHtml5Dir = sHtml5Dir;
            sTmpDir = innerDir + "tmp/";
            innerTmpDir = sTmpDir;
        }
        File f = new File(sHtml5Dir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                logger.warn("initEnv(), mkdirs failed: {}", sHtml5Dir);
                return false;
            }
        }
        File f2 = new File(sTmpDir);
        if (!f2.exists()) {
            f2.mkdirs();
        }
        return true;
    }

    /**
     * Runs initEnv2 on every call rather than once, so the static directory fields always follow
     * the current storage setting; a null context or empty bid stops it before any filesystem
     * work.
     */
    public boolean initEnvIfNeeded(Context context, String bid) {
        if (context == null
                || TextUtils.isEmpty(bid)) {
            return false;
        }

        return initEnv2(context, isStoreInSdCard());
    }

    /**
     * 获取本地已经有的离线包的版本|分割的 businessId_version|businessId_version
     */
    public String getLocalOfflineVersions(Context context) {
        String localVersions = "";
        try {
            if (isStoreInSdCard()) {
                if (Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    localVersions = listVersions(
                            context,
                            Environment.getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + File.separator
                                    + String.format("tmf/%s/qbiz/", context.getPackageName())
                                    + "html5/");
                }
            } else {
                localVersions = listVersions(context, context
                        .getFilesDir().toString()
                        + File.separator
                        + "qbiz/" + "html5/");
            }
        } catch (Exception e) {
            logger.warn("getLocalOfflineVersions getFilesDir error");
        }
        if (localVersions == null)
            localVersions = "";

        logger.info("getLocalOfflineVersions:{}", localVersions);
        return localVersions;
    }

    /**
     * 去掉url的协议头、查询参数和锚点，并将第一个":"替换为"-"
     */
    public String getUrlKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The +3 skips the "://" after the scheme. If the url has no ":" at all, indexOf gives -1
        // and the substring starts at index 2.
        String[] parts = url.substring(url.indexOf(":") + 3).split("\\?");
        String path = (parts[0].contains("#") ? parts[0].split("\\#") : parts)[0];
        return path != null ? path.replaceFirst(":", "-") : path;
    }

    /**
     * Lists subdirectories of dirPath and joins each one whose config.json parses into
     * "bid_version", separated by "|". The config is read through getBizConfig, so it is resolved
     * under the current store's html5 directory by name, not under dirPath.
     */
    public String listVersions(Context context, String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        try {
            StringBuffer versions = new StringBuffer();
            File d = new File(dirPath);
            if (d.exists() && d.isDirectory()) {
                File[] files = d.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.isDirectory()) {
                            JSONObject configs = getBizConfig(context, f.getName());
                            if (configs != null) {
                                // A config without a "version" key is listed with version 0.
                                versions.append(f.getName()).append("_").append(configs.optInt("version", 0)).append("|");
                            }
                        }
                    }
                    // Drops the trailing "|" left by the loop, so two packages give "a_3|b_5" and
                    // none gives "".
                    if (versions.length() > 0) {
                        versions.delete(versions.length() - 1, versions.length());
                    }
                }
            }
            return versions.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据根路径遍历本地文件，获取业务的版本map
     */
    public Map<String, Integer> getVersionMap(Context context, String dirPath) {
        Map<String, Integer> versions = new HashMap<String, Integer>();
        if (TextUtils.isEmpty(dirPath)) {
            return versions;
        }

        try {
            File d = new File(dirPath);
            if (d.exists() && d.isDirectory()) {
                File[] files = d.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.isDirectory()) {
                            String bid = f.getName();
                            JSONObject configs = getBizConfig(context, bid);
                            if (configs != null) {
                                int version = configs.optInt("version", 0);
                                versions.put(bid, version);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return versions;
    }

    /**
     * 获取本地已经有的离线包的版本
     */
    public Map<String, Integer> getLocalVersionMapV2(Context context) {
        Map<String, Integer> versionMap = new HashMap<String, Integer>();
        try {
            if (isStoreInSdCard()) {
                if (Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    versionMap.putAll(getVersionMap(context,
                            Environment.getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + File.separator
                                    + String.format("tmf/%s/qbiz/", context.getPackageName())
                                    + "html5/"));
                }
            } else {
                versionMap.putAll(getVersionMap(
                        context, context
                                .getFilesDir().toString()
                                + File.separator
                                + "qbiz/" + "html5/"));
            }
        } catch (Exception e) {
            logger.warn("getLocalOfflineVersionsV2 {}", e.toString());
        }

        logger.info("getLocalOfflineVersionsV2 versions:{}", versionMap);
        return versionMap;

    }

    /**
     * 获取所有的离线包上次更新的时间
     */
    public Map<String, Long> getOfflineLastModified(Context context) {
        Map<String, Long> offlineLastModified = new HashMap<String, Long>();

        try {
            // Any non-empty bid works here; getBaseDir ignores the bid beyond the empty check and
            // returns the shared tmp directory.
            String dir = getBaseDir(context, "fake_bid_forall");
            if (TextUtils.isEmpty(dir)) {
                return offlineLastModified;
            }
            File d = new File(dir);
            if (d.exists() && d.isDirectory()) {
                File[] files = d.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        String name = f.getName();
                        if (name.endsWith("_loz.zip")) {
                            // Removes the 8-character "_loz.zip" suffix, e.g. "abc_loz.zip"
                            // (length 11) gives "abc".
                            String businessId = name.substring(0, name.length() - 8);
                            offlineLastModified.put(businessId, f.lastModified());
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("getOfflineLastModified " + e.toString(), e);
        }

        logger.info("getOfflineLastModified, ret: {}", offlineLastModified);
        return offlineLastModified;
    }

    /**
     * 获取离线包在本地的解压后文件
     */
    public File getLozZipFile(Context context, String bid) {
        File r = null;

        String dir = getBaseDir(context, bid);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        String decryptName = lozZipName(bid);
        String path = dir + decryptName;

        r = new File(path);

        return r;
    }

    /**
     * File.lastModified returns 0 for a missing file, so a bid with no kept archive reads the same
     * as the default 0 here.
     */
    public long getLozZipLastModified(Context context, String bid) {
        long r = 0l;
        try {
            File f = getLozZipFile(context, bid);
            if (f != null) {
                r = f.lastModified();
            }
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Returns the tmp directory, shared by all bids, that holds each bid's _temp and _loz.zip
     * files; callers append file names built by tempName, lozZipName or zipName.
     */
    public String getBaseDir(Context context, String bid) {
        if (TextUtils.isEmpty(bid)) {
            return null;
        }

        if (!initEnvIfNeeded(context, bid)) {
            return null;
        }

        String r;
        if (isStoreInSdCard()) {
            r = sdTmpDir;
        } else {
            r = innerTmpDir;
        }

        return r;
    }

    /**
     * Returns false if any attempted deletion reports failure. The package directory is always
     * removed; the tmp-directory files are removed only when isDeleteAll is false. Steps whose
     * paths cannot be resolved are skipped and do not count as failures.
     */
    public boolean checkBidFiles(Context context, String bid, boolean isDeleteAll) {
        boolean ok = true;

        {// 删除普通文件
            String bizPath = getBizPath(context, bid);
            if (!TextUtils.isEmpty(bizPath)) {
                if (!DataUtils.deleteDir(bizPath, false)) {
                    ok = false;
                }
            }
        }

        if (!isDeleteAll) {// 删除临时文件和解压后的压缩包
            String baseDir = getBaseDir(context, bid);
            if (!TextUtils.isEmpty(baseDir)) {
                if (!DataUtils.deleteFile(baseDir
                        + tempName(bid))) {
                    ok = false;
                }
                if (!DataUtils.deleteFile(baseDir
                        + lozZipName(bid))) {
                    ok = false;
                }
            }
        }

        return ok;
    }

    /**
     * With no OfflineConfig set, packages are kept in internal storage.
     */
    public boolean isStoreInSdCard() {
        OfflineConfig config = OfflineManager.sConfig;
        return config != null && config.storeInSDCard;
    }

    /**
     * 释放预置资源
     */
    public boolean releasePresetResources(Context context) {
        // Version name and code are joined with no separator, e.g. "1.2.3" and 45 give "1.2.345".
        // In dev mode the stored value is ignored and the presets are always copied.
        String presetVersion = AppUtil.getVersionName(context) + AppUtil.getVersionCode(context);
        OfflineConfig config = OfflineManager.sConfig;
        if ((config == null || !config.isDevModel()) && presetVersion.equals(OfflineStateStore.getInstance().getPresetVersion())) {
            logger.info("已拷贝预置资源，无需再次拷贝");
            return true;
        }

        // 需要拷贝的情况下，先落地压缩包，解压，再调用 releaseBid 逻辑
        String outterZipTmpDir = getBaseDir(context, "webappCachein") + "webappCachein"; // 临时目录
        String outterZipUnzippedDir = outterZipTmpDir + "_tmp";
        // The _tmp directory, which receives the copied archive, is emptied or created, and any
        // webappCachein folder left by an earlier run is cleared before unzipping.
        if (new File(outterZipUnzippedDir).exists()) {
            DataUtils.deleteDir(outterZipUnzippedDir, false);
        } else {
            new File(outterZipUnzippedDir).mkdirs();
        }
        if (new File(outterZipTmpDir).exists()) {
            DataUtils.deleteDir(outterZipTmpDir, false);
        }

        try {
            // step1. 写出到本地目录
            String unzippedFilePath = outterZipUnzippedDir + "/webappCachein.zip";
            boolean copySuccess = DataUtils.copyAsset(context,
                    "webappCachein.zip", unzippedFilePath);
            if (!copySuccess) {
                // A missing or failed asset copy counts as success so that startup goes on;
                // nothing is released and the preset version is not saved.
                return true;
            }

            // step2. 解压
            int decompressResult = ZipUtils2.unzip(unzippedFilePath, getBaseDir(context, "webappCachein"));
            if (decompressResult != 0) { // 解压失败
                logger.info("解压预置资源失败");
                return true;
            }
            logger.info("开始解压预置资源");

            // step3. 调用 releaseBid 逻辑
            DataUtils.deleteDir(outterZipUnzippedDir, false);
            // Each child folder is treated as one bid named after the folder, holding config.json
            // and <bid>.zip for releaseBid. Results of the individual releases are not checked.
            File[] child = new File(outterZipTmpDir).listFiles();
            if (child != null) {
                for (File file : child) {
                    releaseBid(context, file.getName(), file.getAbsolutePath());
                }
                OfflineStateStore.getInstance().setPresetVersion(presetVersion);
                DataUtils.deleteDir(outterZipTmpDir, false);
            }
        } catch (Exception e) {
            logger.info("解压预置资源异常", e);
            return false;
        }
        return true;


    }

    /**
     * 单个包release 逻辑
     */
    public final boolean releaseBid(Context context, String bid, String srcPath) {
        logger.info("releaseBid, bid: {}", bid);

        JSONObject srcConf = readConfigFromDir(context, srcPath);
        if (srcConf == null) {
            logger.warn("releaseBid, bid: {} 从assets里面没有读到离线包的配置信息！", bid);
            return false;
        }

        // "expired" is compared with currentTimeMillis, so it is an epoch time in milliseconds; 0
        // or a missing key means no expiry.
        long expired = srcConf.optLong("expired", 0);
        if (expired > 0
                && System.currentTimeMillis() > expired) {
            logger.warn("releaseBid, bid: {} assets里面的包过期了，忽略！", bid);
            return false;
        }
        JSONObject srcInternalConf = getBizConfig(context, bid);
        if (srcInternalConf != null) {
            int localVersion = srcInternalConf.optInt("version", 0);
            int assetVer = srcConf.optInt("version", 0);
            // An equal version returns true without copying, so releasing the same package twice
            // is a no-op. A missing "version" reads as 0 on either side.
            if (localVersion >= assetVer) {
                logger.warn("releaseBid, bid={}  离线包目录已经存在比assets中更新或相同的版本, version:{}>={}", bid,
                        localVersion, assetVer);
                return true;
            }
        }
        // ======================= copy assets离线包 =======================

        String tmpDir = getBaseDir(context, bid);// 临时目录，存放临时解压文件

        File source = new File(srcPath + "/" + bid + ".zip");
        String targetPath = tmpDir + "/" + bid + "_temp"; // 拷贝到本地的压缩包
        if (source.exists()) {
            File target = new File(targetPath);
            if (!DataUtils.copyFile(source, target)) {
                logger.warn("releaseBid, bid={} 拷贝文件失败}", bid);
                return false;
            }

            return unpackTempZip(context, bid);
        }

        // A folder without <bid>.zip returns false even when its config passed the checks.
        return false;
    }

    /**
     * 解压临时目录中的压缩包
     */
    public synchronized boolean unpackTempZip(Context context, String bid) {
        long start = System.currentTimeMillis();
        boolean result;
        if (TextUtils.isEmpty(bid)) {
            return false;
        }

        String baseDir = getBaseDir(context, bid);
        if (TextUtils.isEmpty(baseDir)) {
            return false;
        }

        String tempFile = baseDir + tempName(bid);
        String targetFile = baseDir + lozZipName(bid);
        File decryptZipFile = new File(tempFile);
        if (!decryptZipFile.exists()) {
            logger.warn("unpackTempZip, no temp zip: {}, businessId: {}", decryptZipFile, bid);
            return false;
        }

        String unzipDir = getBizPath(context, bid);
        if (TextUtils.isEmpty(unzipDir)) {
            return false;
        }

        File targetDir = new File(unzipDir);
        // The package directory is wiped before extraction so no files from an older version
        // survive. If it cannot be wiped the old package is left in place and false is returned.
        if (targetDir.exists()) {
            if (!DataUtils.deleteDir(unzipDir, false)) {
                logger.warn("unpackTempZip, 解压前删除旧目录失败");
                return false;
            }
        }

        if (!targetDir.mkdirs()) {
            logger.warn("unpackTempZip, mkdirs failed: {}", unzipDir);
            return false;
        }

        int unzipCode = ZipUtils2.unzip(tempFile, unzipDir);
        // On failure both the partial package directory and the _temp file are removed, so the bid
        // has no installed files until a new archive arrives.
        if (unzipCode != 0) {
            // 解压失败
            DataUtils.deleteDir(unzipDir, false);
            DataUtils.deleteFile(tempFile);
            result = false;
            logger.warn("unpackTempZip, unZip2Dir failed, unzipCode: {} {}", unzipCode, tempFile);
        } else {
            // On success the archive is kept as <bid>_loz.zip, which combineZip2 later uses as the
            // base for diff patches. Any previous copy is deleted first so the rename can succeed,
            // and a copy-style move is the fallback when rename fails.
            DataUtils.deleteFile(targetFile);
            result = decryptZipFile.renameTo(new File(targetFile));
            if (!result) {
                result = DataUtils.moveFile(tempFile, targetFile);
            }

            long interval = (System.currentTimeMillis() - start);
            logger.info("unpackTempZip, bid: {} 第二层解压{} 耗时：", bid, (result ? "成功" : "失败"), interval);
        }

        return result;
    }

    /**
     * 解压第一层压缩包
     */
    public synchronized boolean unpackOuterZip2(Context context, String bid) {
        if (TextUtils.isEmpty(bid)) {
            return false;
        }

        String baseDir = getBaseDir(context, bid);
        if (TextUtils.isEmpty(baseDir)) {
            return false;
        }

        String tempzipPath = baseDir + tempName(bid);
        File tempzipFile = new File(tempzipPath);
        String unzipDirPath = tempzipFile.getParent() + File.separator + bid;
        String innerzipPath = unzipDirPath + File.separator + zipName(bid);
        boolean success = false;

        if (!tempzipFile.exists()) {
            logger.warn("unpackOuterZip, not exits: {} businessId: ", tempzipPath, bid);
            return false;
        }

        long start = System.currentTimeMillis();

        int unzipResultCode = ZipUtils2.unzip(tempzipPath, unzipDirPath);
        // The outer archive is deleted whether or not unzipping succeeded, so a failed unwrap
        // leaves no _temp file behind.
        DataUtils.deleteFile(tempzipPath);
        if (unzipResultCode != 0) {// 解压失败：将包做为第一层压缩包进行解压，结果解压失败
            success = false;
            logger.warn("unpackOuterZip, unZip2Dir fail: {}, twiceZippedFilePath: {} -> {}", unzipResultCode, tempzipPath, unzipDirPath);
        } else {

            File zipFile = new File(innerzipPath);
            if (zipFile.exists()) {
                success = zipFile.renameTo(new File(tempzipPath));
                if (!success) {
                    success = DataUtils.moveFile(innerzipPath, tempzipPath);
                    if (!success) {
                        logger.warn("unpackOuterZip(), 第一层解压失败，移动zip不成功: {} -> {}", zipFile, tempzipPath);
                    }
                }
            } else {
                logger.warn("unpackOuterZip(), 第一层解压失败，解压后的zip不存在： {}", zipFile);
            }
        }

        // The scratch folder is removed on every path; after a successful move the inner zip is no
        // longer in it.
        DataUtils.deleteDir(unzipDirPath, false);
        long interval = (System.currentTimeMillis() - start);
        logger.info("unpackOuterZip, bid: {}, 第一层解压{} 耗时：", bid, (success ? "成功" : "失败"), interval);

        return success;
    }

    // 合并差分包
    public boolean combineZip2(Context context, String bid) {
        boolean result = false;
        try {
            String baseDir = getBaseDir(context, bid);
            String diffTemp = baseDir + tempName(bid);
            String old = baseDir + lozZipName(bid);
            String target = baseDir + tempName(bid);

            File oldFile = new File(old);
            File diffFile = new File(diffTemp);
            if (oldFile.exists() && diffFile.exists()) {
                result = BspatchUtil.patch(old, diffTemp, target);
            } else {
                logger.warn("combineZip(), 合并差分包出错, bid: {} 老包或差分包不存在: {} {}", bid, oldFile.exists(), diffFile.exists());
            }
        } catch (Throwable e) {
            logger.warn("combineZip(), 合并差分包出错, bid: {} throwable: {}", bid, e.toString());
        }

        logger.info("combineZip(), 合并差分包{} bid: {}", (result ? "成功" : "失败"), bid);
        return result;
    }

    /**
     * Returns 0 for a missing config, an expired package or any error, so callers see an expired
     * package as not installed.
     */
    public int getBizVersion2(Context context, String bid) {
        int version = 0;
        if (context == null || TextUtils.isEmpty(bid)) {
            return version;
        }

        try {
            JSONObject config = getBizConfig(context, bid);
            if (config == null) {
                return 0;
            }

            long currentTime = System.currentTimeMillis();
            long expired = config.optLong("expired", 0);

            if (expired > 0
                    && currentTime > expired) {
                return 0;
            } else {
                return config.optInt("version", 0);
            }
        } catch (Throwable e) {
            logger.warn("getBizVersion(), exception: ", e);
            return 0;
        }
    }

    /**
     * 读取业务目录下的config.json
     */
    public JSONObject getBizConfig(Context context, String bid) {
        if (TextUtils.isEmpty(bid)) {
            return null;
        }
        String bizDir = getBizPath(context, bid);
        if (TextUtils.isEmpty(bizDir)) {
            return null;
        }

        String path = bizDir + "/" + "config.json";
        File file = new File(path);
        if (file.exists()) {
            // 从本地文件读取
            InputStream is = null;
            try {
                is = new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is == null) {
                return null;
            }
            String content = DataUtils.readStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                JSONObject j = new JSONObject(content);
                return j;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same reading and parsing as getBizConfig, but from an arbitrary directory rather than an
     * installed package, e.g. a preset folder in releaseBid.
     */
    public JSONObject readConfigFromDir(Context context, String dir) {
        String path = dir + "/" + "config.json";
        File file = new File(path);
        if (file.exists()) {
            // 从本地文件读取
            InputStream is = null;
            try {
                is = new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is == null) {
                return null;
            }
            String content = DataUtils.readStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                JSONObject j = new JSONObject(content);
                return j;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 解密bid的加密压缩包
    public boolean decrypt2(Context context, String bid, String key) {
        if (TextUtils.isEmpty(bid)) {
            return false;
        }

        String baseDir = getInstance().getBaseDir(context, bid);
        if (TextUtils.isEmpty(baseDir)) {
            return false;
        }

        long start = System.currentTimeMillis();
        boolean ret = false;

        String tempName = tempName(bid);
        String decryptFilePath = baseDir + tempName;
        File decryptFile = new File(decryptFilePath);
        if (!decryptFile.exists()) {
            logger.warn("decrypt(), {} is not exist", decryptFilePath);
            return false;
        }

        String dir = baseDir + bid + "_decrypt/";
        String decryptPath = dir + tempName;
        File outputFile = new File(decryptPath);
        boolean b = false;
        // An existing output file is deleted; otherwise its folder and an empty file are created,
        // and failure to create either returns false before the input is touched.
        if (outputFile.exists()) {
            DataUtils.deleteFile(decryptPath);
        } else {
            if (!outputFile.getParentFile().exists()) {
                b = outputFile.getParentFile().mkdirs();
                if (!b) {
                    logger.warn("decrypt(), create {} fail", outputFile.getParentFile().getAbsolutePath());
                    return false;
                }
            }
            try {
                b = outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!b) {
                logger.warn("decrypt(), create {} fail", decryptPath);
                return false;
            }
        }

        ret = false;
        try {
            // The key bytes use the platform default charset. A null key throws inside the try and
            // is handled like a failed decryption.
            ret = AESCipher.decryptFile(decryptFile,
                    outputFile, key.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        b = DataUtils.deleteFile(decryptFilePath);
        if (!b) {
            logger.warn("decrypt(), delete {} fail", decryptFilePath);
        }

        if (!ret) {
            logger.warn("decrypt(), decrypt fail businessId={}", bid);
            b = DataUtils.deleteDir(dir, false);
            if (!b) {
                logger.warn("decrypt(), delete {} fail", dir);
            }
            return false;
        }

        // Rename is tried first, with a copy-style move as the fallback; if both fail the
        // decrypted copy stays in the _decrypt folder and false is returned.
        ret = new File(decryptPath)
                .renameTo(new File(decryptFilePath));
        if (!ret) {
            ret = DataUtils.moveFile(decryptPath, decryptFilePath);
            if (!ret) {
                logger.warn("decrypt(), move {} to {} fail", decryptPath, decryptFilePath);
                return false;
            }
        }

        b = DataUtils.deleteDir(dir, false);
        if (!b) {
            logger.warn("decrypt(), delete {} fail", dir);
        }

        long interval = (System.currentTimeMillis() - start);
        logger.info("decrypt(), 文件解密成功，耗时{}", interval);
        return true;
    }

    /**
     * 从assets释放离线包
     *
     * @param businessId 业务bid
     */
    public boolean releaseBizFromAssets(Context context, String businessId) {
        logger.info("releaseBizFromAssets, bid: {}", businessId);

        JSONObject srcConf = getAssetConfig(context, businessId);
        if (srcConf == null) {
            logger.warn("releaseBizFromAssets, bid: {} 从assets里面没有读到离线包的配置信息！", businessId);
            return false;
        }

        long expired = srcConf.optLong("expired", 0);
        if (expired > 0
                && System.currentTimeMillis() > expired) {
            logger.warn("releaseBizFromAssets, bid: {} assets里面的包过期了，忽略！", businessId);
            return false;
        }
        JSONObject srcInternalConf = getBizConfig(context, businessId);
        if (srcInternalConf != null) {
            int localVersion = srcInternalConf.optInt("version", 0);
            int assetVer = srcConf.optInt("version", 0);
            if (localVersion >= assetVer) {
                logger.warn("releaseBizFromAssets, bid={}  离线包目录已经存在比assets中更新或相同的版本, version:{}>={}",
                        businessId, localVersion, assetVer);
                return true;
            }
        }
        // ======================= copy assets离线包 =======================

        if (copyAssetZip(context, businessId)) {
            boolean ok = unpackOuterZip2(context, businessId);
            if (ok) {
                ok = unpackTempZip(context, businessId);
            }
            return ok;
        } else {
            logger.warn("releaseBizFromAssets, bid={} 从assets解压失败", businessId);
        }

        return false;
    }

    /**
     * 将包从assets拷贝到tmp目录，并且做好命名：_temp
     */
    public boolean copyAssetZip(Context context, String bid) {
        String baseDir = getBaseDir(context, bid);
        if (TextUtils.isEmpty(baseDir)) {
            return false;
        }

        String toPath = baseDir + tempName(bid);
        String fromPath = "html5/" + bid + "/" + bid + ".zip";
        return DataUtils.copyAsset(context,
                fromPath, toPath);
    }


    /**
     * Reads assets/html5/<bid>/config.json. A missing asset returns null with nothing logged,
     * while bad JSON is logged and also returns null.
     */
    public JSONObject getAssetConfig(Context context, String bid) {
        if (context == null
                || TextUtils.isEmpty(bid)) {
            return null;
        }

        String relativePath = bid + "/" + "config.json";
        String assetConfigPath = "html5/";
        assetConfigPath += relativePath;

        InputStream inputStream = null;
        try {
            AssetManager am = context.getAssets();
            inputStream = am.open(assetConfigPath);
        } catch (IOException e) {
            return null;
        }

        String content = DataUtils.readStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject j;
        try {
            j = new JSONObject(content);
            return j;
        } catch (JSONException e) {
            logger.info("getAssetConfig {}", e.toString());
        }
        return null;
    }

}
