/*
 * Bridges a web page's upload request to an OkGo multipart POST. The constructor parses the page's
 * JSON into fields. requestUpLoadFile then validates those fields, attaches the file and any form
 * fields, and sends the request. The result, the upload progress and any errors all go back to the
 * page through webView.loadJs: the error payload fills the first slot, the success payload the
 * second, and "null" fills whichever slot is unused.
 */
package com.tencent.core.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateUploadBean;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName JsUpLoadHelper
 * @Description 上传接口
 */
public class JsUpLoadHelper extends JsNetWorkHelper {
    /**
     * Local file to send; it is set from data.filePath and must exist on disk before the upload is
     * allowed.
     */
    private String filePath;
    /**
     * Form field name that the file part is sent under.
     */
    private String name;
    /**
     * Optional extra text fields; null when the page sends no formData object.
     */
    private JSONObject formData;

    public JsUpLoadHelper(BaseWebView webView, Gson gson,String json) {
        super(webView, gson);
        // Parsing has to run before setUrl so that url already holds the value taken from
        // data.url.
        initJson(json);
        setUrl(url);
    }
    @Override
    public void initJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            callback = object.optString("callback");
            // If data is absent this is null and the next line throws; the catch below swallows
            // the exception and leaves the remaining fields as they were.
            JSONObject data = object.optJSONObject("data");

            // optString yields an empty string for a missing key, which the TextUtils.isEmpty
            // checks treat the same as null.
            url = data.optString("url");
            timeout = data.optString("timeout");

            filePath = data.optString("filePath");
            name = data.optString("name");

            formData = data.optJSONObject("formData");
            header = data.optJSONObject("header");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the page gets a single error,
     * always with code 2. The empty-path check comes before the existence check, so FileUtils
     * never sees an empty path.
     */
    private boolean checkUpLoad() {
        //url
        if (TextUtils.isEmpty(url)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "url为空"), "null");
            return false;
        }
        //文件路径
        if (TextUtils.isEmpty(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return false;
        }

        //是否存在
        if (!FileUtils.fileIsExists(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "上传的文件不存在"), "null");
            return false;
        }
        //名称
        if (TextUtils.isEmpty(name)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "name为空"), "null");
            return false;
        }


        return true;
    }


    public void requestUpLoadFile() {
        if (!checkUpLoad()) {
            return;
        }
        // The file goes in as a multipart part keyed by name, and the request is tagged with md5
        // inside OkGo.
        PostRequest<String> postRequest = OkGo.<String>post(url)
                .tag(md5)
                .params(name, new File(filePath));
        if (formData != null) {
            HttpParams params = new HttpParams();
            // Every formData value is sent as a string through optString, so numbers and nested
            // objects arrive in their text form.
            for (Iterator<String> keys = formData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, formData.optString(key), true);
            }
            postRequest.params(params);
        }

        // Headers and client come from JsNetWorkHelper; execute runs asynchronously, and the
        // callback methods below report back to the page.
        postRequest.headers(getHttpHeaders())
                .client(getOkHttpClient())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        webView.loadJs(callback, "null", getResponseJson(response));
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                        // fraction runs from 0 to 1 and the cast truncates, so 0.256 becomes 25,
                        // and 100 is sent only when the fraction reaches exactly 1.
                        int porgressValue = (int) (progress.fraction * 100);
                        // Progress goes to the page only when a progress callback has been set;
                        // the log line below runs either way.
                        if (!TextUtils.isEmpty(progressCallback)) {
                            //加载进度
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("progress", porgressValue);
                                jsonObject.put("totalBytesWritten", progress.currentSize);
                                jsonObject.put("totalBytesExpectedToWrite", progress.totalSize);
                                webView.loadJs(progressCallback, "null", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        LogUtils.d("uploadProgress：" + porgressValue);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // With no exception there is nothing to report, so the page gets "null" in
                        // both slots.
                        if (response.getException() == null) {
                            webView.loadJs(callback, "null", "null");
                            return;
                        }
                        String m = response.getException().getMessage();
                        // isFailure decides between two outcomes: a real failure, sent as an error
                        // carrying the HTTP code and the exception message, or a response that is
                        // still delivered to the page as success data.
                        if (isFailure(response)) {
                            //传失败对象，传statusCode，errMsg
                            String errJson = BaseApiManager.getErrorJson(response.code(), m);
                            webView.loadJs(callback, errJson, "null");
                        } else {
                            //传successfulCallback，data，statusCode
                            webView.loadJs(callback, "null", getResponseJson(response));
                        }
                    }
                });
    }

    private String getResponseJson(Response<String> response) {
        JsCreateUploadBean successBean = new JsCreateUploadBean();
        // When the body is null, the text from getNetWorkBody is used instead; the status code is
        // always the HTTP code of the response.
        successBean.data = response.body() == null ? getNetWorkBody(response) : response.body();
        successBean.statusCode = response.code();
        return gson.toJson(successBean);
    }


}
