/*
 * Update callback that only logs. update logs a short "no update" line when the code equals
 * CHECK_CODE_SUCC_NO_UPDATE, and logs the code with its entries otherwise. Download progress is
 * dropped and download completion is logged with its details.
 */
package com.tencent.tmf.weboffline.api.callback;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;

import java.util.List;

/**
 * 默认的回调
 */
public class DefaultUpdateCallback implements IOfflineUpdateCallback {

    private Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "DefaultUpdateCallback");

    @Override
    public void update(int code, List<UpdateEntity> updateEntities) {
        if (code == OfflineManager.CHECK_CODE_SUCC_NO_UPDATE) {
            logger.info("update, 无更新");
        } else {
            // A null entry list is logged as null instead of calling toString on it.
            logger.info("update code={} updateInfos={}", code, updateEntities == null ? null : updateEntities.toString());
        }
    }

    /**
     * Left empty, so progress events produce no log output.
     */
    @Override
    public void downloadProgress(ProgressEntity downloadInfo) {

    }

    @Override
    public void downloadFinish(DownloadInfo downloadInfo) {
        logger.info("downloadFinish downloadInfo={}", downloadInfo.toString());
    }
}
