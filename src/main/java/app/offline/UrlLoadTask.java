/*
 * Runnable queued by loadUrlAsync that parses bids from a URL and downloads their resources
 * through ResourceDownloader. A URL without bids gets its callback at once with the unchanged URL.
 * Otherwise the callback waits for UrlLoadListener. When the config enables checking on load, an
 * update check by URL follows with a default callback.
 */
package app.offline;

import com.tencent.tmf.weboffline.api.SimpleCallback;
import com.tencent.tmf.weboffline.api.callback.DefaultUpdateCallback;

import java.util.List;

/**
 * 加载h5页面任务
 *
 */
public class UrlLoadTask implements Runnable {

    public final OfflineManagerImpl manager;

    public final String url;
    public final SimpleCallback callback;

    public UrlLoadTask(OfflineManagerImpl manager, String url, SimpleCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 解析bid
        List<String> bids = BidParser.parseBids(url);

        // url中未包含bid，直接回调
        if (bids.isEmpty()) {
            // Nothing is downloaded or checked for a URL without bids.
            MainThreadPoster.getInstance().post(new UrlCallbackRunnable(this));
            return;
        }

        // 下载url中bid对应的资源
        ResourceDownloader resourceDownloader = new ResourceDownloader(OfflineManagerImpl.getContext(manager), url, new UrlLoadListener(this));
        // The download is started before the update check is triggered; the check runs regardless
        // of how the download turns out.
        resourceDownloader.download(bids);

        // The config is read through the static accessor and tested for null before
        // isCheckUpdateOnLoadUrl is called; a null setting is passed, so checkUpdateInternal uses
        // a default.
        if (OfflineManagerImpl.getConfig(manager) != null && OfflineManagerImpl.getConfig(manager).isCheckUpdateOnLoadUrl()) {
            manager.checkUpdateByUrl(url, null, new DefaultUpdateCallback());
        }
    }
}
