/*
 * Maps a URL to a file inside a business package's local directory and wraps that file as a web
 * resource response. getOfflineResponse resolves the package directory from OfflinePkgStore and
 * appends the store's key for the URL. It then picks a MIME type from the file suffix and opens
 * the file. getOfflineResponseForBids tries each bid in a set and returns the first hit. Every
 * failure yields null rather than an exception.
 */
package app.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.weboffline.api.entitiy.TMFWebResourceResponse;

import offline.OfflinePkgStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 加载离线资源
 */
public class OfflineResourceLoader {

    public static String TAG = "TMFOffline";

    public static HashMap<String, Integer> bidVersions = new HashMap<>();
    public static HashMap<String, Integer> urlVersions = new HashMap<>();


    public static TMFWebResourceResponse getOfflineResponse(Context context, String businessId, String url) {
        // Only URLs starting with http qualify, which includes https.
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            OfflineLog.logWarn(TAG, "getResponse(), illegal argument, businessId: " + businessId + " url: " + url);
            return null;
        }

        // An empty directory path or URL key ends the lookup with null.
        String offlinePath = OfflinePkgStore.getInstance().getBizPath(context, businessId);

        if (TextUtils.isEmpty(offlinePath)) {
            return null;
        }

        String localName = OfflinePkgStore.getInstance().getUrlKey(url);
        if (TextUtils.isEmpty(localName)) {
            return null;
        }

        // The file name is the store's key for the URL, not the URL path: directory D and key K
        // give D/K.
        String filePath = offlinePath + "/" + localName;
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            return null;
        }

        String mimeType;

        // Suffixes are tested in order and the first match wins. Names ending in .woff2 do not end
        // in .woff, so both font types stay distinct. Any unmatched suffix, including names with
        // no suffix, is served as text/html.
        if (localName.endsWith(".css")) {
            mimeType = "text/css";
        } else if (localName.endsWith(".js")) {
            mimeType = "application/x-javascript";
        } else if (localName.endsWith(".jpg") || localName.endsWith(".gif") || localName.endsWith(".png")
                || localName.endsWith(".jpeg") || localName.endsWith(".bmp")) {
            mimeType = "image/*";
        } else if (localName.endsWith(".svg")) {
            mimeType = "image/svg+xml";
        } else if (localName.endsWith(".eot")) {
            mimeType = "application/vnd.ms-fontobject";
        }  else if (localName.endsWith(".ttf")) {
            mimeType = "application/x-font-ttf";
        } else if (localName.endsWith(".woff")) {
            mimeType = "application/font-woff";
        } else if (localName.endsWith(".woff2")) {
            mimeType = "application/font-woff2";
        } else if (localName.endsWith(".pdf")) {
            mimeType = "application/pdf";
        } else if (localName.endsWith(".doc") || localName.endsWith(".docx")) {
            mimeType = "application/msword";
        } else if (localName.endsWith(".ppt")) {
            mimeType = "application/vnd.ms-powerpoint";
        } else if (localName.endsWith(".xlsx") || localName.endsWith(".xla") || localName.endsWith(".xlc") || localName.endsWith(".xlm") || localName.endsWith(".xls") || localName.endsWith(".xlt") || localName.endsWith(".xlw")) {
            mimeType = "application/vnd.ms-excel";
        } else {
            //其他后缀统一按html处理
            mimeType = "text/html";
        }

        FileInputStream fis;
        try {
            // Opening can still fail after the exists check, for example when the path is a
            // directory, and that case also returns null.
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            OfflineLog.logWarn(TAG, "getResponse get local file fail:" + localName);
            return null;
        }
        // The stream is handed to the response without being closed here. utf-8 is declared for
        // every type, binary ones included.
        WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "utf-8", fis);
        return new TMFWebResourceResponse(webResourceResponse, filePath);
    }

    @SuppressLint("NewApi")
    public static TMFWebResourceResponse getOfflineResponseForBids(Context context, String url, HashSet<String> offlineBids) {
        // The caller holds the lock on offlineBids during this call, so the set does not change
        // while it is iterated.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }

        if (offlineBids == null) {
            return null;
        }

        OfflineLog.logDebug(TAG, "[ak_debug_p] shouldInterceptRequestExt(), bids: " + offlineBids.toString());

        TMFWebResourceResponse response = null;
        // HashSet iteration order decides which bid wins when several packages hold a file under
        // the same key.
        for (String bid : offlineBids) {
            if (null != (response = getOfflineResponse(context, bid, url))) {
                OfflineLog.logDebug(TAG, "[ak_debug_p] shouldInterceptRequestExt(),  有离线资源，bid: " + bid + " url: " + url);
                break;
            }
        }

        return response;
    }
}
