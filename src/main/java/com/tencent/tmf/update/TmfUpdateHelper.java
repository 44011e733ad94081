/*
 * Coordinates app and H5 offline-package upgrades. Upgrade checks go through UpgradeService. The
 * latest UpgradeInfo is kept in a static field shared by all instances, and is also saved as JSON
 * in shared preferences. update() builds a confirmation dialog and sets isForceUpdate from the
 * upgrade type. Confirming the dialog calls downloadApk, which reads isForceUpdate, shows a
 * ProgressDialog, downloads with OkGo and starts installation. H5 checks use an OfflineManager
 * created lazily on first use.
 */
package com.tencent.tmf.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.tencent.core.bean.jsbean.JsCheckForUpdateBean;
import com.tencent.base.listener.OnDialogClickListener;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.tmf.base.api.utils.LogUtil;
import com.tencent.tmf.upgrade.api.UpgradeInfo;
import com.tencent.tmf.upgrade.api.UpgradeService;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.callback.IOfflineUpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 升级管理类
 */

public class TmfUpdateHelper {

    private Context context;
    private OfflineManager offlineManager;
    /**
     * Static, so every instance and keepUpgradeInfo read and write the same value.
     */
    private static UpgradeInfo upgradeInfo;

    //是否强制升级
    public boolean isForceUpdate = false;

    public TmfUpdateHelper(Context context) {
        this.context = context;
    }

    /**
     * 检查是否需要APK更新
     */
    public void checkNeedUpdateApk() {
        UpgradeService.getUpgradeChecker().manualCheckUpgrade(true, (resultCode, upgradeInfo) -> {
            // This writes the shared static field, even when the result is null.
            this.upgradeInfo = upgradeInfo;
            if (resultCode == 1) {
                LogUtils.d("检测到新版本：" + upgradeInfo.toString());
            } else if (resultCode == 2) {
                LogUtils.d("没有新版本");
            } else if (resultCode == 3) {
                LogUtils.d("网络错误");
                // Only a network error (code 3) is shown to the user; codes 1 and 2 are only
                // logged.
                UIUtils.showToast(context, "网络错误");
            }

            if (upgradeInfo == null) {
                // no version the backend holds: no update record, so updateApp offers none
                SharedPreUtils.removeValue("app_update_version_name");
                return;
            }
            // Any non-null result is saved, whatever the result code was.
            keepUpgradeInfo(upgradeInfo);
        });
    }

    /**
     * 保存新版本信息（检查到的或推送的），供 checkForUpdate 和 updateApp 使用
     */
    public static void keepUpgradeInfo(UpgradeInfo upgradeInfo) {
        // The argument must be non-null, since its getters are called unconditionally.
        TmfUpdateHelper.upgradeInfo = upgradeInfo;
        JsCheckForUpdateBean mJsCheckForUpdateBean = new JsCheckForUpdateBean();
        mJsCheckForUpdateBean.version = upgradeInfo.getVersionName();
        mJsCheckForUpdateBean.url = upgradeInfo.getApkUrl();
        mJsCheckForUpdateBean.title = upgradeInfo.getTitle();
        mJsCheckForUpdateBean.description = upgradeInfo.getContent();
        // Type 2 means forced, matching update(). For example, type 1 is stored as forceUpdate
        // false.
        mJsCheckForUpdateBean.forceUpdate = upgradeInfo.getType() == 2;
        SharedPreUtils.put("app_update_version_name", new Gson().toJson(mJsCheckForUpdateBean));
    }

    /**
     * 检查是否需要H5包更新
     */
    public void checkNeedUpdateH5(final String bid) {
        //是否忽略低频
        UpdateSetting setting = new UpdateSetting();
        // These settings make the check bypass the frequency limit and mark it as a manual check
        // rather than a push.
        setting.ignoreFreqLimit = true;
        setting.fromPush = false;
        LogUtil.d("checkNeedUpdateH5-----------");
        getOfflineManager(context).checkLatestUpdate(bid, setting, new IOfflineUpdateCallback() {
            @Override
            public void update(int code, List<UpdateEntity> updates) {
                // Code 8 is logged as "no update"; every other code is logged together with the
                // update list, or an empty string when the list is null.
                if (code == 8) {
                    LogUtils.d("离线包没有更新");
                } else {
                    LogUtils.d("离线包更新：" + code + " " + (updates == null ? "" : updates.toString()));
                }
            }

            @Override
            public void downloadProgress(ProgressEntity progressEntity) {
                LogUtils.d("离线包更新进度：" + progressEntity);
            }

            @Override
            public void downloadFinish(DownloadInfo downloadInfo) {
                LogUtils.d("离线包更新完成：" + downloadInfo.toString());
                LogUtils.d("更新地址：" + getOfflineManager(context).getOfflinePath(context, bid));
            }
        });
    }

    /**
     * 下载APK包
     */
    public void downloadApk(final String url, String authority) {
        // A null or empty url returns before any dialog appears or any monitor event is reported.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        // isForceUpdate is read at this moment, so update() must have run first for the flag to
        // match this package.
        progressDialog.showProgress(url,isForceUpdate);
        UpgradeService.getUpgradePhaseMonitor().onStartDownload();
        String downLoadFolder = FolderUtils.getDownLoadFolder(context);
        // Tagging with the url lets the ProgressDialog's cancel button stop this request.
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(downLoadFolder, "") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        String absolutePath = response.body().getAbsolutePath();
                        // A successful download is reported before the file is checked, so a
                        // missing file still counts as downloaded.
                        UpgradeService.getUpgradePhaseMonitor().onDownloadResult(true);
                        if (FileUtils.fileIsExists(absolutePath)) {
                            UpgradeService.getUpgradePhaseMonitor().onStartInstall();
                            AppUtils.startInstallApp(context, authority, absolutePath);
                        } else {
                            UIUtils.showToast(context, "下载的文件不存在");
                        }
                        // In forced mode the non-cancellable progress dialog stays open after
                        // success, so the user cannot return to the app.
                        if (!isForceUpdate)progressDialog.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        long totalSize = progress.totalSize;
                        // The multiplication is done in long before dividing. Example: 5,242,880
                        // of 10,485,760 bytes gives 50. An unknown total (0 or less) gives 0.
                        int currentProgress = totalSize > 0 ? (int) (progress.currentSize * 100 / totalSize) : 0;
                        // Bytes are converted to megabytes, for example 10,485,760 / 1,048,576 =
                        // 10.0, which is then formatted by StringUtils.getTwoDecimal.
                        progressDialog.setProgress(currentProgress, StringUtils.getTwoDecimal(String.valueOf(totalSize * 1f / (1024 * 1024))));
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        LogUtils.d("升级错误：" + response.getException().getMessage());
                        // A failed download is reported here, and in forced mode the dialog again
                        // stays open.
                        UpgradeService.getUpgradePhaseMonitor().onDownloadResult(false);
                        if (!isForceUpdate)progressDialog.dismiss();
                    }
                });

    }

    /**
     * The context argument is used only on the first call; later calls return the same manager.
     */
    public OfflineManager getOfflineManager(Context context) {
        if (offlineManager == null) {
            offlineManager = new OfflineManager(context);
        }
        return offlineManager;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }


    /**
     * 构建更新对话框
     */
    public UpdateModelDialog update(Context context, UpgradeInfo upgradeInfo, String authority) {
        // The static field is overwritten before the null check, so a null argument also clears
        // what getUpgradeInfo returns.
        this.upgradeInfo = upgradeInfo;
        if (upgradeInfo == null) {
            return null;
        }

        String content = upgradeInfo.getContent();
        String url = upgradeInfo.getApkUrl();
        String title = upgradeInfo.getTitle();
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            list.add(content);
        }
        UpdateModelDialog updateDialog = new UpdateModelDialog(context);
        // Type 1 is optional (two buttons, cancellable) and type 2 is forced (single button). Any
        // other type returns null without reporting a show, and leaves isForceUpdate unchanged.
        if (upgradeInfo.getType() == 1) {
            updateDialog.setData(title, content, false);
            isForceUpdate = false;
        } else if (upgradeInfo.getType() == 2) {
            updateDialog.setData(title, content, true);
            isForceUpdate = true;
        } else {
            return null;
        }
        // The show is reported when the dialog is built; displaying it is left to the caller.
        UpgradeService.getUpgradePhaseMonitor().onUpgradeShow();

        updateDialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                UpgradeService.getUpgradePhaseMonitor().onUpgradeClick(true);
                if (!TextUtils.isEmpty(url)) {
                    // downloadApk is called before the dialog is dismissed, so the progress dialog
                    // opens while this one closes.
                    downloadApk(url, authority);
                } else {
                    UIUtils.showToast(context, "下载地址为空，无法下载新包");
                }
                updateDialog.dismiss();
            }

            @Override
            public void onCancel() {
                UpgradeService.getUpgradePhaseMonitor().onUpgradeClick(false);
            }
        });

        return updateDialog;
    }
}
