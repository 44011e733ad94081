/*
 * Plain holder for one patch's details, filled either through a constructor or by copying from an
 * AndroidHotfixInfo, and printed by toString for logs.
 */
package com.tencent.tmf.hotpatch.api.Protocol;

import com.tencent.tmf.hotpatch.api.Protocol.MHotFix.AndroidHotfixInfo;
import com.tencent.tmf.utils.ObjectUtils;

/**
 * hotpatch 补丁信息封装类
 */
public class HotPatchInfo {

    public String mPatchBaseID; // 补丁母包ID
    public int mPatchVer; // 补丁版本号
    public String mPatchUrl; // 下载补丁的URL
    public String mPatchFileMD5; // 补丁包的md5
    public int mPatchFileSize; // 补丁包的文件大小
    public int mDownloadMode; // 下载模式
    public int mValidTime; // 补丁的有效期
    public long mPushId; // 推送ID
    public String mTraceId; // 追踪ID

    public HotPatchInfo() {

    }

    /**
     * Sets the five given fields and zeroes mDownloadMode and mValidTime; mPushId stays 0 and
     * mTraceId stays null.
     */
    public HotPatchInfo(
            String patchID,
            int patchVer,
            String patchUrl,
            String md5,
            int patchFileSize) {
        mPatchBaseID = patchID;
        mPatchVer = patchVer;
        mPatchUrl = patchUrl;
        mPatchFileMD5 = md5;
        mPatchFileSize = patchFileSize;
        mDownloadMode = 0;
        mValidTime = 0;
    }

    /**
     * Same as the five-argument constructor, and also records the push channel id and trace id.
     */
    public HotPatchInfo(
            String patchBaseId,
            int patchVer,
            String patchUrl,
            String md5,
            int patchFileSize,
            long pushChannelId,
            String traceId) {
        mPatchBaseID = patchBaseId;
        mPatchVer = patchVer;
        mPatchUrl = patchUrl;
        mPatchFileMD5 = md5;
        mPatchFileSize = patchFileSize;
        mDownloadMode = 0;
        mValidTime = 0;
        mPushId = pushChannelId;
        mTraceId = traceId;
    }

    /**
     * Does nothing when ObjectUtils.isEmpty reports the input empty. Otherwise the wire field
     * limit becomes mDownloadMode; mValidTime, mPushId and mTraceId keep their current values.
     */
    public void parseFromAndroidHotfixInfo(AndroidHotfixInfo androidHotfixInfo) {
        if (ObjectUtils.isEmpty(androidHotfixInfo))
            return;

        mPatchBaseID = androidHotfixInfo.sourceID;
        mPatchVer = androidHotfixInfo.version;
        mPatchUrl = androidHotfixInfo.url;
        mPatchFileMD5 = androidHotfixInfo.md5;
        mPatchFileSize = androidHotfixInfo.size;
        mDownloadMode = androidHotfixInfo.limit;
    }

    @Override
    public String
    toString() {
        // mDownloadMode and mValidTime are left out of this text.
        return "[patchBaseID:" + mPatchBaseID + ","
            + " patchVer:" + mPatchVer + ","
            + " patchUrl:" + mPatchUrl + ","
            + " patchFileMD5:" + mPatchFileMD5 + ","
            + " patchFileSize:" + mPatchFileSize + ","
            + " mPushId:" + mPushId + ","
            + " mTraceId:" + mTraceId + "]";
    }
}
