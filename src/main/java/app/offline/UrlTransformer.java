/*
 * Redirects a page URL to a fallback server when the main offline package is unavailable,
 * stripping bid query parameters from the path. The constructor captures the context, source URL
 * and callback. transUrl2 then checks the first bid in the list. If that bid is unavailable and
 * fallback is enabled, it prefixes the bid's stored fallback base to cleanUrl's output. The
 * callback receives that URL, or srcUrl unchanged when no fallback applies.
 */
package app.offline;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.weboffline.api.OfflineManager;

import offline.OfflinePkgStore;

import java.util.List;

public class UrlTransformer {
    public Context context;
    public String srcUrl;
    public OfflinePkgStore offlineStore;
    public String logTag = "TMFOffline";

    public UrlTransformer(Context context, String srcUrl, UrlCallback callback) {
        this.context = context;
        this.srcUrl = srcUrl;
        this.callback = callback;
        offlineStore = OfflinePkgStore.getInstance();
    }

    /**
     * 清理查询参数中的 _bid 与 _bids 后，组合返回一个url
     */
    public String cleanUrl(String srcUrl) {
        // Null or empty input yields an empty string, which transUrl2 treats as having no path and
        // keeps srcUrl.
        if (TextUtils.isEmpty(srcUrl)) return "";

        UriUtils.UriInfo info = UriUtils.parseUri(srcUrl);
        String query = info.query;
        // A URL with no query keeps its other parts as parsed.
        if (query != null) {
            info.query = filterBidParams(query);
        }
        return info.toString();
    }

    /**
     * Splits on & and keeps entries in order. Any entry starting with _bid is dropped, and an
     * _bids entry is rebuilt from only the values after its first +. Example:
     * a=1&_bid=x&_bids=p+q+r&b=2 becomes a=1&_bids=q+r&b=2. An _bids entry without a + contributes
     * only its separator.
     */
    public final String filterBidParams(String query) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] entrys = query.split("&");

        for (int i = 0; i < entrys.length; i++) {
            String entry = entrys[i];

            if (entry.startsWith("_bids")) {
                String[] params = entry.split("\\+");
                if (params.length >= 2) {
                    stringBuilder.append("_bids").append("=");

                    for (int j = 0; j < params.length; j++) {
                        if(j != 0) {
                            stringBuilder.append(params[j]);
                            if(j != params.length - 1) {
                                stringBuilder.append("+");
                            }
                        }
                    }
                }
                if(i != entrys.length - 1) {
                    stringBuilder.append("&");
                }
                continue;
            }

            if (entry.startsWith("_bid")) {
                continue;
            }
            stringBuilder.append(entry);
            if(i != entrys.length - 1) {
                stringBuilder.append("&");
            }
        }

        return stringBuilder.toString();
    }

    public void transUrl2(List<String> businessIds) {
        // A null callback or an empty list returns without calling back, so the caller is not
        // notified in those cases.
        if(callback == null) {
            OfflineLog.logInfo(logTag, "[ak_debug_fallback] transUrl(), callback null");
            return;
        }

        if(businessIds == null || businessIds.size() == 0) {
            OfflineLog.logInfo(logTag, "[ak_debug_fallback] transUrl(), businessIds null");
            return;
        }

        String mainBid = businessIds.get(0);
        boolean mainAvailiable = PackageChecker.getInstance().isBidAvailable(context, mainBid);

        String transedUrl = srcUrl;
        String fallbackBaseUrl = "";
        // Fallback applies only when the main bid is unavailable, the config enables it and a
        // non-empty base is stored for that bid; otherwise transedUrl stays srcUrl.
        if (!mainAvailiable && OfflineManager.sConfig.fallbackEnable) {
            fallbackBaseUrl = OfflineStateStore.getInstance().getFallbackBaseUrl(mainBid);
            if (!TextUtils.isEmpty(fallbackBaseUrl)) {
                String pathClean = cleanUrl(srcUrl);

                OfflineLog.logInfo(logTag, "[ak_debug_fallback] transUrl(), mainPath: " + pathClean);

                if (!TextUtils.isEmpty(pathClean)) {
                    // 组装新的url路径
                    if (fallbackBaseUrl.endsWith("/")) {
                        transedUrl = fallbackBaseUrl + pathClean;
                    } else {
                        transedUrl = fallbackBaseUrl + "/" + pathClean;
                    }
                }
            }
        }
        OfflineLog.logInfo(logTag, "[ak_debug_fallback] transUrl(), fallbackBaseUrl: " + fallbackBaseUrl + "\n"
                + "fallbackEnable: " + OfflineManager.sConfig.fallbackEnable + "\n"
                + "mainBid: " + mainBid + "\n"
                + "mainBizAvailiable: " + mainAvailiable + "\n"
                + "srcUrl: " + srcUrl + "\n"
                + "transedUrl: " + transedUrl);
        callback.onUrlReady(transedUrl);
    }

    public interface UrlCallback {
        public void onUrlReady(String url);
    }

    /**
     * Set by the constructor and may be null, which transUrl2 checks before doing anything.
     */
    public UrlCallback callback;
}
