/*
 * Turns a raw response stream into a typed callback delivered on the main thread. readStream reads
 * the whole body, either unzipping gzip bytes through OcrRequestUtils or joining text lines, then
 * posts parseAndNotify to the main looper. Read errors, and NetWorkTask's final failure, go
 * through postResult, which posts onError. parseAndNotify passes the text straight through when T
 * is String and otherwise parses it with Gson.
 */
package com.tencent.could.component.common.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.could.component.common.eventreport.utils.OcrRequestUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TypedNetCallback<T> implements NetMarker {
    public Class<T> type;
    public NetCallback<T> callback;
    public Handler mainHandler;

    /**
     * @param type 泛型
     * @param callback 回调
     */
    public TypedNetCallback(Class<T> type, NetCallback<T> callback) {
        // Bound to the main looper explicitly, so both callbacks run on the UI thread whichever
        // thread reads the stream.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.type = type;
        this.callback = callback;
    }

    /**
     * 请求失败的响应
     * @param errorMessage 失败原因
     */
    private void notifyFailure(String errorMessage) {
        this.callback.onError(errorMessage);
    }

    /**
     * 解析为泛型T并回调
     * @param json 响应内容
     */
    private void parseAndNotify(String json) {
        if (this.type == String.class) {
            this.callback.onSuccess((T) json);
        } else {
            T obj = new Gson().fromJson(json, this.type);
            // Gson returns null for an empty body, which is then reported as an error carrying the
            // raw text.
            if (obj != null) {
                this.callback.onSuccess(obj);
            } else {
                this.callback.onError(json);
            }
        }
    }

    public void readStream(InputStream inputStream, boolean isGzip) {
        String result = null;
        if (isGzip) {
            // Only the byte buffer is closed here; the input stream is left to the caller.
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while (-1 != (len = inputStream.read(buf))) {
                    baos.write(buf, 0, len);
                }
                result = OcrRequestUtils.gunzipToString(baos.toByteArray());
            } catch (IOException e) {
                String error = "ConvertToString error! " + e.getMessage();
                postResult(error);
                return;
            }
        } else {
            try {
                StringBuilder resultBuilder = new StringBuilder();
                BufferedReader result2TextReader = new BufferedReader(new InputStreamReader(inputStream));
                // readLine drops line terminators, so lines "a" and "b" are joined as "ab".
                for (String s = result2TextReader.readLine(); s != null; s = result2TextReader.readLine()) {
                    resultBuilder.append(s);
                }
                result = resultBuilder.toString();
            } catch (IOException e) {
                String error = "ConvertToString error! " + e.getMessage();
                postResult(error);
                return;
            }
        }
        // If reading failed, the error has already been posted and this point is not reached.
        String finalResult = result;
        // finalResult exists because the lambda may capture only effectively final locals.
        this.mainHandler.post(()->parseAndNotify(finalResult));
    }

    public void postResult(String error) {
        this.mainHandler.post(() -> notifyFailure(error));
    }
}
