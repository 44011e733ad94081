/*
 * Turns a JSON request description sent from a web page into an OkGo HTTP call, then reports the
 * outcome to the page through webView.loadJs under the stored callback name. The constructor
 * parses the JSON into public option fields. It also stores the request data either as form
 * parameters (httpParams) or as raw body text (requestJson). request() then picks a builder by
 * method, adds headers, cache mode and a freshly built client, and runs the call asynchronously.
 * Successes and non-failure errors are both turned into a JsCreateRequestBean by getResponseJson,
 * while failures go back as error JSON in the first argument slot.
 */
package com.tencent.core.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.OptionsRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.TraceRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateRequestBean;
import com.tencent.core.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsRequestHelper extends JsNetWorkHelper {

    public  String method;
    public  String dataType;
    public  String responseType;
    public String enableHttp2;
    public String enableQuic;
    public String enableCache;


    /**
     * Set only when "data" parses to a non-empty JSON object; each key becomes a form parameter
     * holding its value as a string, so a nested object arrives as its JSON text.
     */
    private HttpParams httpParams;
    /**
     * Raw text of "data", sent as the JSON body by post() and appended as a query string by
     * head(); set for a non-empty object or text that tokenizes to a string, and left null for
     * arrays and empty objects.
     */
    private String requestJson;

    /**
     * initJson runs before setUrl so that url already holds the parsed "url" option when it is
     * passed on.
     */
    public JsRequestHelper(final BaseWebView webView, Gson gson, String json) {
        super(webView, gson);
        initJson(json);
        setUrl(url);
    }

    @Override
    public void initJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            callback = jsonObject.optString("callback");
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj == null) {
                obj = new JSONObject();
            }
            url = obj.optString("url");
            if (TextUtils.isEmpty(url)) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(2, "url为空"), "null");
            }
            timeout = obj.optString("timeout");
            method = obj.optString("method");
            dataType = obj.optString("dataType");
            responseType = obj.optString("responseType");
            enableHttp2 = obj.optString("enableHttp2");
            enableQuic = obj.optString("enableQuic");
            enableCache = obj.optString("enableCache");

            header = obj.optJSONObject("header");
            String data = obj.optString("data");
            // The nested "data" text is tokenized again to learn its kind: "{\"a\":1}" gives a
            // JSONObject and so httpParams {a:"1"}, "[1,2]" gives a JSONArray that is only logged,
            // and bare text gives a String that is kept whole as the body.
            if (data != null && !TextUtils.isEmpty(data)) {
                Object dataObj = new JSONTokener(data).nextValue();
                if (dataObj != null && dataObj instanceof JSONObject) {
                    JSONObject dataJsonObject = (JSONObject) dataObj;
                    // An empty object leaves both httpParams and requestJson null, so the request
                    // goes out with no parameters or body.
                    if (dataJsonObject != null && dataJsonObject.length() == 0) {
                        return;
                    }
                    requestJson = data;
                    httpParams = new HttpParams();
                    Iterator<String> iterator = dataJsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = String.valueOf(iterator.next());
                        if (!TextUtils.isEmpty(key)) {
                            String value = dataJsonObject.optString(key);
                            httpParams.put(key, value, true);
                        }
                    }

                } else if (dataObj != null && dataObj instanceof JSONArray) {
                    JSONArray dataJsonObject = (JSONArray) dataObj;
                    LogUtils.d("该参数暂不支持");
                } else if (dataObj instanceof String) {
                    requestJson = data;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The call runs asynchronously, so the returned url says nothing about the outcome. It is read
     * after getRequest() has run, so it includes any query string that head() appended. The call
     * is tagged with the inherited md5 value.
     */
    public String request() {
        getRequest()
                .tag(md5)
                .headers(getHttpHeaders())
                .cacheMode(getCacheMode())
                .client(getOkHttpClient())
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // With no exception, the page gets "null" in both slots. Otherwise the
                        // inherited isFailure decides: a failure becomes error JSON built from the
                        // HTTP code and the exception message, and anything else is delivered like
                        // a success, with the response bean in the second slot.
                        if (response.getException() == null) {
                            webView.loadJs(callback, "null", "null");
                            return;
                        }
                        String error = response.getException().getMessage();
                        if (isFailure(response)) {
                            String jsonErrorResult = BaseApiManager.getErrorJson(response.code(), error);
                            webView.loadJs(callback, jsonErrorResult, "null");
                        } else {
                            webView.loadJs(callback, "null", getResponseJson(response));
                        }

                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        webView.loadJs(callback, "null", getResponseJson(response));
                    }
                });
        return url;

    }

    /**
     * The body falls back to getNetWorkBody when OkGo has no string body. Headers are flattened to
     * a name-to-value map, where Headers.get keeps only the last value of a repeated name, while
     * every Set-Cookie value is kept in cookies. The map is stored as a JSON string inside the
     * bean, so the page receives it encoded twice; profile is always "{}".
     */
    private String getResponseJson(Response<String> response) {
        JsCreateRequestBean bean = new JsCreateRequestBean();
        bean.data = response.body() == null ? getNetWorkBody(response) : response.body();
        bean.statusCode = response.code();
        Headers headers = response.headers();
        HashMap<String, String> headerMaps = new HashMap<>();
        if (headers != null && headers.names() != null) {
            for (String name : headers.names()) {
                String value = headers.get(name);
                headerMaps.put(name, value);
            }
            bean.cookies = headers.values("Set-Cookie");
        }
        bean.header = gson.toJson(headerMaps);
        bean.profile = "{}";
        return gson.toJson(bean);
    }

    private Request getRequest() {
        // Matching is case-sensitive, so "get", an empty method or any unlisted name falls through
        // to GET.
        switch (method) {
            case "DELETE":
                return delete();
            case "GET":
                return get();
            case "HEAD":
                return head();
            case "OPTIONS":
                return options();
            case "POST":
                return post();
            case "PUT":
                return put();
            case "TRACE":
                return trace();
            default:
                return get();
        }
    }

    private DeleteRequest<String> delete() {
        if (httpParams != null) {
            return OkGo.<String>delete(url).params(httpParams);
        }
        return OkGo.<String>delete(url);
    }

    private GetRequest<String> get() {
        if (httpParams != null) {
            return OkGo.<String>get(url).params(httpParams);
        }
        return OkGo.<String>get(url);
    }

    private HeadRequest<String> head() {
        // HEAD carries the raw data as a query string: url "u" with requestJson "{\"a\":1}"
        // becomes "u?{\"a\":1}". This rewrites the url field itself, and request() then returns
        // the rewritten value.
        if (!TextUtils.isEmpty(requestJson)) {
            url = url + "?" + requestJson;
        }
        if (httpParams != null) {
            return OkGo.<String>head(url).params(httpParams);
        }
        return OkGo.<String>head(url);
    }

    private OptionsRequest<String> options() {
        if (httpParams != null) {
            return OkGo.<String>options(url).params(httpParams);
        }

        return OkGo.<String>options(url);
    }

    private PostRequest<String> post() {

        // POST always sends a JSON body and never uses httpParams: the raw data text when there is
        // any, otherwise "{}".
        if (!TextUtils.isEmpty(requestJson)) {
            return OkGo.<String>post(url).upJson(requestJson);
        }
        return OkGo.<String>post(url).upJson("{}");
    }

    private PutRequest<String> put() {
        if (httpParams != null) {
            return OkGo.<String>put(url).params(httpParams);
        }
        return OkGo.<String>put(url);
    }

    private TraceRequest<String> trace() {
        if (httpParams != null) {
            return OkGo.<String>trace(url).params(httpParams);
        }
        return OkGo.<String>trace(url);
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" or an absent option gives DEFAULT, while any
     * other non-empty text, such as "false" or "no", gives NO_CACHE.
     */
    public CacheMode getCacheMode() {
        if (!TextUtils.isEmpty(enableCache)) {
            boolean enCache = Boolean.parseBoolean(enableCache);
            if (enCache) {
                return CacheMode.DEFAULT;
            } else {
                return CacheMode.NO_CACHE;
            }
        } else {
            return CacheMode.DEFAULT;
        }
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(ApplicationUtils.getContext())));
        if (!TextUtils.isEmpty(timeout)) {
            builder.callTimeout(Integer.parseInt(timeout), TimeUnit.MILLISECONDS);
        }
        if(!TextUtils.isEmpty(enableHttp2)) {
            boolean enableHttp2Bool = Boolean.parseBoolean(enableHttp2);
            List<Protocol> protocols =  new ArrayList<>();
            protocols.add(Protocol.HTTP_1_1);
            if(enableHttp2Bool){
                protocols.add(Protocol.HTTP_2);
            }
            builder.protocols(protocols);
        }
        builder.addNetworkInterceptor(new HeaderInterceptor());
        okHttpClient = builder.build();
        // A second build installs a separate client with the same settings as OkGo's global
        // client; the request itself uses the instance returned here through client().
        OkGo.getInstance().setOkHttpClient(builder.build());
        return okHttpClient;
    }
}
