/*
 * Holds the state for one network request made from a web view script: URL, timeout, header JSON,
 * callback names and a random request id. Subclasses fill these fields from a JSON description in
 * initJson. getOkHttpClient builds a client whose network interceptor sends each response's
 * headers, as JSON, to the header callback in the web view. getHttpHeaders turns the header JSON
 * into request headers. abort cancels calls tagged with the request id on the last client built,
 * so it only acts after getOkHttpClient has run.
 */
package com.tencent.core.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public abstract class JsNetWorkHelper {
    public String headerCallback;

    public String progressCallback;
    public BaseWebView webView;
    public String md5;

    public String url;
    public String timeout;
    public JSONObject header;
    public Gson gson;
    public String callback;
    public OkHttpClient okHttpClient;

    public JsNetWorkHelper(BaseWebView webView, Gson gson) {
        this.webView = webView;
        this.gson = gson;
    }

    public void onHeadersReceived(String callback) {
        this.headerCallback = callback;
    }


    public void offHeadersReceived() {
        headerCallback = null;
    }


    public abstract void initJson(String json);


    /**
     * Each call builds a new client and stores it in okHttpClient, which abort depends on. The
     * timeout is read as milliseconds, so "5000" limits the whole call to five seconds. With an
     * empty or null timeout, no call timeout is set.
     */
    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!TextUtils.isEmpty(timeout)) {
            builder.callTimeout(StringUtils.getInteger(timeout), TimeUnit.MILLISECONDS);
        }
        // As a network interceptor it runs on each network exchange, so redirects can report
        // headers more than once.
        builder.addNetworkInterceptor(new HeaderInterceptor());
        okHttpClient = builder.build();
        return okHttpClient;
    }

    public HttpHeaders getHttpHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // Keys that are empty strings are skipped. optString turns nested values into their string
        // form.
        if (header != null && header.length() > 0) {
            JSONObject json = header;
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!TextUtils.isEmpty(key)) {
                    headers.put(key, json.optString(key));
                }
            }
        }
        return headers;
    }

    public void setUrl(String url) {
        this.url = url;
        // A fresh id for each URL lets abort cancel only this request's tag.
        md5 = StringUtils.getId();//随机生成请求的md5
    }

    public String getMd5() {
        return md5;
    }

    public class HeaderInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // The request proceeds first, so the reported headers come from the server's actual
            // response.
            okhttp3.Response response = chain.proceed(chain.request());
            // Map 转 JSON 字符串
            Headers headers = response.headers();
            if (headers != null) {
                Map<String, String> headerMap = new HashMap<>();
                if (headers.names() != null) {
                    for (String name : headers.names()) {
                        // Headers.get returns the last value for a name, so repeated headers such
                        // as Set-Cookie collapse to one entry.
                        headerMap.put(name, headers.get(name));
                    }
                }
                JSONObject jsonObject = new JSONObject(headerMap);
                String jsonHeaders = jsonObject.toString();
                // The callback gets "null" as its first argument and the header JSON as its
                // second.
                webView.loadJs(headerCallback, "null", jsonHeaders);
            }

            return response;
        }
    }

    public String getUrl() {
        return url;
    }

    public void onProgressUpdate(String callback) {
        this.progressCallback = callback;
    }

    public void offProgressUpdate() {
        progressCallback = null;
    }

    /**
     * Only a code of -1 counts as failure. HTTP error codes such as 404 are not treated as
     * failures here.
     */
    public boolean isFailure(Response response) {
        return response.code() == -1;
    }

    public String getNetWorkBody(Response response) {
        String body = "";
        try {
            // If any exception occurs, including a missing raw response, the method returns the
            // empty string.
            body = response.getRawResponse().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("响应的异常日志：" + e.getMessage());
        }
        return body;
    }

    public void abort(String md5) {
        // Only the client from the latest getOkHttpClient call is searched. If no client has been
        // built, nothing happens.
        if (okHttpClient != null) {
            OkGo.cancelTag(okHttpClient, md5);
        }
    }


}
