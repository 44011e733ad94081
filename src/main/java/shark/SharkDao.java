/*
 * Persists client state for one bizId and environment in a key-value store named from both. The
 * state covers registration, vendor-ID and config structs, guid and vid tickets, a guid check
 * time, secret keys, host lists, fail level and per-ip delete marks. JCE structs are serialized to
 * bytes and then encoded with codec, and most plain strings go through codec's string encode calls
 * before storage. The guid is also mirrored into a file under external storage and into system
 * settings, and the vid ticket into its own external-storage file. The static directory fields are
 * reassigned by every constructor, so the most recently built instance decides the file locations
 * for all instances.
 */
package shark;

import Protocol.MBase.SCSharkConf;
import Protocol.MShark.CSRegist;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.HIPListInfo;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.IStorageCryptor;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SecretKey;
import com.tencent.tmf.shark.api.Shark;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SharkDao {
    /**
     * Static, so shared by every instance; stays null if the external storage lookup in the
     * constructor throws before it is set.
     */
    public static File filesDir = null;
    public static File sharkDir = null;
    public String bizId;
    public CryptorUtil codec;
    public Context context;
    /**
     * 0 gives no suffix, 1 gives the test suffix, and any other value gives a numbered server
     * suffix; the suffix separates store names, file names and settings keys per environment.
     */
    public int env = 0;
    public ISharkOutlet outlet = null;
    public KeyValueStore prefs = null;

    /**
     * Examples: env 0 gives "", env 1 gives "_test", env 3 gives "_svr3", and env -1 gives
     * "_svr-1".
     */
    public final String getEnvSuffix() {
        if (this.env == 1) {
            return "_test";
        }
        if (this.env == 0) {
            return "";
        }
        return "_svr" + this.env;
    }

    public SharkDao(String bizId2, ISharkOutlet outlet2, int env2) {
        this.context = Shark.getAppContext();
        // A null bizId falls back to the app's package name, so names and keys below never contain
        // "null".
        this.bizId = bizId2 == null ? this.context.getPackageName() : bizId2;
        this.outlet = outlet2;
        this.env = env2;
        // For bizId "app" and env 1 the store is named "sk_app_test", so test and production
        // values never share a store.
        this.prefs = new SharedPrefsStore(this.context, "sk_" + this.bizId + getEnvSuffix());
        this.codec = new CryptorUtil();
        // A throw from external storage lookup is only logged, so construction still succeeds and
        // the static directories keep whatever earlier instances set.
        try {
            sharkDir = new File(Environment.getExternalStorageDirectory(), this.bizId + getEnvSuffix());
            filesDir = new File(sharkDir, "files");
        } catch (Throwable e) {
            SharkLogger.warn("SharkDao", "[shark_w]init: " + e, e);
        }
    }

    public void setLst(int lst) {
        this.prefs.putInt("key_lst", lst);
    }

    public int getLst() {
        return this.prefs.getInt("key_lst", 0);
    }

    /**
     * Nothing stored reads as "", and decoded bytes that are null or empty, including that case,
     * return null instead of an empty struct.
     */
    public CSRegist getGuidInfo() {
        String bjPref = this.prefs.getString("key_g_i", "");
        byte[] bjBuffer = this.codec.decryptToBytes(this.context, bjPref);
        if (bjBuffer == null || bjBuffer.length <= 0) {
            return null;
        }
        return (CSRegist) JceStructUtil.getJceStruct(bjBuffer, new CSRegist(), false);
    }

    /**
     * A null argument, failed serialization or failed encoding all leave the previously stored
     * value untouched without reporting failure.
     */
    public void setGuidInfo(CSRegist info) {
        if (info == null) {
            return;
        }
        byte[] bjBuffer = JceStructUtil.jceStructToUTF8ByteArray(info);
        if (bjBuffer != null) {
            String decodeStr = this.codec.encodeToString(this.context, bjBuffer);
            if (decodeStr != null) {
                this.prefs.putString("key_g_i", decodeStr);
                SharkLogger.info("SharkDao", "[_guid]setInfoOfGuid() succ");
            }
        }
    }

    /**
     * Same decode path as getGuidInfo, but under its own key and parsed into a vendor-ID struct.
     */
    public CSVIDBaseAndroidStruct getVidInfo() {
        String bjPref = this.prefs.getString("key_v_i", "");
        byte[] bjBuffer = this.codec.decryptToBytes(this.context, bjPref);
        if (bjBuffer == null || bjBuffer.length <= 0) {
            return null;
        }
        return (CSVIDBaseAndroidStruct) JceStructUtil.getJceStruct(bjBuffer, new CSVIDBaseAndroidStruct(), false);
    }

    /**
     * Mirrors setGuidInfo for the vendor-ID struct; failures also keep the old value.
     */
    public void setVidInfo(CSVIDBaseAndroidStruct info) {
        if (info == null) {
            return;
        }
        byte[] bjBuffer = JceStructUtil.jceStructToUTF8ByteArray(info);
        if (bjBuffer != null) {
            String decodeStr = this.codec.encodeToString(this.context, bjBuffer);
            if (decodeStr != null) {
                this.prefs.putString("key_v_i", decodeStr);
                SharkLogger.info("SharkDao", "[_guid]setInfoOfVid() succ");
            }
        }
    }

    /**
     * Returns null when no config has been stored or decoding yields no bytes.
     */
    public SCSharkConf getSharkConf() {
        String bjPref = this.prefs.getString("key_s_c", "");
        byte[] bjBuffer = this.codec.decryptToBytes(this.context, bjPref);
        if (bjBuffer == null || bjBuffer.length <= 0) {
            return null;
        }
        return (SCSharkConf) JceStructUtil.getJceStruct(bjBuffer, new SCSharkConf(), false);
    }

    public void setSharkConf(SCSharkConf info) {
        if (info == null) {
            return;
        }
        byte[] bjBuffer = JceStructUtil.jceStructToUTF8ByteArray(info);
        if (bjBuffer != null) {
            String decodeStr = this.codec.encodeToString(this.context, bjBuffer);
            if (decodeStr != null) {
                this.prefs.putString("key_s_c", decodeStr);
                SharkLogger.info("SharkDao", "[shark_conf]setSharkConf() succ");
            }
        }
    }

    /**
     * Uses the compat encoder, so only decryptStringCompat in getGuidTicket can read it back; a
     * null encoding skips the write.
     */
    public void setGuidTicket(String guidTicket) {
        String decodeStr = this.codec.encryptStringCompat(this.context, guidTicket);
        if (decodeStr == null) {
            return;
        }
        this.prefs.putString("key_gd", decodeStr);
    }

    public String getGuidTicket() {
        return this.codec.decryptStringCompat(this.context, this.prefs.getString("key_gd", ""));
    }

    /**
     * The time is stored as a decimal string through the non-compat encoder, matching
     * decryptString in getGuidCheckTime.
     */
    public void setGuidCheckTime(long time) {
        String decodeStr = this.codec.encryptString(this.context, Long.toString(time));
        if (decodeStr == null) {
            return;
        }
        this.prefs.putString("key_gd_ck_tm", decodeStr);
    }

    /**
     * Nothing stored, a failed decode or a non-numeric string all end in a parse exception, which
     * is caught and returns 0.
     */
    public long getGuidCheckTime() {
        String decodeStr = this.codec.decryptString(this.context, this.prefs.getString("key_gd_ck_tm", ""));
        try {
            return Long.parseLong(decodeStr);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stored as a plain int without codec, unlike most entries here.
     */
    public int getFailLevel(int defLevel) {
        return this.prefs.getInt("key_i_r_f_l", defLevel);
    }

    public void setFailLevel(int level) {
        this.prefs.putInt("key_i_r_f_l", level);
    }

    // Encrypted key under which the guid is kept in the system settings
    public final String getGuid() {
        // For bizId "app" and env 1 the encoded input is "app_guid_test", so each environment gets
        // its own settings entry.
        return this.codec.encryptStringCompat(this.context, this.bizId + "_guid" + getEnvSuffix());
    }

    /**
     * The file copy wins when it decodes to a non-empty string; otherwise, or on a failure there,
     * the settings copy is tried, and its decoded value is returned even if empty.
     */
    public String getGuidInSd2() {
        if (filesDir != null) {
            byte[] buffer = FileUtil2.readFile(new File(filesDir, "sk_g" + getEnvSuffix() + ".dat"));
            if (buffer != null) {
                try {
                    String guid = this.codec.decryptStringCompat(this.context, HexUtil.bytesToUtf8String(buffer));
                    if (guid != null && guid.length() > 0) {
                        SharkLogger.info("SharkDao", "[shark_guid] getGuidInSd(), from file: " + guid);
                        return guid;
                    }
                } catch (Throwable e) {
                    SharkLogger.warn("SharkDao", "[shark_guid] getGuidInSd(), 1 exception: " + e, e);
                }
            }
        }
        try {
            String originGuid = SettingsStore.getString(this.context, getGuid());
            if (originGuid == null) {
                return null;
            }
            String guid2 = this.codec.decryptStringCompat(this.context, originGuid);
            SharkLogger.info("SharkDao", "[shark_guid] getGuidInSd(), from settings: " + guid2);
            return guid2;
        } catch (Throwable e2) {
            SharkLogger.warn("SharkDao", "[shark_guid] getGuidInSd(), 2 exception: " + e2, e2);
            return null;
        }
    }

    public void setGuidInSd2(String guid) {
        String originGuid;
        boolean settingsOk;
        // A null guid or failed encoding writes neither copy.
        if (guid == null || (originGuid = this.codec.encryptStringCompat(this.context, guid)) == null) {
            return;
        }
        try {
            // The same encoded string goes to the file and to settings, so getGuidInSd2 decodes
            // either with the compat decoder; a throw during the file write skips the settings
            // write.
            if (filesDir != null) {
                FileUtil2.writeFile(new File(filesDir, "sk_g" + getEnvSuffix() + ".dat"), HexUtil.stringToUtf8Bytes(originGuid), false);
            }
            settingsOk = SettingsStore.putString(this.context, getGuid(), originGuid);
            SharkLogger.info("SharkDao", "[shark_guid] setGuidInSd(), guid: " + guid + " isSaved: " + settingsOk);
        } catch (Throwable e) {
            SharkLogger.warn("SharkDao", "[shark_guid] setGuidInSd() exception: " + e, e);
        }
    }

    /**
     * outlet must be non-null here. With an empty key and env 0 the path ends in
     * "/DCIM/.tmfs/sk_v.dat"; with key "k" and env 1 it ends in "/DCIM/.tmfs/k/sk_v_test.dat".
     */
    public final String getVidFilePath() {
        String extName = getEnvSuffix();
        String key = this.outlet.onGetVidKey();
        if (TextUtils.isEmpty(key)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.tmfs/sk_v" + extName + ".dat";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.tmfs/" + key + "/sk_v" + extName + ".dat";
    }

    /**
     * Returns null when the file is absent, and on any throw returns whatever had been decoded so
     * far, which is normally null.
     */
    public String getVidTicketInSd() {
        String vidTicket = null;
        try {
            String saveFilePath = getVidFilePath();
            byte[] buffer = FileUtil2.readFile(new File(saveFilePath));
            if (buffer != null) {
                vidTicket = this.codec.decryptStringCompat(this.context, HexUtil.bytesToUtf8String(buffer));
            }
            SharkLogger.info("SharkDao", "[shark_vid] getVidTicketInSD(), vidTicket: " + vidTicket + ", save path: " + saveFilePath);
            return vidTicket;
        } catch (Throwable e) {
            SharkLogger.warn("SharkDao", "[shark_guid] getGuidInSd() exception: " + e, e);
            return vidTicket;
        }
    }

    /**
     * Returns false on encoding failure or any throw; otherwise it passes on writeFile's result.
     */
    public boolean setVidTicketInSd(String vidTicket) {
        boolean isSaved = false;
        try {
            String originData = this.codec.encryptStringCompat(this.context, vidTicket);
            if (originData == null) {
                return false;
            }
            String saveFilePath = getVidFilePath();
            isSaved = FileUtil2.writeFile(new File(saveFilePath), HexUtil.stringToUtf8Bytes(originData), false);
            SharkLogger.info("SharkDao", "[shark_vid] setVidTicketInSD(), succ: " + isSaved + ", vidTicket: " + vidTicket + ", save path: " + saveFilePath);
            return isSaved;
        } catch (Throwable e) {
            SharkLogger.warn("SharkDao", "[shark_guid] setVidTicketInSD() exception: " + e, e);
            return false;
        }
    }

    /**
     * The on-device copy of the vid ticket lives in prefs and uses the same compat codec as the
     * file copy.
     */
    public String getVidTicketInPhone2() {
        String vidTicket = this.codec.decryptStringCompat(this.context, this.prefs.getString("key_vd", ""));
        SharkLogger.debug("SharkDao", "[shark_vid] getVidTicketInPhone() vidTicket: " + vidTicket);
        return vidTicket;
    }

    public void setVidTicketInPhone2(String vidTicket) {
        String encodeStr = this.codec.encryptStringCompat(this.context, vidTicket);
        if (encodeStr == null) {
            return;
        }
        this.prefs.putString("key_vd", encodeStr);
        SharkLogger.debug("SharkDao", "[shark_vid] setVidTicketInPhone() vidTicket: " + vidTicket);
    }

    /**
     * Stored form is randomKey and sessionId joined by the first '|'. For "abc|42", pos is 3,
     * giving randomKey "abc" and sessionId "42"; a missing separator, an empty randomKey or an
     * empty sessionId returns null.
     */
    public SecretKey getSecretKey(int algo) {
        String origin = this.prefs.getString("key_yekterces" + algo, "");
        String decodeStr = this.codec.decryptString(this.context, origin);
        if (TextUtils.isEmpty(decodeStr)) {
            return null;
        }
        // indexOf finds the first separator, so a sessionId containing '|' is kept whole.
        int pos = decodeStr.indexOf("|");
        if (pos <= 0 || pos >= decodeStr.length() - 1) {
            return null;
        }
        SecretKey key = new SecretKey();
        key.symmetricAlgo = algo;
        key.randomKey = decodeStr.substring(0, pos);
        key.sessionId = decodeStr.substring(pos + 1);
        return key;
    }

    public void setSecretKey2(SecretKey secretkey) {
        String prefKey = "key_yekterces" + secretkey.symmetricAlgo;
        // An empty randomKey clears the entry for that algorithm instead of storing a value
        // getSecretKey would reject.
        if (TextUtils.isEmpty(secretkey.randomKey)) {
            SharkLogger.debug("SharkDao", "[secret_key]setSecretKey(), clear ret: " + this.prefs.remove(prefKey));
            return;
        }
        String str = secretkey.randomKey + "|" + secretkey.sessionId;
        SharkLogger.info("SharkDao", "[secret_key]setSecretKey()");
        // Non-compat encoding, matching decryptString in getSecretKey; a null result keeps any
        // earlier key.
        String encodeStr = this.codec.encryptString(this.context, str);
        if (encodeStr == null) {
            SharkLogger.warn("SharkDao", "[secret_key]setSecretKey(), encodeStr is null");
            return;
        }
        boolean ret = this.prefs.putString(prefKey, encodeStr);
        SharkLogger.debug("SharkDao", "[secret_key]setSecretKey(),  ret: " + ret);
    }

    public void clearSecretKey2(int algo) {
        SharkLogger.warn("SharkDao", "[shark_w][secret_key]clearSecretKey(), ret: " + this.prefs.remove("key_yekterces" + algo));
    }

    /**
     * Stored text is entries joined by '|', each "key,validTimeMillis,host#host". For
     * "a,5000,h1:80#h2:81", key "a" maps to time 5000 and the filtered hosts h1:80 and h2:81.
     * Expired entries are not removed here.
     */
    public final LinkedHashMap<String, HIPListInfo> getHipListInfos() {
        LinkedHashMap<String, HIPListInfo> map = new LinkedHashMap<>();
        String bjPref = this.prefs.getString("key_hips", "");
        String originData = this.codec.decryptString(this.context, bjPref);
        if (TextUtils.isEmpty(originData)) {
            SharkLogger.info("SharkDao", "[ip_list]getAllHIPListInfos(), none is saved");
        } else {
            String[] arrays = originData.split("\\|");
            // With non-empty text the split can still give zero items when the text is only
            // separators.
            if (arrays == null || arrays.length == 0) {
                SharkLogger.warn("SharkDao", "[ip_list]getAllHIPListInfos(), item number is 0!");
            } else {
                for (String string : arrays) {
                    if (!TextUtils.isEmpty(string)) {
                        String[] subs = string.split(",");
                        if (subs != null && subs.length > 0) {
                            try {
                                String key = subs[0];
                                // Entries with fewer than three fields or a non-numeric time throw
                                // and are skipped by the catch, so one bad entry does not lose the
                                // rest.
                                long validTimeMills = Long.parseLong(subs[1]);
                                String ipstr = subs[2];
                                String[] iparrays = ipstr.split("#");
                                if (iparrays != null) {
                                    // A later duplicate key replaces the earlier value but keeps
                                    // its first position in insertion order.
                                    map.put(key, new HIPListInfo(validTimeMills, HIPListInfo.filterValidHostPort(Arrays.asList(iparrays), false), false));
                                }
                            } catch (Exception e) {
                                SharkLogger.warn("SharkDao", "[shark_w][ip_list]getAllHIPListInfos() exception: " + e);
                            }
                        }
                    }
                }
                SharkLogger.info("SharkDao", "[ip_list]getAllHIPListInfos(), size: " + map.size());
            }
        }
        return map;
    }

    /**
     * Decodes and parses the whole stored list on every call.
     */
    public HIPListInfo getHipListInfo(String key) {
        return getHipListInfos().get(key);
    }

    /**
     * Read-modify-write of the whole list: load all entries, drop invalid ones, apply the change,
     * cap the size, then re-encode and store everything.
     */
    public void setHipListInfo(String key, long validTimeMills, List<String> ipList) {
        if (key == null) {
            SharkLogger.error("SharkDao", "[shark_e][ip_list]setHIPListInfo(), illeagal argument, key == null");
            return;
        }
        boolean isDelete = false;
        // A non-positive time or null list turns the call into a delete of that key.
        if (validTimeMills <= 0 || ipList == null) {
            isDelete = true;
        }
        SharkLogger.info("SharkDao", "[ip_list]setHIPListInfo(), op: " + (isDelete ? "[delete] " : "[set] ") + ", key: " + key);
        LinkedHashMap<String, HIPListInfo> allHipListInfos = getHipListInfos();
        LinkedHashMap<String, HIPListInfo> newHipListInfos = new LinkedHashMap<>();
        for (Map.Entry<String, HIPListInfo> entry : allHipListInfos.entrySet()) {
            String key2 = entry.getKey();
            HIPListInfo value = entry.getValue();
            if (!(key2 == null || value == null)) {
                if (!value.isValid()) {
                    SharkLogger.warn("SharkDao", "[shark_w][ip_list]setHIPListInfo(), remove expired:\u3000" + key2);
                } else {
                    newHipListInfos.put(key2, value);
                }
            }
        }
        if (isDelete) {
            newHipListInfos.remove(key);
        } else {
            // A new entry is stored only if it is valid; otherwise any surviving older entry under
            // the same key stays.
            HIPListInfo newInfo = new HIPListInfo(validTimeMills, ipList, false);
            if (newInfo.isValid()) {
                newHipListInfos.put(key, newInfo);
            }
        }
        // Only one entry is evicted, the earliest in insertion order. Ten kept entries plus one
        // new key give 11, and the oldest goes; re-putting an existing key keeps its old position.
        if (newHipListInfos.size() > 10) {
            List<String> keyList = new ArrayList<>(newHipListInfos.keySet());
            SharkLogger.info("SharkDao", "[ip_list]setHIPListInfo(), too manay, keyList: " + keyList);
            String firstKey = keyList.get(0);
            newHipListInfos.remove(firstKey);
            SharkLogger.info("SharkDao", "[ip_list]setHIPListInfo(), too manay, remove firstKey: " + firstKey);
        }
        StringBuilder sb = new StringBuilder();
        int newSize = 0;
        for (Map.Entry<String, HIPListInfo> entry2 : newHipListInfos.entrySet()) {
            String key3 = entry2.getKey();
            HIPListInfo value2 = entry2.getValue();
            if (!(key3 == null || value2 == null)) {
                long validTimeMills2 = value2.mValidTimeMills;
                // The time is treated as absolute epoch millis, and entries already past it are
                // left out of the stored text.
                if (validTimeMills2 <= System.currentTimeMillis()) {
                    continue;
                } else {
                    StringBuilder ipStr = new StringBuilder();
                    int index = 0;
                    // Hosts are joined by '#', entries by '|' and fields by ','; keys and hosts
                    // must not contain these characters, because getHipListInfos splits on them.
                    for (String ip : value2.mHostPortList) {
                        if (index > 0) {
                            ipStr.append("#");
                        }
                        ipStr.append(ip);
                        index++;
                    }
                    String keyValStr = key3 + "," + validTimeMills2 + "," + ipStr.toString();
                    if (newSize > 0) {
                        sb.append("|");
                    }
                    sb.append(keyValStr);
                    newSize++;
                }
            }
        }
        SharkLogger.info("SharkDao", "[ip_list]setHIPListInfo(), new size: " + newSize + ", before encode: " + sb.toString());
        String encodeStr = this.codec.encryptString(this.context, sb.toString());
        // On encoding failure the previously stored list stays in place.
        if (encodeStr == null) {
            SharkLogger.warn("SharkDao", "[shark_w][ip_list]getEncodeString for HIPLists failed");
        } else {
            this.prefs.putString("key_hips", encodeStr);
        }
    }

    /**
     * One plain boolean per ip under a prefixed key; an ip never marked reads as false.
     */
    public boolean isDeleteMarked(String ip) {
        return this.prefs.getBoolean("key_d_m_d" + ip, false);
    }

    public void setDeleteMark(String ip, boolean isDelete) {
        this.prefs.putBoolean("key_d_m_d" + ip, isDelete);
    }

    /**
     * Every later encode and decode call in this instance goes through the new cryptor.
     */
    public void setCryptor(IStorageCryptor cryptor) {
        this.codec.setCryptor(cryptor);
    }
}
