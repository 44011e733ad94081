package com.tencent.tmf.hotpatch.api;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.TinkerRuntimeException;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchInfo;
import com.tencent.tmf.hotpatch.api.controller.download.IDownloadCallback;
import com.tencent.tmf.hotpatch.impl.ContextHolder;
import com.tencent.tmf.hotpatch.impl.controller.download.DownloadService;

import java.io.File;

/**
 * Downloads a patch and hands it to Tinker. Download results: 0 = ok, else an error code. Merge results: 1 = ok,
 * 2 = failed, as reported to conch.
 */
public class HotPatchManager {
    private static final HotPatchManager sInstance = new HotPatchManager();
    private HotpatchListener mListener;
    private HotPatchInfo mMergingInfo;

    public interface HotpatchListener {
        void onDownloadCallback(HotPatchInfo hotPatchInfo, int result);

        void onMergeCallback(HotPatchInfo hotPatchInfo, int result);
    }

    public static HotPatchManager getInstance() {
        return sInstance;
    }

    public void setHotPatchListener(HotpatchListener listener) {
        mListener = listener;
    }

    /**
     * Saves the patch as its MD5 under &lt;external storage&gt;/&lt;package&gt;/Patch, the directory
     * HotpatchUpgradeManager clears on an app upgrade.
     */
    public void startDownloadPatch(String patchBaseId, int patchVer, String patchUrl, final String patchMd5, int patchSize,
                                   boolean useNoContentLength) {
        final HotPatchInfo info = new HotPatchInfo(patchBaseId, patchVer, patchUrl, patchMd5, patchSize);
        final Context context = ContextHolder.sContext;
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getPackageName() + File.separator + "Patch";
        DownloadService.get().queueGetFile(dir, patchMd5, patchUrl, patchMd5, useNoContentLength, new IDownloadCallback() {
            @Override
            public void onFinish(int errorCode) {
                if (mListener != null) {
                    mListener.onDownloadCallback(info, errorCode);
                }
                if (errorCode != 0) {
                    return;
                }
                mMergingInfo = info;
                try {
                    // The merge result comes back through HotPatchResultService.
                    TinkerInstaller.onReceiveUpgradePatch(context, dir + File.separator + patchMd5);
                } catch (TinkerRuntimeException e) {
                    onMergeResult(false);
                }
            }
        });
    }

    public void onMergeResult(boolean success) {
        if (mListener != null) {
            mListener.onMergeCallback(mMergingInfo, success ? 1 : 2);
        }
    }

    /**
     * Ends the process, so the next start runs without the cleaned patch.
     */
    public void restartProcess() {
        Process.killProcess(Process.myPid());
    }
}
