/*
 * Checks the given bids for updates, counts the updates the check reports, and counts each
 * finished download down. When that count reaches zero, or when there is nothing to check or
 * update, finish hands the same bids to UrlTransformer, whose callback passes its url on to the
 * listener.
 */
package app.offline;

import android.content.Context;

import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.callback.IOfflineUpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import java.util.List;

/**
 * Brings the packages of a url up to date (check, then download what the check found), then
 * hands the url to load (the url itself, or its fallback when the main package is unusable).
 */
public class ResourceDownloader {

    public interface ResourceDownloadListener {
        void onFinish(String url);
    }

    private final Context context;
    private final String url;
    private final ResourceDownloadListener listener;

    public ResourceDownloader(Context context, String url, ResourceDownloadListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public void download(final List<String> bids) {
        // With no config or no shark channel nothing is checked, so the url is resolved only from
        // the packages already on the device.
        if (OfflineManager.sConfig == null || OfflineManager.sConfig.shark == null) {
            finish(bids);
            return;
        }
        new OfflineManagerImpl(context, OfflineManager.sConfig).checkLatestUpdateByBids(bids, new UpdateSetting(), new IOfflineUpdateCallback() {
            int pending;

            @Override
            public void update(int code, List<UpdateEntity> updates) {
                // Any code other than CHECK_CODE_SUCC_CAN_UPDATE, or a null list, counts as zero
                // updates. For example, three updates need three downloadFinish calls before
                // finish runs.
                pending = code == OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE && updates != null ? updates.size() : 0;
                if (pending == 0) {
                    finish(bids);
                }
            }

            @Override
            public void downloadProgress(ProgressEntity progress) {
            }

            @Override
            public void downloadFinish(DownloadInfo info) {
                if (--pending == 0) {
                    finish(bids);
                }
            }
        });
    }

    private void finish(List<String> bids) {
        new UrlTransformer(context, url, new UrlTransformer.UrlCallback() {
            @Override
            public void onUrlReady(String transUrl) {
                listener.onFinish(transUrl);
            }
        }).transUrl2(bids);
    }
}
