/*
 * Locates the WeDa H5 page to show and loads its mp.config.json into a JsConfigParse, reporting
 * each outcome as a WeDaLiveData on a MutableLiveData that callers observe. init(address) splits
 * the work. An http address is normalized into url and loaded remotely through initUrlWeDa and
 * initUrlConfig. Any other address, or an empty one, goes through initLocalWeDa, which picks the
 * TMF cache copy or the bundled asset and reads the config on the disk IO executor. Results are
 * posted with postValue, and a remote load can post a success from the cached JSON followed by an
 * error from the request. The page to open is then read from getIndex.
 */
package com.tencent.core.weda;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.IOUtils;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.proxy.other.TmfService;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.core.jsapi.JsConfigParse;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;

public class WeDaConfig extends ViewModel {

    public static final String ASSETS_PATH = "file:///android_asset/";
    public static final String APP_CONFIG = "mp.config.json";
    public static final String H5_CONFIG = "config.json";
    /**
     * Evaluated once, when this class is first loaded, from the WeDa singleton's setting, so
     * loading it before WeDa.init keeps the default bid main.
     */
    public static final String TMF_H5_BID = WeDa.getInstance().getSetting().getTmfBid();
    /**
     * Resolves to preview/back-service/index.html. INDEX_CHARACTERISTIC is a compile-time
     * constant, so using it above its declaration still gives the full text.
     */
    public static final String RELATIVE_INDEX = "preview/" + WeDaConfig.INDEX_CHARACTERISTIC;
    public static final String INDEX_CHARACTERISTIC = "back-service/index.html";

    private Context context;
    /**
     * url is set only by init for http addresses and decides isLocal. It is never cleared, so
     * after one http address every later init call goes the remote way.
     */
    private String url, localPath;
    private String weDaLocalPath, weDaUrl;
    private String defaultIndex;
    private String json;

    // 配置加载结果
    private final MutableLiveData<WeDaLiveData> liveData;
    // 配置json文件
    private final JsConfigParse configParse;

    public WeDaConfig(Context context) {
        this.context = context;
        this.defaultIndex = WeDa.getWorkPath(TMF_H5_BID);
        liveData = new MutableLiveData<>();
        configParse = new JsConfigParse();
    }

    /**
     * Returns the TMF cache directory for the bid plus /preview/back-service/index.html. When the
     * TMF route yields no service, it returns just /preview/back-service/index.html.
     */
    private String getCachePath() {
        TmfService service = (TmfService) ARouter.getInstance().build("/tmf/TmfServiceImpl").navigation();
        String cachePath = service != null ? service.getCachePath(context, TMF_H5_BID) : "";
        return cachePath + "/" + RELATIVE_INDEX;
    }

    /**
     * SharedPreUtils key for the last stored remote config body, which initUrlConfig renders first
     * on the next load.
     */
    private static final String CONFIG_JSON = "json_tag";

    private String getConfigJson(String address) {
        String[] split = address.split(INDEX_CHARACTERISTIC);
        if (split.length < 0) {
            liveData.postValue(getResponse(false, "url not illegal"));
            return "";
        }
        if (isLocal()) {
            return split[0].replace(ASSETS_PATH, "").replace("file://", "") + APP_CONFIG;
        }
        String timestamp = "?timestamp=" + Calendar.getInstance().getTimeInMillis();
        return split[0] + APP_CONFIG + timestamp;
    }

    private void initUrlConfig(String address) {

        // 先用缓存的配置渲染
        String json = SharedPreUtils.getStringValue(CONFIG_JSON);
        if (!TextUtils.isEmpty(json)) {
            this.json = json;
            try {
                configParse.parseJson(json);
                liveData.postValue(getResponse(true, ""));
            } catch (JSONException e) {
                liveData.postValue(getResponse(false, e.getMessage()));
            }
        }

        OkGo.<String>get(address).execute(new StringCallback() {
            @Override
            public void onError(Response<String> error) {
                super.onError(error);
                liveData.postValue(getResponse(false, "url初始化错误：" + error.message()));
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    try {
                        // Tests the cached text read above, not the field. When a cached copy
                        // existed, the fresh body is stored without parsing and only takes effect
                        // on the next load. A body that fails to parse is not stored, because the
                        // exception skips the put.
                        if (TextUtils.isEmpty(json)) {
                            configParse.parseJson(body);
                            liveData.postValue(getResponse(true, ""));
                        }
                        SharedPreUtils.put(CONFIG_JSON, body);
                    } catch (JSONException e) {
                        liveData.postValue(getResponse(false, e.getMessage()));
                    }
                } else {
                    liveData.postValue(getResponse(false, "url初始化错误：" + response.message()));
                }
            }
        });

    }

    private boolean isLoadCache(String cachePath) {
        // Cache is used only when log debug mode is off and the cached index file exists, so debug
        // runs always read the bundled assets.
        return !LogUtils.isIsDebug() && FileUtils.fileIsExists(cachePath);
    }

    public JsConfigParse getConfigParse() {
        return configParse;
    }

    public String getIndex() {
        return isLocal() ? weDaLocalPath : weDaUrl;
    }

    public MutableLiveData<WeDaLiveData> getLiveData() {
        return liveData;
    }

    public WeDaLiveData getResponse(boolean isSuccess, String err) {
        return new WeDaLiveData(isSuccess, err);
    }

    public String getUrl() {
        return url;
    }

    public void init() {
        initLocalWeDa(context, "");
    }

    public void initLocalWeDa(Context context, String localUrl) {
        this.context = context;
        if (TextUtils.isEmpty(localUrl)) localUrl = defaultIndex;
        String cachePath = getCachePath();

        if (!isLoadCache(cachePath)) {
            this.weDaLocalPath = localUrl;
        } else {
            this.weDaLocalPath = "file://" + cachePath;
        }

        // Computed on the calling thread from weDaLocalPath. The task below re-checks isLoadCache
        // to choose between AssetManager and a plain file stream.
        String configJson = getConfigJson(weDaLocalPath);
        LogUtils.d(configJson);

        AppExecutors
                .getInstance()
                .diskIO()
                .execute(() -> {
                    try {
                        if (!isLoadCache(cachePath)) {
                            LogUtils.d("app加载assets信息");
                            InputStream open = context.getAssets().open(configJson);
                            if (open != null) json = IOUtils.toString(open);
                        } else {
                            LogUtils.d("app加载缓存信息");
                            InputStream stream = new FileInputStream(configJson);
                            json = IOUtils.toString(stream);
                        }
                        // An empty config posts nothing, so observers get no result in that case.
                        if (!TextUtils.isEmpty(json)) {
                            configParse.parseJson(json);
                            liveData.postValue(getResponse(true, ""));
                        }
                    } catch (IOException e) {
                        liveData.postValue(getResponse(false, e.getMessage()));
                    } catch (JSONException e) {
                        liveData.postValue(getResponse(false, e.getMessage()));
                    }
                });
    }

    public void initUrlWeDa(String url) {
        // Checks run in this order, and each posts one failure and returns: empty, not starting
        // with http, then missing back-service/index.html.
        if (TextUtils.isEmpty(url)) {
            liveData.postValue(getResponse(false, "url is null"));
            return;
        }
        if (!url.startsWith("http")) {
            liveData.postValue(getResponse(false, "url need http or https"));
            return;
        }
        if (!url.contains(INDEX_CHARACTERISTIC)) {
            liveData.postValue(getResponse(false, "url must be weDa url"));
            return;
        }
        this.weDaUrl = url;
        String address = getConfigJson(url);
        initUrlConfig(address);
    }

    public boolean isLocal() {
        return TextUtils.isEmpty(url);
    }

    public void init(String address) {
        // A null address throws after logging. An empty one is treated as local and loads the
        // default index.
        if (address == null) {
            LogUtils.e("address is null");
            throw new NullPointerException("address is null");
        }

        // An address ending in "back-service" or "back-service/" gets "/index.html" added; the
        // "//" left by the second form is collapsed below, leaving the scheme's "://" as it is.
        if (address.startsWith("http")) {
            if (address.endsWith(INDEX_CHARACTERISTIC.replace("/index.html", ""))
                    || address.endsWith(INDEX_CHARACTERISTIC.replace("index.html", ""))) {
                address += "/" + INDEX_CHARACTERISTIC.replace("back-service/", "");
            }
            address = address.replaceAll("(?<!:)//", "/");
            this.url = address;
        } else {
            this.localPath = address;
        }
        if (isLocal()) {
            initLocalWeDa(context, localPath);
        } else {
            initUrlWeDa(url);
        }
    }
}
