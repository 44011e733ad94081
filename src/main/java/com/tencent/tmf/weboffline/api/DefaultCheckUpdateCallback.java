/*
 * Deprecated Callback that turns check-update and download stage codes into log lines. It first
 * logs the raw message, result and status at debug level, then logs a readable message at info
 * level. Download progress is ignored.
 */
package com.tencent.tmf.weboffline.api;

import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;

import app.offline.OfflineLog;

@Deprecated
public class DefaultCheckUpdateCallback implements Callback {
    @Override
    public void callback(String s, int result, int status) {
        OfflineLog.logDebug("DefaultCheckUpdateCallback", "[ak_debug_k]callback, param: " + s + ", code: " + result + ", state: " + status);

        String output = "";
        // status selects the stage: 1 start check, 2 check done, 3 download start, 4 download end.
        // Any other status returns before the info log.
        switch (status) {
            case 1: {
                output = "开始检查更新";
                break;
            }
            case 2: {
                // 检查更新完成
                if (result == 8) { // 无更新
                    output = "检查更新结果：无更新";
                } else if (result == 5) { // 不能频繁更新
                    output = "不要频繁更新！";
                } else if (result == 15) {
                    // Result 15 at stage 2 writes no info line at all.
                    return;
                } else {
                    output = "检查更新结果码：" + result;
                }
                break;
            }
            case 3: {
                output = "开始下载: " + s;
                break;
            }
            case 4: {
                // 下载回调
                if (result != 0) {
                    // Any nonzero result counts as a failure. For example, result 3 with message
                    // "a" logs the failure text followed by "3 a".
                    output = "下载失败, 错码码：" + result + " " + s;
                } else {
                    output = "下载成功: " + s;
                }
                break;
            }
            default: {
                return;
            }
        }

        OfflineLog.logInfo("DefaultCheckUpdateCallback", output);
    }

    @Override
    public void onDownloadProgress(ProgressEntity progress) {

    }
}
