/*
 * Local record of one patch task, kept as a JCE struct so it can be stored and read back. A record
 * is filled in one of two ways: parseFromAndroidHotfixInfo copies a server patch description, and
 * parseFromConch decodes a pushed command's string parameters and checks them against the host's
 * Tinker id. Both reset the progress fields (valid end time, state, try count), stamp the receive
 * time and log the result through display. readFrom and writeTo must keep the same tag numbers and
 * types. writeTo skips zero or empty optional fields, and readFrom then falls back to the field's
 * current value.
 */
package com.tencent.tmf.hotpatch.api.Protocol;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.hotpatch.api.Protocol.MHotFix.AndroidHotfixInfo;
import com.tencent.tmf.hotpatch.impl.utils.DateUtil;
import com.tencent.tmf.utils.ObjectUtils;

import java.util.ArrayList;

import Protocol.MConch.NewCommonConchArgs;

/**
 * Local record of one patch task. Tags 0 to 17 are the persisted layout, so a tag number
 * must not change or be reused.
 */
public class HotPatchPushInfo extends JceStruct {

    // 补丁状态

    public static final int NOT_DOWNLOAD       = 0; // 未下载
    public static final int DOWNLAODED        = 1; // 已下载
    public static final int MERGED             = 2; // 已合并
    public static final int LOADED             = 3; // 已加载

    public static final int ALL_PATCH          = 99; // 与DISABLE取值相同
    public static final int DISABLE            = 99; // 补丁不可用

    // 补丁类型
    public static final int TINKER_PATCH       = 0x00000001; // Tinker补丁
    // 补丁名字
    public static final int TINKER_PATCH_NAME  = 0x00000001; // Tinker补丁名字

    // 下载模式
    public static final int SILENT_DOWNLOAD_AT_ALL_NETWORK  = 0x00000001; // 移动网络/WiFi
    public static final int SILENT_DOWNLOAD_ONLY_WIFI       = 0x00000002; // 仅WiFi下载

    // 补丁已过期

    public static final int PATCH_IS_EXPIRED = 0x0001;

    //补丁的Conch兼容状态
    public static final int CONCH_VALID = 0;        // 有效
    public static final int CONCH_NULL_PARAM = -1;  // 非法的参数
    public static final int CONCH_TINKER_ID_NOT_MATCH = -2;// tinker的ID不匹配
    public static final int CONCH_TINKER_VER_TOO_OLD = -3; // tinker的版本过旧

    public long conchTaskId; // 指令任务ID
    /**
     * This field and the two below are set only by parseFromConch and are optional tags 1 to 3, so
     * records built from AndroidHotfixInfo keep them at 0.
     */
    public long conchTaskSeqno;
    public int conchCmdId;
    public int conchCmdSeqno;
    public int patchType   = 0; // 补丁类型
    public int patchName   = 0; // 补丁的名字
    public String patchBaseId = ""; // 补丁母包
    public int patchVer    = 0; // 补丁的版本
    public String patchUrl = ""; // 补丁的下载地址
    public int silentDownloadMode = 0; // 静默下载的网络类型（移动网络/WiFi，仅WiFi下载）
    public String patchFileMd5  = ""; // 补丁文件的md5
    public int patchFileSize = 0;  // 补丁的下载大小（单位字节）
    /**
     * Held in seconds: display multiplies it by 1000L before formatting, while conchReceiveTime is
     * already in milliseconds from System.currentTimeMillis.
     */
    public int patchValidEndTime = 0; // 补丁有效截止期
    public int patchState      = 0; // 补丁的状态：（0:未下载 1:已下载 2:已合并 3:已加载）
    public int tryCount        = 0; // 尝试次数
    public long conchReceiveTime        = 0; // 指令收到的时间
    public String downloadSavePath = "";  // 补丁的下载保存路径
    public long pushId = 0;
    public String traceId = "";


    private static final String TAG = HotPatchPushInfo.class.getSimpleName();
    /**
     * Builds the whole block as one string and logs it with a single TinkerLog.i call, so the
     * lines stay together in the log.
     */
    public void display(String prefix)
    {
        String s = prefix + "---------------------------\n";
        s += ("指令任务ID=" + conchTaskId + "\n");
        s += ("补丁类型=" + patchType + "\n");
        s += ("补丁名字=" + patchName + "\n");
        s += ("补丁母包ID=" + patchBaseId + "\n");
        s += ("补丁版本号=" + patchVer + "\n");
        s += ("补丁URL=" + patchUrl + "\n");
        // Any value other than 1, including the default 0, is shown as WiFi only.
        s += ("静默下载网络=" + (silentDownloadMode ==1 ? "移动网络/WiFi" : "仅WiFi")+ "\n");
        s += ("补丁文件MD5=" + patchFileMd5 + "\n");
        s += ("补丁大小（字节）=" + patchFileSize + "\n");
        // The multiply is done in long: for example, 2,000,000,000 seconds times 1000 would
        // overflow an int but fits in a long.
        s += ("补丁有效期=" + patchValidEndTime + "("+ DateUtil.getMillsSpanString(patchValidEndTime*1000L) +")\n");
        s += ("补丁状态=" + patchState + " （0:未下载,1:已下载,2:已合并,3:已加载,99:DISABLE）\n");
        s += ("尝试次数=" + tryCount + "\n");
        s += ("指令收到时间=" + conchReceiveTime + "(" + DateUtil.getMillsSpanString(conchReceiveTime) + ")\n");
        s += ("pushId=" + pushId + "\n");
        s += ("traceId=" + traceId + "\n");
        s += "---------------------------\n";

        TinkerLog.i(TAG,s);
    }

    /**
     * Gives JCE a fresh instance whose fields hold their defaults, which is what readFrom's
     * fallback values rely on.
     */
    @Override
    public JceStruct newInit() {
        return new HotPatchPushInfo();
    }

    /**
     * Returns without change when the input is empty. The type and name are fixed to the Tinker
     * values. expiredtime is not copied, so patchValidEndTime is always reset to 0 here. The
     * sequence and command fields set by parseFromConch are left untouched.
     */
    public void parseFromAndroidHotfixInfo(AndroidHotfixInfo androidHotfixInfo, long pushId, String traceId) {
        if (ObjectUtils.isEmpty(androidHotfixInfo))
            return;

        conchTaskId = androidHotfixInfo.taskid;
        patchType = TINKER_PATCH;
        patchName = TINKER_PATCH_NAME;
        patchBaseId = androidHotfixInfo.sourceID;
        patchVer = androidHotfixInfo.version;
        patchUrl = androidHotfixInfo.url;
        silentDownloadMode = androidHotfixInfo.limit;
        patchFileMd5  = androidHotfixInfo.md5;
        patchFileSize = androidHotfixInfo.size;
        patchValidEndTime = 0;
        patchState = 0;
        tryCount = 0;
        conchReceiveTime = System.currentTimeMillis();
        this.pushId = pushId;
        this.traceId = traceId;

        display("收到的补丁信息");
    }


    /**
     * Fills this record from a patch push. The command's params hold, in the order of tags 4 to 11: type, name,
     * base id, version, url, download mode, MD5, size. Returns CONCH_VALID, CONCH_NULL_PARAM, or
     * CONCH_TINKER_ID_NOT_MATCH when the base id is not the host's Tinker id.
     */
    public int parseFromConch(IConchService.ConchPushInfo pushInfo, String tinkerId, String label) {
        // The null checks run in order, so each later dereference is safe; any missing level
        // yields CONCH_NULL_PARAM before a field is touched.
        if (pushInfo == null || pushInfo.mConch == null || pushInfo.mConch.params == null)
            return CONCH_NULL_PARAM;
        NewCommonConchArgs args = JceStructUtil.getJceStruct(pushInfo.mConch.params, new NewCommonConchArgs(), false);
        // At least eight parameters are needed; entries beyond index 7 are ignored.
        if (args == null || args.newParam == null || args.newParam.size() < 8)
            return CONCH_NULL_PARAM;
        ArrayList<String> p = args.newParam;
        // Fields are assigned as they are parsed. If, say, p.get(3) is not a number, patchType,
        // patchName and patchBaseId already hold the new values when CONCH_NULL_PARAM is returned.
        try {
            patchType = Integer.parseInt(p.get(0));
            patchName = Integer.parseInt(p.get(1));
            patchBaseId = p.get(2);
            patchVer = Integer.parseInt(p.get(3));
            patchUrl = p.get(4);
            silentDownloadMode = Integer.parseInt(p.get(5));
            patchFileMd5 = p.get(6);
            patchFileSize = Integer.parseInt(p.get(7));
        } catch (NumberFormatException e) {
            return CONCH_NULL_PARAM;
        }
        // The id check comes after the patch fields are written, so a mismatch leaves them
        // overwritten while the task and command ids and the state keep their old values.
        // TextUtils.equals counts two nulls as equal.
        if (!TextUtils.equals(patchBaseId, tinkerId))
            return CONCH_TINKER_ID_NOT_MATCH;
        conchTaskId = pushInfo.mTaskId;
        conchTaskSeqno = pushInfo.mTaskSeqno;
        conchCmdId = pushInfo.mConch.cmdId;
        conchCmdSeqno = pushInfo.mConch.conchSeqno;
        // A command without a time block gets 0, the same value writeTo skips.
        patchValidEndTime = pushInfo.mConch.time == null ? 0 : pushInfo.mConch.time.validEndTime;
        patchState = NOT_DOWNLOAD;
        tryCount = 0;
        conchReceiveTime = System.currentTimeMillis();
        display(label);
        return CONCH_VALID;
    }

    /**
     * Tags 0 and 4 to 10 are read as required. Every other tag falls back to the field's current
     * value, so reading into a reused record can keep stale values for tags the writer skipped.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        this.conchTaskId      = _is.read(conchTaskId, 0, true);
        this.conchTaskSeqno = _is.read(conchTaskSeqno, 1, false);
        this.conchCmdId = _is.read(conchCmdId, 2, false);
        this.conchCmdSeqno = _is.read(conchCmdSeqno, 3, false);
        this.patchType   = _is.read(patchType, 4, true);
        this.patchName   = _is.read(patchName, 5, true);
        this.patchBaseId = _is.readString(6, true);
        this.patchVer    = _is.read(patchVer, 7, true);
        this.patchUrl   = _is.readString(8, true);
        this.silentDownloadMode = _is.read(silentDownloadMode, 9, true);
        this.patchFileMd5   = _is.readString(10, true);
        this.patchFileSize= _is.read(patchFileSize, 11, false);
        this.patchValidEndTime = _is.read(patchValidEndTime, 12, false);
        this.patchState = _is.read(patchState, 13, false);
        this.tryCount = _is.read(tryCount, 14, false);
        this.conchReceiveTime = _is.read(conchReceiveTime, 15, false);
        this.pushId = _is.read(pushId, 16, false);
        this.traceId = _is.read(traceId, 17, false);
    }

    /**
     * Tags 0 to 10 are always written. Tags 11 to 17 are written only when they hold a non-default
     * value, so for example a record with patchState 0 has no tag 13, and readFrom on a fresh
     * instance gets 0 back.
     */
    @Override
    public void writeTo(JceOutputStream _os) {

        _os.write(conchTaskId, 0);
        _os.write(conchTaskSeqno, 1);
        _os.write(conchCmdId, 2);
        _os.write(conchCmdSeqno, 3);
        _os.write(patchType, 4);
        _os.write(patchName, 5);
        _os.write(patchBaseId, 6);
        _os.write(patchVer, 7);
        _os.write(patchUrl, 8);
        _os.write(silentDownloadMode, 9);
        _os.write(patchFileMd5, 10);
        if(patchFileSize != 0) {
            _os.write(patchFileSize,11);
        }

        if(patchValidEndTime != 0) {
            _os.write(patchValidEndTime, 12);
        }

        if(patchState != 0) {
            _os.write(patchState, 13);
        }

        if(tryCount != 0) {
            _os.write(tryCount, 14);
        }

        if(conchReceiveTime != 0) {
            _os.write(conchReceiveTime, 15);
        }

        if(pushId != 0) {
            _os.write(pushId, 16);
        }

        if(!TextUtils.isEmpty(traceId)) {
            _os.write(traceId, 17);
        }

    }
}
