/*
 * Listener for an update cycle: update reports a result code with the matching entries, while
 * downloadProgress and downloadFinish report download progress and completion.
 */
package com.tencent.tmf.weboffline.api.callback;

import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;

import java.util.List;

public interface IOfflineUpdateCallback {

    void update(int resultCode, List<UpdateEntity> updateEntities);

    void downloadProgress(ProgressEntity downloadInfo);
    
    void downloadFinish(DownloadInfo downloadInfo);

}
