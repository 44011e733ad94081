/*
 * Downloads a file that a web page asks for through a JSON request and reports the outcome back to
 * the page's JavaScript callbacks. The constructor parses the request into fields.
 * requestDownloadFile then validates the URL and the optional target path, keeping the target
 * inside the app's download folder, and starts an OkGo GET whose FileCallback writes the file
 * there. Success, error and progress events are turned into JSON and passed to webView.loadJs,
 * with error JSON in the second argument and result JSON in the third. The folder, name and
 * filePath fields are rewritten by checkedDownLoad and must be settled before the request reads
 * them.
 */
package com.tencent.core.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateDownLoadBean;
import com.tencent.core.util.ApplicationUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：下载文件帮助类
 */
public class JsDownLoadHelper extends JsNetWorkHelper {

    private String filePath; //文件保存路径
    /**
     * Default target directory; checkedDownLoad replaces it with the parent of the requested file
     * when a filePath is given.
     */
    private String folder = FolderUtils.getDownLoadFolder(ApplicationUtils.getContext());
    public String name = ""; //下载文件的名字，默认是服务器命名

    public JsDownLoadHelper(BaseWebView webView, Gson gson, String jsonData) {
        super(webView, gson);
        initJson(jsonData);
        // Runs after initJson because url is only filled in there.
        setUrl(this.url);
    }

    @Override
    public void initJson(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            callback = jsonObject.optString("callback");

            // If "data" is missing, object is null and the next line throws; the catch below
            // swallows it, leaving url and the fields after it unset.
            JSONObject object = jsonObject.optJSONObject("data");

            url = object.optString("url");
            timeout = object.optString("timeout");
            filePath = object.optString("filePath");
            header = object.optJSONObject("header");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean checkedDownLoad() {
        if (TextUtils.isEmpty(this.url)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "url为空"), "null");
            return false;
        } else {

            // An empty filePath keeps the default folder and an empty name.
            if (!TextUtils.isEmpty(filePath)) {
                File base = new File(folder);
                File file = new File(filePath);
                // A relative path such as "sub/a.zip" is resolved under the download folder, while
                // an absolute one is kept as given.
                if (!file.isAbsolute()) {
                    file = new File(base, filePath);
                }
                // Rejects any path that resolves outside the download folder, whether relative or
                // absolute.
                if (!isInsideFolder(base, file)) {
                    webView.loadJs(callback, BaseApiManager.getErrorJson(2, filePath + "路径不在下载目录内"), "null");
                    return false;
                }
                // From here filePath holds the resolved path, so the creation check and error
                // message use it.
                filePath = file.getPath();
                if (!FileUtils.isFile(file)) {
                    if (!FileUtils.createFile(filePath)) {
                        webView.loadJs(callback, BaseApiManager.getErrorJson(2, filePath + "路径无法创建"), "null");
                        return false;
                    }
                }
                // Splits the target into the directory and file name that FileCallback takes.
                folder = file.getParent();
                name = file.getName();
            }
            return true;
        }
    }

    private boolean isInsideFolder(File base, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so "/dl/../x" becomes "/x" and
            // fails the check.
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as "/dl2/f" from matching the base
            // "/dl".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public void requestDownloadFile() {
        // Must run first, because it sets folder and name, which the FileCallback below receives.
        if (!checkedDownLoad()) {
            return;
        }
        ((GetRequest<File>) ((GetRequest<File>) ((GetRequest<File>) OkGo.<File>get(url)
                .tag(md5))
                .headers(getHttpHeaders()))
                .client(getOkHttpClient()))
                .execute(new FileCallback(folder, name) {  //文件下载时，可以指定下载的文件目录和文件名

                    @Override
                    public void onSuccess(Response<File> response) {
                        webView.loadJs(callback, "null", getResponseJson(response));
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        //这里回调下载进度
                        int percent = (int) (progress.fraction * 100f);
                        if (!TextUtils.isEmpty(progressCallback)) {

                            try {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("progress", percent);
                                jsonObject.put("totalBytesWritten", progress.currentSize);
                                jsonObject.put("totalBytesExpectedToWrite", progress.totalSize);
                                webView.loadJs(progressCallback, "null", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtils.d("downloadProgress：" + percent);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);

                        // Without an exception the callback gets "null" for both the error and the
                        // result.
                        if (response.getException() == null) {
                            webView.loadJs(callback, "null", "null");
                            return;
                        }

                        String errorMessage = response.getException().getMessage();

                        // Only responses that isFailure accepts are reported as errors; any other
                        // case is reported with the file details as a result.
                        if (isFailure(response)) {
                            String json = BaseApiManager.getErrorJson(response.code(), errorMessage);
                            webView.loadJs(callback, json, "null");
                        } else {
                            webView.loadJs(callback, "null", getResponseJson(response));
                        }
                    }
                });
    }


    private String getResponseJson(Response<File> response) {

        // The local variable shadows the field; it stays empty when the response has no body.
        String filePath = "";
        if (response.body() != null) {
            filePath = response.body().getAbsolutePath();
        }
        LogUtils.d("onFinish：" + filePath);

        JsCreateDownLoadBean bean = new JsCreateDownLoadBean();
        bean.filePath = filePath;
        // The temporary path and the final path are the same file here.
        bean.tempFilePath = filePath;
        bean.statusCode = response.code();
        bean.profile = "{}";
        return gson.toJson(bean);
    }
}
