// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One HTTP request. GET, HEAD and TRACE send their params in the query; the other methods send
 * a JSON body, a multipart body when files are added, or else a form body.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    private final String method;
    private final String url;
    private Object tag;
    private HttpParams params = new HttpParams();
    private HttpHeaders headers = new HttpHeaders();
    private OkHttpClient client;
    protected String json;
    protected final Map<String, File> files = new LinkedHashMap<>();

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    // Replaces the whole parameter set, where OkGo merges the given params into those the request
    // already holds, its common params included. headers(...) below likewise replaces rather than
    // merges.
    public R params(HttpParams params) {
        this.params = params;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers = headers;
        return (R) this;
    }

    /** Accepted and unused: no response cache is kept. */
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    /** Sends the request; the callback is called on the main thread. */
    public void execute(AbsCallback<T> callback) {
        Call call;
        try {
            call = (client != null ? client : OkGo.getInstance().getOkHttpClient()).newCall(build(callback));
        } catch (RuntimeException e) {
            deliver(callback, new Response<>(null, null, e));
            return;
        }
        // Each call is sent once: nothing here retries, where OkGo by default retries a call that
        // times out, up to three times.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<>(null, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (raw.code() == 404 || raw.code() >= 500) {
                    deliver(callback, new Response<>(null, raw, new IOException("network error! http response code is 404 or 5xx!")));
                    return;
                }
                try {
                    deliver(callback, new Response<>(callback.convertResponse(raw), raw, null));
                } catch (Throwable e) {
                    deliver(callback, new Response<>(null, raw, e));
                }
            }
        });
    }

    // Only onSuccess or onError is called. OkGo's callbacks also get onStart before the request is
    // sent and onFinish after either result.
    private void deliver(AbsCallback<T> callback, Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }

    private okhttp3.Request build(AbsCallback<T> callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = null;
        if (method.equals("GET") || method.equals("HEAD") || method.equals("TRACE")) {
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    urlBuilder.addQueryParameter(e.getKey(), value);
                }
            }
        } else if (json != null) {
            body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    multipart.addFormDataPart(e.getKey(), value);
                }
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                String type = URLConnection.guessContentTypeFromName(e.getValue().getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(mediaType, e.getValue()));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            body = form.build();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag)
                .method(method, body == null ? null : countingBody(body, callback));
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /** Reports the bytes written to the callback's uploadProgress. */
    private RequestBody countingBody(RequestBody body, AbsCallback<T> callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Progress progress = new Progress(contentLength());
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        if (progress.add(byteCount)) {
                            Progress now = progress.copy();
                            OkGo.getInstance().getDelivery().post(() -> callback.uploadProgress(now));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
