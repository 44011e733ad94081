/*
 * Builds a check-update query URL and fetches it over HTTP, handing the response text to a
 * SimpleCallback. The URL carries the locally stored version of each requested biz, app and device
 * details, and the locally stored offline versions. getUpdateInfo posts a dispatcher task that
 * builds the URL and then calls getUpdateInfoFromServer, which posts a second task for the fetch.
 * The mask set through setMask is read only when a URL is built, so changing it affects later
 * queries and not ones already built.
 */
package com.tencent.tmf.weboffline.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.tmf.config.TmfConfig;
import offline.HttpFetcher;
import offline.OfflinePkgStore;
import app.offline.OfflineLog;
import app.offline.TaskDispatcher;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

@Deprecated
public class DefaultUpdateInfoGetter extends IUpdateInfoGetter {

    /**
     * Sent as the mask query parameter. It stays 0 until setMask is called.
     */
    private int mask = 0;
    private Context context;

    public DefaultUpdateInfoGetter(Context context) {
        this.context = context;
    }

    /**
     * Returns the complete query URL. A null or empty list sends get_all=1 in place of per-biz
     * versions.
     */
    public String getQueryUrlWithParams(List<String> biDs) {
        /**
         * key = biz, value = oldVer
         */
        HashMap<String, String> bizVers = new HashMap<>(1);

        // 查询bizs版本信息
        if (biDs != null && biDs.size() > 0) {
            for (String biz : biDs) {
                JSONObject offlineInfo = OfflinePkgStore.getInstance().getBizConfig(context, biz);
                // A biz with no stored config, or a config without a version field, is sent as
                // version 0.
                int ver = offlineInfo != null ? offlineInfo.optInt("version", 0) : 0;
                // Map keys merge duplicate biz names. The URL later follows the map's iteration
                // order, not the list's order.
                bizVers.put(biz, ver + "");
            }
        }

        String appVer = "";
        // If the package info can't be read, the exception is printed and appVer stays empty, so
        // qver and appver go out blank.
        try {
            appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String brand = "";
        // Brand, model and OS release are URL-encoded; an encoding failure leaves that field empty
        // instead of aborting the URL.
        try {
            brand = URLEncoder.encode(Build.BRAND, "UTF-8");
        } catch (Exception e) {
        }

        String devName = "";
        try {
            devName = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception e) {
        }

        String osVersion = "";
        try {
            osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
        }

        StringBuilder urlBuilder = new StringBuilder(TmfConfig.offlineServerUrl + "/offline_check");
        // appVer is appended unencoded, twice. t is the current time in milliseconds, and sdkver
        // is a fixed string.
        urlBuilder.append('?')
                .append("qver=")
                .append(appVer)
                .append("&appver=")
                .append(appVer)
                .append("&product_id=")
                .append(OfflineManager.sConfig.productId)
                .append("&pf=")
                .append(3)
                .append("&osver=")
                .append(Build.VERSION.SDK_INT)
                .append("&osrelease=")
                .append(osVersion)
                .append("&osbrand=")
                .append(brand)
                .append("&osmodel=")
                .append(devName)
                .append("&source=")
                .append("0")
                .append("&bsdiff=")
                .append("1")
                .append("&delta=")
                .append("1")
                .append("&uin=")
                .append("0")
                .append("&t=")
                .append(System.currentTimeMillis())
                .append("&appname=")
                .append(context.getPackageName())
                .append("&sdkver=")
                .append("6.0.0")
                .append("&mask=")
                .append(mask);


        if (bizVers.size() > 0) {
            Iterator<String> itr = bizVers.keySet().iterator();
            String value;
            StringBuffer sbr = new StringBuffer();
            while (itr.hasNext()) {
                String key = itr.next();
                value = bizVers.get(key);
                sbr.append(key);
                String tmp = "_";
                sbr.append(tmp);
                sbr.append(value);
                tmp = "|";
                sbr.append(tmp);
            }
            // Each entry adds "biz_version|". For example, {a:3, b:0} gives "a_3|b_0|"; the
            // trailing bar is removed before the string is encoded into biz_hver.
            int lastLen = sbr.length();
            if (lastLen > 1) {
                sbr.deleteCharAt(lastLen - 1);
                urlBuilder.append("&biz_hver=");
                // The one-argument URLEncoder.encode uses the platform default charset.
                urlBuilder.append(URLEncoder.encode(sbr.toString()));
            }
        } else {
            urlBuilder.append("&get_all=1");
        }

        // local_offlines is added only when the store returns a non-empty string.
        String localOfflineVersions = OfflinePkgStore.getInstance().getLocalOfflineVersions(context);
        if (!TextUtils.isEmpty(localOfflineVersions)) {
            urlBuilder.append("&local_offlines=");
            urlBuilder.append(URLEncoder.encode(localOfflineVersions));
        }

        String result = urlBuilder.toString();
        // Only the part after '?' is logged; that part is empty only if nothing follows the '?'.
        int start = result.indexOf("?");
        if (start > 0 && start < result.length() - 1) {
            OfflineLog.logInfo("DefaultUpdateInfoGetter", "[ak_debug_c] 检查更新，查询参数: " + result.substring(start + 1));
        }

        return result;
    }

    @Override
    public void getUpdateInfo(final List<String> biDs, final SimpleCallback<String> callback) {
        // URL building reads package info and the offline store, so it runs on a dispatcher task
        // rather than on the caller's thread.
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = getQueryUrlWithParams(biDs);
                getUpdateInfoFromServer(context, url, callback);
            }
        });
    }

    /**
     * Posts the fetch to the dispatcher. The callback receives the response body decoded with the
     * platform default charset, or a small JSON-like error text when the fetch fails or returns no
     * data.
     */
    public void getUpdateInfoFromServer(final Context context, final String requestUrl, final SimpleCallback<String> callback) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] ret = null;
                String result = null;
                AtomicReference<byte[]> resultData = new AtomicReference<>();
                int retCode = new HttpFetcher(context).fetch(requestUrl, resultData);
                if (retCode == 0 && resultData.get() != null) {
                    ret = resultData.get();
                    result = new String(ret);
                } else {
                    // 查询失败或无数据时返回: {'r': errorcode}
                    String key = "r";
                    // For example, fetch code -2 gives {'r': -2}, and code 0 with no data gives
                    // {'r': 0}.
                    result = String.format("{'%s': %d}", key, retCode);
                }

                // With a null callback the request is still sent, but its result is dropped.
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    @Override
    public void setMask(int mask) {
        this.mask = mask;
    }

}
