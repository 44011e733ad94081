/*
 * Connects a WebView page's file requests to the device file system. Each @JavascriptInterface
 * method takes a JSON string and checks it with JsApiManager.checkedJson. It then parses the
 * string with Gson or JSONObject, does the file work through FileUtils and related helpers, and
 * answers by calling webView.loadJs with the page's callback name, an error JSON or "null", and a
 * result JSON or "null"; a few methods return a JSON string directly instead.
 * operateFileSystemManager routes every operationType to helper pairs below: the plain helper
 * answers through the callback and the Sync helper returns its string. open and openSync issue ids
 * that close, fstat, ftruncate, read and write later resolve through openFileMap, so open must
 * come first.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.ZipUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateGetSaveFileListBean;
import com.tencent.core.bean.jsbean.JsFileInfoBean;
import com.tencent.core.bean.jsbean.JsOpenFileBean;
import com.tencent.core.bean.jsbean.JsOperateFileSystemManagerBean;
import com.tencent.core.bean.jsbean.JsRemoveFileBean;
import com.tencent.core.bean.jsbean.JsSaveFileBean;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tmf.base.core.download.util.FileNameUtil;

import com.google.common.hash.Hashing;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件相关的JsApi实现
 */
public class FileApi extends LocationApi {

    /**
     * Maps each fd id handed to the page to the path it was opened for. It holds no stream, only
     * the path string, so every later call reopens the path through FileUtils. Entries are added
     * only by open and openSync and removed only by close and closeSync. Opening the same path
     * twice yields two independent ids. The map lives as long as this FileApi instance.
     */
    private Map<String, String> openFileMap = new HashMap<>();

    /**
     * Passes both objects to LocationApi. The rest of this class works through the inherited
     * activity, webView, gson and handler fields rather than fields of its own.
     */
    public FileApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 获取文件信息
     */
    @JavascriptInterface
    public void getFileInfo(String paramsJson) {
        // When checkedJson rejects the input, the method ends without any loadJs call, so the
        // page's callback is never invoked for malformed input.
        if (JsApiManager.checkedJson(paramsJson)) {
            JsFileInfoBean jsFileInfoBean = gson.fromJson(paramsJson, JsFileInfoBean.class);
            // An empty or absent filePath skips all file access and goes to the error branch at
            // the bottom with code 2.
            if (!TextUtils.isEmpty(jsFileInfoBean.data.filePath)) {
                // The existence check runs before the read, so a missing path is answered with
                // code 6 and nothing is hashed.
                if (!FileUtils.fileIsExists(jsFileInfoBean.data.filePath)) {
                    webView.loadJs(jsFileInfoBean.callback, BaseApiManager.getErrorJson(6, "文件路径不存在"), "null");
                    return;
                }
                // Size comes from FileUtils.getFileSize, not from the length of the byte array
                // read on the next line.
                long size = FileUtils.getFileSize(jsFileInfoBean.data.filePath);
                // The whole file is read into memory at once before hashing, so the cost grows
                // with file size.
                byte[] bytes = FileUtils.readFile(jsFileInfoBean.data.filePath);
                // MD5 is always computed and serves as the default digest. Guava's
                // HashCode.toString renders it as lowercase hex.
                String md5 = Hashing.md5().hashBytes(bytes).toString();
                String digestAlgorithm = jsFileInfoBean.data.digestAlgorithm;
                String digest = md5;
                // Only the exact string "sha1" switches the digest. For example "SHA1" or "sha256"
                // both fall through and leave the MD5 value in place.
                if (!TextUtils.isEmpty(digestAlgorithm) && digestAlgorithm.equals("sha1")) {
                    digest = Hashing.sha1().hashBytes(bytes).toString();
                }
                JsonObject json = new JsonObject();
                json.addProperty("size", size);
                json.addProperty("digest", digest);
                // The error slot is "null" and the result looks like {"size":N,"digest":"<hex>"},
                // built with Gson's JsonObject so values are escaped properly.
                webView.loadJs(jsFileInfoBean.callback, "null", json.toString());
            } else {
                webView.loadJs(jsFileInfoBean.callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            }
        }
    }

    /**
     * 获取缓存文件信息
     */
    @JavascriptInterface
    public void getSavedFileInfo(String paramsJson) {
        if (JsApiManager.checkedJson(paramsJson)) {
            // The request is parsed into JsRemoveFileBean because only its data.filePath shape is
            // needed here.
            JsRemoveFileBean jsRemoveFileBean = gson.fromJson(paramsJson, JsRemoveFileBean.class);
            // Unlike getFileInfo, a null data object is checked here and treated the same as an
            // empty path, with code 2.
            if (jsRemoveFileBean.data != null && !TextUtils.isEmpty(jsRemoveFileBean.data.filePath)) {
                File saveFile = new File(jsRemoveFileBean.data.filePath);
                // FileUtils.isFile takes the File object, so a directory is answered with code 6
                // just like a missing path, and the path is prefixed to the message.
                if (!FileUtils.isFile(saveFile)) {
                    webView.loadJs(jsRemoveFileBean.callback, BaseApiManager.getErrorJson(6, jsRemoveFileBean.data.filePath + "文件不存在"), "null");
                    return;
                }
                // The JSON is built by hand: createTime is the last-modified value wrapped in
                // quotes, so the page receives a string, while size is written as a bare number.
                String json = "{" +
                        "\"createTime\":" + "\"" + FileUtils.getFileLastModifiedTime(jsRemoveFileBean.data.filePath) + "\"" + "," +
                        "\"size\":" + FileUtils.getFileSize(jsRemoveFileBean.data.filePath) +
                        "}";
                webView.loadJs(jsRemoveFileBean.callback, "null", json);
            } else {
                webView.loadJs(jsRemoveFileBean.callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            }
        }
    }

    /**
     * 获取本地缓存文件目录
     */
    @JavascriptInterface
    public void getSavedFileList(String paramsJson) {
        if (JsApiManager.checkedJson(paramsJson)) {
            // The callback name is pulled straight from the raw JSON by
            // BaseApiManager.getCallback, because no bean is parsed for this call.
            String callback = BaseApiManager.getCallback(paramsJson);

            // Entry paths are formed below by plain concatenation, pathName + name. They therefore
            // point inside the folder only when the value returned here ends with a separator.
            String pathName = FolderUtils.getWXAPIFileFolder(activity);
            File wxapiFile = new File(pathName);
            // A missing folder, or a path that is not a directory, is not an error; it is answered
            // as an empty list.
            if (!wxapiFile.isDirectory()) {
                webView.loadJs(callback, "null", "{\"fileList\":[]}");
                return;
            }

            String[] fileNames = wxapiFile.list();
            // An existing but empty folder gives the same {"fileList":[]} answer as a missing one.
            if (fileNames.length == 0) {
                webView.loadJs(callback, "null", "{\"fileList\":[]}");
            } else {

                JsCreateGetSaveFileListBean jsCreateGetSaveFileListBean = new JsCreateGetSaveFileListBean();
                jsCreateGetSaveFileListBean.fileList = new ArrayList<>();

                // Every name returned by File.list becomes an entry, including subdirectories. The
                // order is whatever File.list yields, which the platform does not guarantee to be
                // sorted.
                for (int i = 0; i < fileNames.length; i++) {
                    JsCreateGetSaveFileListBean.FileListBean fileListBean = new JsCreateGetSaveFileListBean.FileListBean();

                    String filePath = pathName + fileNames[i];
                    long fileLastModifiedTime = FileUtils.getFileLastModifiedTime(filePath);
                    long fileSize = FileUtils.getFileSize(filePath);

                    // createTime is the last-modified value converted to a decimal string, so it
                    // matches the quoted form used by getSavedFileInfo.
                    fileListBean.createTime = String.valueOf(fileLastModifiedTime);
                    fileListBean.filePath = filePath;
                    fileListBean.size = fileSize;

                    jsCreateGetSaveFileListBean.fileList.add(fileListBean);
                }

                // Gson serialises the bean, so the field names of FileListBean (createTime,
                // filePath, size) become the JSON keys the page reads.
                String json = gson.toJson(jsCreateGetSaveFileListBean);
                webView.loadJs(callback, "null", json);
            }
        }
    }


    /**
     * 判断目录是否为文件夹
     */
    @JavascriptInterface
    public String isDirectory(String paramsJson) {
        // Returns its answer synchronously to the JavaScript caller instead of using a callback.
        // Every failure path yields {"isDirectory":false}.
        if (JsApiManager.checkedJson(paramsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                // getJSONObject throws JSONException when "data" is absent, which lands in the
                // catch below. optString yields an empty string when "directory" is missing rather
                // than throwing.
                String directory = jsonObject.getJSONObject("data").optString("directory");
                boolean dir = FileUtils.isDir(directory);
                // The answer is built by concatenation; a boolean prints as true or false, giving
                // for example {"isDirectory":true}.
                return "{\"isDirectory\":" + dir + "}";
            } catch (JSONException e) {
                e.printStackTrace();
                return "{\"isDirectory\":" + false + "}";
            }
        } else {
            return "{\"isDirectory\":" + false + "}";
        }
    }

    /**
     * 判断目录是否为文件
     */
    @JavascriptInterface
    public String isFile(String paramsJson) {
        // Mirrors isDirectory but reads the "file" key. Bad JSON or a missing "data" object gives
        // {"isFile":false}.
        if (JsApiManager.checkedJson(paramsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                String path = jsonObject.getJSONObject("data").optString("file");
                File file = new File(path);

                // FileUtils.isFile receives the File built from the path, so directories answer
                // false here.
                boolean isFile = FileUtils.isFile(file);

                return "{\"isFile\":" + isFile + "}";
            } catch (JSONException e) {
                e.printStackTrace();
                return "{\"isFile\":" + false + "}";
            }
        } else {
            return "{\"isFile\":" + false + "}";
        }
    }

    /**
     * 文件管理相关的方法
     */
    @JavascriptInterface
    public String operateFileSystemManager(String paramsJson) {
        // Stays empty for every asynchronous operation and for unknown types. The JavaScript
        // caller therefore gets "" back and must wait for the callback; only the Sync branches
        // replace it with JSON.
        String syncResult = "";
        if (JsApiManager.checkedJson(paramsJson)) {
            JsOperateFileSystemManagerBean jsOperateFileSystemManagerBean = gson.fromJson(paramsJson, JsOperateFileSystemManagerBean.class);

            // A missing data object or operationType is reported through the callback and "" is
            // returned, even when the caller meant a Sync operation and expects a return value.
            if (jsOperateFileSystemManagerBean.data == null || TextUtils.isEmpty(jsOperateFileSystemManagerBean.data.operationType)) {
                webView.loadJs(jsOperateFileSystemManagerBean.callback, BaseApiManager.getErrorJson(2, "operationType为空"), "null");
                return syncResult;
            }

            JsOperateFileSystemManagerBean.DataBean data = jsOperateFileSystemManagerBean.data;
            String operationType = data.operationType;
            // The callback is passed only to the asynchronous helpers. accessSync also receives it
            // but answers only through its return value.
            String callback = jsOperateFileSystemManagerBean.callback;

            // Dispatch is an exact, case-sensitive string match. Each name appears once, so the
            // order of the branches does not change the outcome.
            if (operationType.equals("access")) { // 异步判断文件是否存在
                access(data, callback);
            } else if (operationType.equals("accessSync")) {// 同步判断文件是否存在
                syncResult = accessSync(data, callback);
            } else if (operationType.equals("appendFile")) { // 异步在文件末尾追加内容
                appendFile(data, callback);
            } else if (operationType.equals("appendFileSync")) { // 同步在文件末尾追加内容
                syncResult = appendFileSync(data);
            } else if (operationType.equals("close")) { // 异步关闭文件
                close(data, callback);
            } else if (operationType.equals("closeSync")) { // 同步关闭文件
                syncResult = closeSync(data);
            } else if (operationType.equals("copyFile")) { // 异步拷贝文件
                copyFile(data, callback);
            } else if (operationType.equals("copyFileSync")) { // 同步拷贝文件
                syncResult = copyFileSync(data);
            } else if (operationType.equals("fstat")) { // 异步获取文件 Stats 对象
                fstat(data, callback);
            } else if (operationType.equals("fstatSync")) { // 同步获取文件 Stats 对象
                syncResult = fstatSync(data);
            } else if (operationType.equals("ftruncate")) { // 异步对文件内容进行截断操作
                ftruncate(data, callback);
            } else if (operationType.equals("ftruncateSync")) { // 同步对文件内容进行截断操作
                syncResult = ftruncateSync(data);
            } else if (operationType.equals("getFileInfo")) { //异步获取文件信息
                // This route goes to _getFileInfo, which reports only size, unlike the top-level
                // getFileInfo, which also reports a digest.
                _getFileInfo(data, callback);
            } else if (operationType.equals("getSavedFileList")) {// 异步获取该小程序下已保存的本地缓存文件列表
                // Both this route and the top-level getSavedFileList list the same folder and
                // produce the same JSON shape.
                _getSavedFileList(data, callback);
            } else if (operationType.equals("mkdir")) { // 异步创建目录
                mkdir(data, callback);
            } else if (operationType.equals("mkdirSync")) { // 同步创建目录
                syncResult = mkdirSync(data);
            } else if (operationType.equals("open")) { // 异步打开文件
                open(data, callback);
            } else if (operationType.equals("openSync")) { // 同步打开文件
                syncResult = openSync(data);
            } else if (operationType.equals("read")) { // 异步读取本地文件内容
                read(data, callback);
            } else if (operationType.equals("readdir")) { // 异步读取目录内容
                readdir(data, callback);
            } else if (operationType.equals("readdirSync")) { // 同步读取目录内容
                syncResult = readdirSync(data);
            } else if (operationType.equals("readFile")) { // 异步读取本地文件内容
                readFile(data, callback);
            } else if (operationType.equals("readFileSync")) { // 同步读取本地文件内容
                syncResult = readFileSync(data);
            } else if (operationType.equals("removeSavedFile")) { // 异步删除该小程序下已保存的本地缓存文件
                // Routes to _removeSavedFile, which behaves like the top-level removeSavedFile but
                // reads filePath from the shared DataBean.
                _removeSavedFile(data, callback);
            } else if (operationType.equals("rename")) { // 异步重命名文件，可以把文件从 oldPath 移动到 newPath
                rename(data, callback);
            } else if (operationType.equals("renameSync")) { // 同步重命名文件，可以把文件从 oldPath 移动到 newPath
                syncResult = renameSync(data);
            } else if (operationType.equals("rmdir")) { // 异步删除目录
                rmdir(data, callback);
            } else if (operationType.equals("rmdirSync")) { // 同步删除目录
                syncResult = rmdirSync(data);
            } else if (operationType.equals("saveFile")) { // 异步保存临时文件到本地
                saveFile(data, callback);
            } else if (operationType.equals("saveFileSync")) { //同步保存临时文件到本地
                syncResult = saveFileSync(data);
            } else if (operationType.equals("stat")) { // 异步获取文件 Stats 对象
                stat(data, callback);
            } else if (operationType.equals("statSync")) { // 同步获取文件 Stats 对象
                syncResult = statSync(data);
            } else if (operationType.equals("truncate")) { // 异步对文件内容进行截断操作
                truncate(data, callback);
            } else if (operationType.equals("truncateSync")) { // 同步对文件内容进行截断操作
                syncResult = truncateSync(data);
            } else if (operationType.equals("unlink")) { // 异步删除文件
                unlink(data, callback);
            } else if (operationType.equals("unlinkSync")) { // 同步删除文件
                syncResult = unlinkSync(data);
            } else if (operationType.equals("unzip")) { // 异步解压文件
                unzip(data, callback);
            } else if (operationType.equals("write")) { // 异步写文件
                write(data, callback);
            } else if (operationType.equals("writeFile")) { // 异步写文件
                writeFile(data, callback);
            } else if (operationType.equals("writeFileSync")) { // 同步写文件
                syncResult = writeFileSync(data);
            } else if (operationType.equals("writeSync")) { // 同步写文件
                syncResult = writeSync(data);
            } else {
                // An unrecognised type is only logged; no callback fires and the caller receives
                // "".
                LogUtils.d("不支持的FileSystemManager：" + paramsJson);
            }
            return syncResult;
        }
        // Reached only when checkedJson rejects the input, so the caller gets "" and no callback
        // fires.
        return "";
    }

    /**
     * 打开文档
     */
    @JavascriptInterface
    public void openDocument(String paramsJson) {
        // Input that fails checkedJson is dropped without a callback, as in the other entry
        // points.
        if (!JsApiManager.checkedJson(paramsJson)) return;
        JsOpenFileBean jsOpenFileBean = gson.fromJson(paramsJson, JsOpenFileBean.class);

        // An empty filePath ends the call with code 2 before fileType is looked at.
        if (TextUtils.isEmpty(jsOpenFileBean.data.filePath)) {
            webView.loadJs(jsOpenFileBean.callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return;
        } else if (!TextUtils.isEmpty(jsOpenFileBean.data.fileType)) {
            String fileType = jsOpenFileBean.data.fileType;
            if (!jsOpenFileBean.data.filePath.endsWith(fileType)) {
                jsOpenFileBean.data.filePath = jsOpenFileBean.data.filePath + "." + jsOpenFileBean.data.fileType;
            }
        }
        // Existence is checked after the suffix step, so the adjusted path is the one that must
        // exist.
        if (!FileUtils.fileIsExists(jsOpenFileBean.data.filePath)) {
            webView.loadJs(jsOpenFileBean.callback, BaseApiManager.getErrorJson(6, "文件不存在"), "null");
            return;
        }

        // Once the activity counts as destroyed the method returns silently, without any callback.
        if (ProcessUtils.assertIsDestroy(activity)) {
            return;
        }
        // Posting to handler runs the reader call on that handler's thread instead of the bridge
        // thread this method runs on. The page's callback fires from the reader's value callback
        // and always reports success, whatever value is delivered.
        handler.post(() -> {
            QbSdk.openFileReader(activity, jsOpenFileBean.data.filePath, null, value ->
                    webView.loadJs(jsOpenFileBean.callback, "null", "{\"success\":true}"));
        });
    }

    /**
     * Uses the path field, not filePath. The outcomes are code 2 for an empty path, success when
     * FileUtils.fileIsExists is true, and code 6 with the path appended otherwise.
     */
    public void access(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        if (TextUtils.isEmpty(bean.path)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "path为空"), "null");
        } else if (FileUtils.fileIsExists(bean.path)) {
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, "fail no such file or directory " + bean.path), "null");
        }
    }

    /**
     * Gives the same three outcomes as access but returns them as strings. The callback parameter
     * is never read.
     */
    public String accessSync(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        if (!TextUtils.isEmpty(bean.path)) {
            if (FileUtils.fileIsExists(bean.path)) {
                return "{\"success\":true}";
            } else {
                return BaseApiManager.getErrorJson(6, "fail no such file or directory " + bean.path);
            }
        } else {
            return BaseApiManager.getErrorJson(2, "path为空");
        }
    }

    /**
     * An empty path and a missing file are both answered with code 2 and the same "open" message,
     * so the page cannot tell them apart. The target must already exist, because nothing is
     * created here.
     */
    public void appendFile(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        if (TextUtils.isEmpty(bean.filePath) || !FileUtils.fileIsExists(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "fail no such file or directory, open " + bean.filePath), "null");
        } else {
            // An empty data string is rejected before any write, so appending "" never touches the
            // file.
            if (TextUtils.isEmpty(bean.data)) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(2, "data为空，无法完成写入"), "null");
                return;
            }

            FileUtils.appendFile(bean.filePath, bean.data.getBytes(), "utf8");
            // Success is reported once FileUtils.appendFile returns; no result from it is
            // inspected.
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * Follows the same checks and order as appendFile, but every outcome is returned as a string.
     */
    public String appendFileSync(JsOperateFileSystemManagerBean.DataBean bean) {
        if (TextUtils.isEmpty(bean.filePath) || !FileUtils.fileIsExists(bean.filePath)) {
            return BaseApiManager.getErrorJson(2, "fail no such file or directory, open " + bean.filePath);
        } else {
            if (TextUtils.isEmpty(bean.data)) {
                return BaseApiManager.getErrorJson(2, "data为空，无法完成写入");
            }

            FileUtils.appendFile(bean.filePath, bean.data.getBytes(), "utf8");
            return "{\"success\":true}";
        }
    }

    /**
     * 关闭文件
     */
    public void close(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // An empty fd is rejected with code 2 before the map is touched.
        if (TextUtils.isEmpty(bean.fd)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "fd为空"), "null");
        } else {
            // remove both closes the id and fetches its path in one step. If a page closes the
            // same fd twice, the first call succeeds and the second gets null here and is answered
            // with code 5.
            String filePath = openFileMap.remove(bean.fd);
            if (!TextUtils.isEmpty(filePath)) {
                webView.loadJs(callback, "null", "{\"success\":true}");
            } else {
                webView.loadJs(callback, BaseApiManager.getErrorJson(5, "无效的文件描述符"), "null");
            }
        }
    }

    /**
     * 同步关闭文件
     */
    public String closeSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same steps as close, returned as strings. After a successful close the id no longer
        // works for fstat, read, write or ftruncate.
        if (TextUtils.isEmpty(bean.fd)) {
            return BaseApiManager.getErrorJson(2, "fd为空");
        } else {
            String filePath = openFileMap.remove(bean.fd);
            if (!TextUtils.isEmpty(filePath)) {
                return "{\"success\":true}";
            } else {
                return BaseApiManager.getErrorJson(5, "无效的文件描述符");
            }
        }
    }

    /**
     * 拷贝文件
     */
    public void copyFile(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Both paths are required; if either is empty the call gets code 2 before the file system
        // is touched.
        if (TextUtils.isEmpty(bean.destPath) || TextUtils.isEmpty(bean.srcPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "destPath/srcPath为空"), "null");
        } else {
            // A missing source is answered with code 2 and the source path is prefixed to the
            // message.
            if (!FileUtils.fileIsExists(bean.srcPath)) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.srcPath + "源文件为空"), "null");
                return;
            }
            try {
                // The destination file is created first when absent, so FileUtils.copy always
                // receives an existing target path.
                if (!FileUtils.fileIsExists(bean.destPath)) { // 目标文件不存在，则创建
                    FileUtils.createFile(bean.destPath);
                }
                FileUtils.copy(bean.srcPath, bean.destPath);
                webView.loadJs(callback, "null", "{\"success\":true}");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from creation or copying is answered with code -1 and the
                // exception's message.
                webView.loadJs(callback, BaseApiManager.getErrorJson(-1, e.getMessage()), "null");
            }
        }
    }

    /**
     * 拷贝文件 同步
     */
    public String copyFileSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Uses the same checks as copyFile but does not create destPath beforehand. Any exception
        // from FileUtils.copy becomes a code -1 string.
        if (TextUtils.isEmpty(bean.destPath) || TextUtils.isEmpty(bean.srcPath)) {
            return BaseApiManager.getErrorJson(2, "destPath/srcPath为空");
        } else {
            if (!FileUtils.fileIsExists(bean.srcPath)) {
                return BaseApiManager.getErrorJson(2, bean.srcPath + "源文件为空");
            }
            try {
                FileUtils.copy(bean.srcPath, bean.destPath);
                return "{\"success\":true}";
            } catch (Exception e) {
                e.printStackTrace();
                return BaseApiManager.getErrorJson(-1, e.getMessage());
            }
        }
    }

    /**
     * fstat
     */
    public void fstat(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Resolves the fd through openFileMap. Here an empty fd and an unknown fd are both
        // answered with code 2, while fstatSync uses codes 2 and 5.
        if (TextUtils.isEmpty(bean.fd)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "fd为空"), "null");
            return;
        }

        String filePath = openFileMap.get(bean.fd);

        if (TextUtils.isEmpty(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "无效的文件描述符"), "null");
            return;
        }

        // The path stored at open time may have been deleted since. That case is answered here, so
        // getStats only runs on a path that exists at this moment.
        if (!FileUtils.fileIsExists(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "指定的 fd 路径没有读权限"), "null");
            return;
        }

        webView.loadJs(callback, "null", getStats(filePath));
    }

    /**
     * 获取文件状态
     */
    private String getStats(String filePath) {
        // Builds the Stats JSON. mode is always an empty string, and both lastAccessedTime and
        // lastModifiedTime come from getFileLastModifiedTime, so the two always hold the same
        // value.
        JsonObject json = new JsonObject();
        json.addProperty("mode", "");
        json.addProperty("size", FileUtils.getFileSize(filePath));
        json.addProperty("lastAccessedTime", FileUtils.getFileLastModifiedTime(filePath));
        json.addProperty("lastModifiedTime", FileUtils.getFileLastModifiedTime(filePath));
        return json.toString();
    }

    /**
     * fstat--sync
     */
    public String fstatSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // The sync form of fstat. The codes are 2 for an empty fd, 5 for an unknown fd and 6 for a
        // path that no longer exists.
        if (TextUtils.isEmpty(bean.fd)) {
            return BaseApiManager.getErrorJson(2, "fd为空");
        }

        String filePath = openFileMap.get(bean.fd);

        if (TextUtils.isEmpty(filePath)) {
            return BaseApiManager.getErrorJson(5, "无效的文件描述符");
        }

        if (!FileUtils.fileIsExists(filePath)) {
            return BaseApiManager.getErrorJson(6, "指定的 fd 路径没有读权限");
        }

        return getStats(filePath);
    }

    /**
     * 对文件内容进行截断操作
     */
    public void ftruncate(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Both fd and length must be non-empty strings. The presence of length is checked before
        // the fd is resolved.
        if (TextUtils.isEmpty(bean.fd)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "fd为空"), "null");
            return;
        }
        if (TextUtils.isEmpty(bean.length)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "length为空"), "null");
            return;
        }

        String filePath = openFileMap.get(bean.fd);

        if (TextUtils.isEmpty(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(5, "无效的文件描述符"), "null");
            return;
        }

        if (!FileUtils.fileIsExists(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, "指定的 fd 路径没有读权限"), "null");
            return;
        }

        // length is parsed by StringUtils.getInteger with 0 given as the fallback value, and the
        // result goes straight to FileUtils.interceptFile.
        int len = StringUtils.getInteger(bean.length, 0);
        boolean intercept = FileUtils.interceptFile(filePath, len);
        // Success or code 6 depends only on the boolean returned by interceptFile.
        if (intercept) {
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, "截取失败"), "null");
        }
    }

    /**
     * 对文件内容进行截断操作 同步
     */
    public String ftruncateSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same order of checks as ftruncate, with every outcome returned as a string.
        if (TextUtils.isEmpty(bean.fd)) {
            return BaseApiManager.getErrorJson(2, "fd为空");
        }
        if (TextUtils.isEmpty(bean.length)) {
            return BaseApiManager.getErrorJson(2, "length为空");
        }

        String filePath = openFileMap.get(bean.fd);

        if (TextUtils.isEmpty(filePath)) {
            return BaseApiManager.getErrorJson(5, "无效的文件描述符");
        }

        if (!FileUtils.fileIsExists(filePath)) {
            return BaseApiManager.getErrorJson(6, "指定的 fd 路径没有读权限");
        }
        int len = StringUtils.getInteger(bean.length, 0);
        boolean intercept = FileUtils.interceptFile(filePath, len);
        if (intercept) {
            return "{\"success\":true}";
        }

        return BaseApiManager.getErrorJson(6, "截取失败");
    }

    /**
     * 获取文件信息
     */
    public void _getFileInfo(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // A trimmed form of getFileInfo that reports only {"size":N}, with no digest and no
        // reading of the file's bytes.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
        } else {
            if (!FileUtils.fileIsExists(bean.filePath)) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(6, "文件路径不存在"), "null");
                return;
            }
            long size = FileUtils.getFileSize(bean.filePath); // 文件大小
            JsonObject json = new JsonObject();
            json.addProperty("size", size);
            webView.loadJs(callback, "null", json.toString());
        }
    }

    /**
     * 获取该小程序下已保存的本地缓存文件列表
     */
    public void _getSavedFileList(JsOperateFileSystemManagerBean.DataBean bean, String callback) {

        // The DataBean is not consulted; the result always covers the whole saved-file folder,
        // built the same way as in getSavedFileList.
        String pathName = FolderUtils.getWXAPIFileFolder(activity);
        File wxapiFile = new File(pathName);
        if (!wxapiFile.isDirectory()) {
            webView.loadJs(callback, "null", "{\"fileList\":[]}");
            return;
        }

        String[] fileNames = wxapiFile.list();
        if (fileNames.length == 0) {
            webView.loadJs(callback, "null", "{\"fileList\":[]}");
        } else {

            JsCreateGetSaveFileListBean jsCreateGetSaveFileListBean = new JsCreateGetSaveFileListBean();
            jsCreateGetSaveFileListBean.fileList = new ArrayList<>();

            for (int i = 0; i < fileNames.length; i++) {
                JsCreateGetSaveFileListBean.FileListBean fileListBean = new JsCreateGetSaveFileListBean.FileListBean();

                String filePath = pathName + fileNames[i];
                long fileLastModifiedTime = FileUtils.getFileLastModifiedTime(filePath);
                long fileSize = FileUtils.getFileSize(filePath);

                fileListBean.createTime = String.valueOf(fileLastModifiedTime);
                fileListBean.filePath = filePath;
                fileListBean.size = fileSize;

                jsCreateGetSaveFileListBean.fileList.add(fileListBean);
            }

            String json = gson.toJson(jsCreateGetSaveFileListBean);
            webView.loadJs(callback, "null", json);
        }
    }

    /**
     * 删除该小程序下已保存的本地缓存文件
     */
    public void _removeSavedFile(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // An empty path is the only error case here.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return;
        }
        File saveFile = new File(bean.filePath);

        // Deletion happens only for a regular file. A directory or a missing path is skipped, yet
        // success is still reported below, so removal of an absent file looks successful to the
        // page.
        if (FileUtils.isFile(saveFile)) {
            FileUtils.deleteFile(bean.filePath);
        }

        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * 建文件夹
     */
    public void mkdir(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Only this helper guards against a null bean; the others dereference it straight away.
        // Success is sent after FileUtils.createDir returns, without inspecting any result from
        // it.
        if (bean == null || TextUtils.isEmpty(bean.dirPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "dirPath为空"), "null");
            return;
        }
        FileUtils.createDir(bean.dirPath);
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * 建文件夹 同步
     */
    public String mkdirSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // The error message is built from dirPath itself, which is empty on this branch, so it
        // carries only the fixed text.
        if (TextUtils.isEmpty(bean.dirPath)) {
            return BaseApiManager.getErrorJson(2, bean.dirPath + "为空");
        }

        FileUtils.createDir(bean.dirPath);
        return "{\"success\":true}";
    }

    /**
     * 异步 打开文件/创建文件(不存在创建文件)
     */
    public void open(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Opens, or creates when missing, then registers a new fd. An empty path gets code 2.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return;
        }

        // Evaluation short-circuits: createFile is attempted only when the file is absent, and
        // only its failure gives code 5.
        if (!FileUtils.fileIsExists(bean.filePath) && !FileUtils.createFile(bean.filePath)) { // 文件不存在，且创建失败
            webView.loadJs(callback, BaseApiManager.getErrorJson(5, bean.filePath + "创建失败"), "null");
            return;
        }

        // The fd handed to the page is whatever StringUtils.getId returns. It is sent back quoted,
        // as {"fd":"<id>"}, and is the key for all later fd operations.
        String uuid = StringUtils.getId();
        openFileMap.put(uuid, bean.filePath);
        webView.loadJs(callback, "null", "{\"fd\":" + "\"" + uuid + "\"" + "}");
    }

    /**
     * 同步 打开/创建文件
     */
    public String openSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Starts from {"fd":""}, so every failure returns an empty fd instead of an error JSON;
        // the caller must treat an empty fd as failure.
        JsonObject json = new JsonObject();
        json.addProperty("fd", "");
        if (TextUtils.isEmpty(bean.filePath)) {
            return json.toString();
        }
        if (!FileUtils.fileIsExists(bean.filePath) && !FileUtils.createFile(bean.filePath)) { // 文件不存在，且创建失败
            return json.toString();
        }

        String uuid = StringUtils.getId();
        openFileMap.put(uuid, bean.filePath);

        // addProperty on an existing key replaces the empty placeholder with the new id.
        json.addProperty("fd", uuid);
        return json.toString();
    }

    /**
     * 异步读取文件内容：从 fd 的 position 处读取 length 个字节
     */
    public void read(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Reads through an fd. An empty fd gets code 2 and an unknown fd gets code 5; there is no
        // separate existence check before FileUtils.readFile.
        if (TextUtils.isEmpty(bean.fd)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "fd为空"), "null");
            return;
        }
        String filePath = openFileMap.get(bean.fd);
        if (TextUtils.isEmpty(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(5, "无效的文件描述符"), "null");
            return;
        }
        // Encoding falls back to "utf-8" when absent.
        String encoding = TextUtils.isEmpty(bean.encoding) ? "utf-8" : bean.encoding;
        JsonObject json = new JsonObject();
        // position and length are parsed with fallbacks of 0 and Integer.MAX_VALUE, so omitting
        // both asks FileUtils.readFile for everything from the start. The decoded string is sent
        // as {"data":...}.
        json.addProperty("data", FileUtils.readFile(filePath, StringUtils.getInteger(bean.position, 0), StringUtils.getInteger(bean.length, Integer.MAX_VALUE), encoding));
        webView.loadJs(callback, "null", json.toString());
    }

    /**
     * 异步读取目录内容
     */
    public void readdir(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // An empty dirPath gets code 2; a path that is missing or not a directory also gets code
        // 2, with the path in the message.
        if (TextUtils.isEmpty(bean.dirPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "dirPath为空"), "null");
            return;
        }
        File dirFile = new File(bean.dirPath);
        if (!dirFile.isDirectory()) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.dirPath + "目录不存在"), "null");
            return;
        }
        // File.list returns bare names, not full paths, so the page must join them with dirPath
        // itself. The JSON is sent to the page and also logged.
        String[] list = dirFile.list();
        webView.loadJs(callback, "null", "{\"files\":" + gson.toJson(list) + "}");
        LogUtils.d("{\"files\":" + gson.toJson(list) + "}");
    }

    /**
     * 同步读取目录内容
     */
    public String readdirSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Every failure returns {"files":[]}, so an empty directory and an invalid path look the
        // same to the caller.
        if (TextUtils.isEmpty(bean.dirPath)) {
            return "{\"files\":[]}";
        }
        File dirFile = new File(bean.dirPath);
        if (!dirFile.isDirectory()) {
            return "{\"files\":[]}";
        }
        String[] list = dirFile.list();
        return "{\"files\":" + gson.toJson(list) + "}";
    }

    /**
     * 异步读取本地文件内容
     */
    public void readFile(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Checks run in order: empty path gets code 2, missing file gets code 6, then the position
        // bound, then the read itself.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, bean.filePath + "不存在"), "null");
            return;
        }

        // Absent values fall back to position 0 and length Integer.MAX_VALUE, meaning read to the
        // end from the start.
        int start = StringUtils.getInteger(bean.position, 0);
        int length = StringUtils.getInteger(bean.length, Integer.MAX_VALUE);
        String encoding = "utf-8";
        if (!TextUtils.isEmpty(bean.encoding)) {
            encoding = bean.encoding;
        }

        // Only a start strictly beyond the size is rejected, with code 5, so position may equal
        // the file length. For a 10-byte file, position 10 passes and position 11 is rejected.
        if (start > FileUtils.getFileSize(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(5, "position不能大于文件长度。有效范围为[0, fileLength]"), "null");
            return;
        }

        String data = FileUtils.readFile(bean.filePath, start, length, encoding);

        // An empty string from readFile, whatever its cause, is answered with code 4 and names the
        // encoding in the message. That includes reading an empty file or starting exactly at the
        // end.
        if (TextUtils.isEmpty(data)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "不支持该格式读取" + encoding), "null");
            return;
        }

        JsonObject json = new JsonObject();
        json.addProperty("data", data);
        webView.loadJs(callback, "null", json.toString());
    }

    /**
     * 同步读取本地文件内容
     */
    public String readFileSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Starts from {"data":""} and returns it unchanged on every failure, so the caller cannot
        // tell a missing file from an empty read.
        JsonObject json = new JsonObject();
        json.addProperty("data", "");
        if (TextUtils.isEmpty(bean.filePath)) {
            return json.toString();
        }
        if (!FileUtils.fileIsExists(bean.filePath)) {
            return json.toString();
        }

        int start = StringUtils.getInteger(bean.position, 0);
        int length = StringUtils.getInteger(bean.length, Integer.MAX_VALUE);
        String encoding = "utf-8";
        if (!TextUtils.isEmpty(bean.encoding)) {
            encoding = bean.encoding;
        }

        if (start > FileUtils.getFileSize(bean.filePath)) {
            return json.toString();
        }

        String data = FileUtils.readFile(bean.filePath, start, length, encoding);

        if (TextUtils.isEmpty(data)) {
            return json.toString();
        }

        // addProperty replaces the empty placeholder with the decoded text.
        json.addProperty("data", data);
        return json.toString();
    }

    /**
     * 删除该小程序下已保存的本地缓存文件
     */
    @JavascriptInterface
    public void removeSavedFile(String paramsJson) {
        // Input that fails checkedJson is dropped without a callback.
        if (JsApiManager.checkedJson(paramsJson)) {
            JsRemoveFileBean jsRemoveFileBean = gson.fromJson(paramsJson, JsRemoveFileBean.class);
            // A missing data object or an empty filePath gets code 2; nothing else is treated as
            // an error.
            if (jsRemoveFileBean.data == null || TextUtils.isEmpty(jsRemoveFileBean.data.filePath)) {
                webView.loadJs(jsRemoveFileBean.callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
                return;
            }
            File saveFile = new File(jsRemoveFileBean.data.filePath);

            // Only a regular file is deleted; a directory or a missing path is left alone, and
            // success is still reported.
            if (FileUtils.isFile(saveFile)) {
                FileUtils.deleteFile(jsRemoveFileBean.data.filePath);
            }

            webView.loadJs(jsRemoveFileBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 异步重命名文件，可以把文件从 oldPath 移动到 newPath
     */
    public void rename(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Both paths are required (code 2). oldPath must exist, and newPath is created when absent
        // before FileNameUtil.rename runs; a failure to create it gives code 2.
        if (TextUtils.isEmpty(bean.newPath) || TextUtils.isEmpty(bean.oldPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "path为空"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.oldPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.oldPath + "不存在"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.newPath) && !FileUtils.createFile(bean.newPath)) { // 文件不存在，且创建失败
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.newPath + "创建失败"), "null");
            return;
        }

        try {
            // Any exception thrown by FileNameUtil.rename is answered with code -1 and its
            // message.
            FileNameUtil.rename(bean.oldPath, bean.newPath);
            webView.loadJs(callback, "null", "{\"success\":true}");
        } catch (Exception e) {
            e.printStackTrace();
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, e.getMessage()), "null");
        }
    }

    /**
     * 同步重命名文件，可以把文件从 oldPath 移动到 newPath
     */
    public String renameSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same checks as rename, but an exception is returned as code 2 with an empty message, so
        // the cause does not reach the caller.
        if (TextUtils.isEmpty(bean.newPath) || TextUtils.isEmpty(bean.oldPath)) {
            return BaseApiManager.getErrorJson(2, "参数为空");
        }
        if (!FileUtils.fileIsExists(bean.oldPath)) {
            return BaseApiManager.getErrorJson(2, bean.oldPath + "文件不存在");
        }
        if (!FileUtils.fileIsExists(bean.newPath) && !FileUtils.createFile(bean.newPath)) { // 文件不存在，且创建失败
            return BaseApiManager.getErrorJson(2, bean.newPath + "创建失败");
        }

        try {
            FileNameUtil.rename(bean.oldPath, bean.newPath);
            return "{\"success\":true}";
        } catch (Exception e) {
            e.printStackTrace();
            return BaseApiManager.getErrorJson(2, "");
        }
    }

    /**
     * 异步删除目录
     */
    public void rmdir(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // An empty dirPath and a missing path are both answered with code 2.
        if (TextUtils.isEmpty(bean.dirPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "dirPath为空"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.dirPath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.dirPath + "不存在"), "null");
            return;
        }
        // Removal goes through FileUtils.deleteFile, the same helper used for plain files. Success
        // is reported once it returns, without inspecting any result.
        if (FileUtils.fileIsExists(bean.dirPath)) {
            FileUtils.deleteFile(bean.dirPath);
        }
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * 同步删除目录
     */
    public String rmdirSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same checks and deletion as rmdir, with every outcome returned as a string.
        if (TextUtils.isEmpty(bean.dirPath)) {
            return BaseApiManager.getErrorJson(2, "dirPath为空");
        }
        if (!FileUtils.fileIsExists(bean.dirPath)) {
            return BaseApiManager.getErrorJson(2, bean.dirPath + "不存在");
        }
        if (FileUtils.fileIsExists(bean.dirPath)) {
            FileUtils.deleteFile(bean.dirPath);
        }
        return "{\"success\":true}";
    }

    /**
     * 保存文件到本地
     */
    @JavascriptInterface
    public void saveFile(String paramsJson) {
        // Input that fails checkedJson gets no callback.
        if (JsApiManager.checkedJson(paramsJson)) {
            JsSaveFileBean jsSaveFileBean = gson.fromJson(paramsJson, JsSaveFileBean.class);
            // A null data object or an empty tempFilePath gets code 2; tempFilePath must then be a
            // regular file, or the call gets code 6.
            if (jsSaveFileBean.data == null || TextUtils.isEmpty(jsSaveFileBean.data.tempFilePath)) {
                webView.loadJs(jsSaveFileBean.callback, BaseApiManager.getErrorJson(2, "tempFilePath为空"), "null");
                return;
            }

            File saveFile = new File(jsSaveFileBean.data.tempFilePath);
            if (!FileUtils.isFile(saveFile)) {
                webView.loadJs(jsSaveFileBean.callback, BaseApiManager.getErrorJson(6, jsSaveFileBean.data.tempFilePath + "文件不存在"), "null");
                return;
            }

            try {
                // The copy keeps the source file's name inside the saved-file folder, so two temp
                // files with the same name map to the same saved path. Joining by concatenation
                // relies on the folder path ending with a separator.
                String newFilePath = FolderUtils.getWXAPIFileFolder(activity) + saveFile.getName();
                FileUtils.copy(saveFile.getAbsolutePath(), newFilePath);
                // The saved path is placed into hand-built JSON between quotes without escaping.
                String json = "{\"savedFilePath\":" + "\"" + newFilePath + "\"" + "}";
                webView.loadJs(jsSaveFileBean.callback, "null", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 同步保存文件到本地
     */
    public String saveFileSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Starts from {"savedFilePath":""}; an empty path, a non-file or a failed copy all return
        // that empty value.
        JsonObject json = new JsonObject();
        json.addProperty("savedFilePath", "");
        if (TextUtils.isEmpty(bean.tempFilePath)) {
            return json.toString();
        }

        File saveFile = new File(bean.tempFilePath);
        if (!FileUtils.isFile(saveFile)) {
            return json.toString();
        }

        try {
            String newFilePath = FolderUtils.getWXAPIFileFolder(activity) + saveFile.getName();
            FileUtils.copy(saveFile.getAbsolutePath(), newFilePath);
            // Only after FileUtils.copy returns without throwing is the placeholder replaced with
            // the new path.
            json.addProperty("savedFilePath", newFilePath);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 异步获取文件 Stats 对象
     */
    public void stat(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Uses the path field. Empty and missing paths both get code 2; otherwise getStats builds
        // the answer.
        if (TextUtils.isEmpty(bean.path)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "path为空"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.path)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.path + "不存在"), "null");
            return;
        }

        webView.loadJs(callback, "null", getStats(bean.path));
    }

    /**
     * 同步获取文件 Stats 对象
     */
    public String statSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Bad input does not produce an error JSON. A Stats-shaped object built from an empty path
        // is returned instead, so the caller always receives the same keys.
        if (TextUtils.isEmpty(bean.path)) {
            return getStats("");
        }

        if (!FileUtils.fileIsExists(bean.path)) {
            return getStats("");
        }

        return getStats(bean.path);
    }

    /**
     * 异步对文件内容进行截断操作
     */
    public void truncate(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // An empty path or a missing file gets code 2.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.filePath + "不存在"), "null");
            return;
        }
        // A missing length passes the fallback 0 to interceptFile. Success is reported without
        // looking at the boolean it returns, unlike ftruncate.
        FileUtils.interceptFile(bean.filePath, StringUtils.getInteger(bean.length, 0));
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * 同步对文件内容进行截断操作
     */
    public String truncateSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same checks as truncate. The interceptFile result is ignored here as well, and success
        // is returned.
        if (TextUtils.isEmpty(bean.filePath)) {
            return BaseApiManager.getErrorJson(2, "filePath为空");
        }
        if (!FileUtils.fileIsExists(bean.filePath)) {
            return BaseApiManager.getErrorJson(2, bean.filePath + "不存在");
        }
        FileUtils.interceptFile(bean.filePath, StringUtils.getInteger(bean.length, 0));
        return "{\"success\":true}";
    }

    /**
     * 异步删除文件
     */
    public void unlink(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // An empty path is the only error, with code 2. A path that does not exist is skipped and
        // still reported as success, so deleting twice succeeds both times.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath文件不存在"), "null");
            return;
        }
        if (FileUtils.fileIsExists(bean.filePath)) {
            FileUtils.deleteFile(bean.filePath);
        }
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    /**
     * 同步删除文件
     */
    public String unlinkSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same behaviour as unlink, returned as a string.
        if (TextUtils.isEmpty(bean.filePath)) {
            return BaseApiManager.getErrorJson(2, "filePath文件不存在");
        }
        if (FileUtils.fileIsExists(bean.filePath)) {
            FileUtils.deleteFile(bean.filePath);
        }
        return "{\"success\":true}";
    }

    /**
     * 异步解压文件
     */
    public void unzip(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Both targetPath and zipFilePath are required; an empty one gets code 2.
        if (TextUtils.isEmpty(bean.targetPath) || TextUtils.isEmpty(bean.zipFilePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "targetPath/zipFilePath参数为空"), "null");
            return;
        }
        // 源文件不存在
        if (!FileUtils.fileIsExists(bean.zipFilePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.zipFilePath + "路径不存在"), "null");
            return;
        }
        // 如果不是zip文件，则返回异常
        if (!bean.zipFilePath.endsWith(".zip")) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, bean.zipFilePath + "不是zip文件"), "null");
            return;
        }
        try {
            // Any exception from ZipUtils.unZipFolder is answered with code -1 and its message;
            // success is sent only when it returns normally.
            ZipUtils.unZipFolder(bean.zipFilePath, bean.targetPath);
            webView.loadJs(callback, "null", "{\"success\":true}");
        } catch (Exception e) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, e.getMessage()), "null");
        }
    }

    /**
     * 异步写文件
     */
    public void write(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Requires a non-empty fd and non-empty data (code 2 each), then an fd known to
        // openFileMap (code 5).
        if (TextUtils.isEmpty(bean.fd)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "fd为空"), "null");
            return;
        }
        if (TextUtils.isEmpty(bean.data)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "data为空"), "null");
            return;
        }

        String filePath = openFileMap.get(bean.fd);

        if (TextUtils.isEmpty(filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(5, "无效的文件描述符"), "null");
            return;
        }

        // Encoding falls back to "utf-8" when absent.
        String encoding = "utf-8";
        if (!TextUtils.isEmpty(bean.encoding)) {
            encoding = bean.encoding;
        }

        // position falls back to -1 when absent or unparsable, and that value is passed to
        // FileUtils.writeFile as is.
        boolean b = FileUtils.writeFile(filePath, bean.data.getBytes(), StringUtils.getInteger(bean.position, -1));

        JsonObject json = new JsonObject();
        if (b) {
            try {
                // bytesWritten is the length of data in the chosen encoding. For example "héllo"
                // in utf-8 counts 6, because é takes two bytes.
                int byteLength = bean.data.getBytes(encoding).length;
                json.addProperty("bytesWritten", byteLength);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // A failed write reports bytesWritten 0 rather than an error, so the page must check
            // the count.
            json.addProperty("bytesWritten", 0);
        }
        webView.loadJs(callback, "null", json.toString());
    }

    /**
     * 异步写文件
     */
    public void writeFile(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // The checks are an empty filePath and empty data, each with code 2. A missing file is
        // created; only when creation fails does the call answer code 2 with a message about the
        // parent folder.
        if (TextUtils.isEmpty(bean.filePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
            return;
        }
        if (TextUtils.isEmpty(bean.data)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "data为空"), "null");
            return;
        }
        if (!FileUtils.fileIsExists(bean.filePath) && !FileUtils.createFile(bean.filePath)) {// 如果文件不存在创建文件
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "指定的 filePath 所在目录不存在"), "null");
            return;
        }

        // The default encoding name here is "utf8", where read and write use "utf-8".
        String encoding = "utf8";
        if (!TextUtils.isEmpty(bean.encoding)) {
            encoding = bean.encoding;
        }

        try {
            // FileUtils.saveFile receives the bytes encoded in the chosen encoding, and its
            // boolean decides success or code 2. An unknown encoding name raises
            // UnsupportedEncodingException before anything is written, and its message is sent
            // with code 2.
            boolean b = FileUtils.saveFile(bean.data.getBytes(encoding), bean.filePath);
            if (b) {
                webView.loadJs(callback, "null", "{\"success\":true}");
            } else {
                webView.loadJs(callback, BaseApiManager.getErrorJson(2, "写入数据失败"), "null");
            }
        } catch (UnsupportedEncodingException e) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, e.getMessage()), "null");
        }
    }

    /**
     * 同步写文件
     */
    public String writeFileSync(JsOperateFileSystemManagerBean.DataBean bean) {
        // Same checks and file creation as writeFile, returned as strings.
        if (TextUtils.isEmpty(bean.filePath)) {
            return BaseApiManager.getErrorJson(2, "filePath为空");
        }
        if (TextUtils.isEmpty(bean.data)) {
            return BaseApiManager.getErrorJson(2, "data为空");
        }
        if (!FileUtils.fileIsExists(bean.filePath) && !FileUtils.createFile(bean.filePath)) {
            return BaseApiManager.getErrorJson(2, "指定的 filePath 所在目录不存在");
        }

        String encoding = "utf8";
        if (!TextUtils.isEmpty(bean.encoding)) {
            encoding = bean.encoding;
        }
        // b stays false when the encoding is unsupported, so that case ends in the same code 2
        // result as a failed save.
        boolean b = false;

        try {
            b = FileUtils.saveFile(bean.data.getBytes(encoding), bean.filePath);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (b) {
            return "{\"success\":true}";
        } else {
            return BaseApiManager.getErrorJson(2, "写入失败");
        }
    }

    /**
     * 同步写文件
     */
    public String writeSync(JsOperateFileSystemManagerBean.DataBean bean) {

        // Starts from {"bytesWritten":0}; every failure, including an empty fd, empty data or an
        // unknown fd, returns that count instead of an error JSON.
        JsonObject json = new JsonObject();
        json.addProperty("bytesWritten", 0);

        if (TextUtils.isEmpty(bean.fd)) {
            return json.toString();
        }
        if (TextUtils.isEmpty(bean.data)) {
            return json.toString();
        }

        String filePath = openFileMap.get(bean.fd);
        if (TextUtils.isEmpty(filePath)) {
            return json.toString();
        }

        String encoding = "utf-8";
        if (!TextUtils.isEmpty(bean.encoding)) {
            encoding = bean.encoding;
        }

        // position falls back to -1, as in write. On success the count is the length of data in
        // the chosen encoding, replacing the 0 placeholder.
        boolean saveFile = FileUtils.writeFile(filePath, bean.data.getBytes(), StringUtils.getInteger(bean.position, -1));
        if (saveFile) {
            try {
                int length = bean.data.getBytes(encoding).length;
                json.addProperty("bytesWritten", length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * 异步保存临时文件到本地
     */
    public void saveFile(JsOperateFileSystemManagerBean.DataBean bean, String callback) {
        // Same rules as the top-level saveFile, but the input comes from the shared DataBean: an
        // empty tempFilePath gets code 2 and a path that is not a regular file gets code 6.
        if (TextUtils.isEmpty(bean.tempFilePath)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "tempFilePath为空"), "null");
            return;
        }

        File saveFile = new File(bean.tempFilePath);
        if (!FileUtils.isFile(saveFile)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, bean.tempFilePath + "文件不存在"), "null");
            return;
        }

        try {
            // The file is copied into the saved-file folder under its own name, and the new path
            // is sent as {"savedFilePath":"..."}.
            String newFilePath = FolderUtils.getWXAPIFileFolder(activity) + saveFile.getName();
            FileUtils.copy(saveFile.getAbsolutePath(), newFilePath);
            String json = "{\"savedFilePath\":" + "\"" + newFilePath + "\"" + "}";
            webView.loadJs(callback, "null", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
