/*
 * Bridges page scripts to native media features: picking, compressing, inspecting, previewing and
 * saving images and videos, and driving camera and video player views. Every entry point takes a
 * JSON string, passes it through JsApiManager.checkedJson, parses it with the inherited gson into
 * a request bean, and replies through webView.loadJs with the bean's callback, an error JSON or
 * "null", and a result JSON or "null". Picking and camera work is handed to helper classes. Video
 * player calls go through a service looked up with ARouter, and camera calls use the host
 * activity's CameraViewAdapter. createCameraContext must run before operateCameraContext, which
 * refuses to act until the adapter holds a frame rect.
 */
package com.tencent.core.jsapi.api;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.bean.JsComponentBean;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.proxy.adapter.VideoAdapterService;
import com.tencent.base.proxy.video.VideoAdapterApiService;
import com.tencent.base.util.BitmapUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.adapter.CameraViewAdapter;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.bean.jsbean.JsCameraContextStateBean;
import com.tencent.core.bean.jsbean.JsChooseImageBean;
import com.tencent.core.bean.jsbean.JsChooseMediaBean;
import com.tencent.core.bean.jsbean.JsChooseMessageFile;
import com.tencent.core.bean.jsbean.JsChooseVideoBean;
import com.tencent.core.bean.jsbean.JsCompressImageBean;
import com.tencent.core.bean.jsbean.JsCompressVideoBean;
import com.tencent.core.bean.jsbean.JsCreateImageInfoBean;
import com.tencent.core.bean.jsbean.JsCreateVideoInfoBean;
import com.tencent.core.bean.jsbean.JsGetImageInfoBean;
import com.tencent.core.bean.jsbean.JsGetVideoInfoBean;
import com.tencent.core.bean.jsbean.JsOperateCameraBean;
import com.tencent.core.bean.jsbean.JsPhoteAlbumBean;
import com.tencent.core.bean.jsbean.JsPreviewImageBean;
import com.tencent.core.bean.jsbean.JsPreviewMediaBean;
import com.tencent.core.bean.jsbean.JsSaveVideoBean;
import com.tencent.core.helper.JsCameraHelper;
import com.tencent.core.helper.JsChooseImageHelper;
import com.tencent.core.helper.JsChooseMediaHelper;
import com.tencent.core.helper.JsChooseMessageFileHelper;
import com.tencent.core.helper.JsChooseVideoHelper;
import com.tencent.core.helper.JsCompressVideoHelper;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.media.video.VideoParse;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.util.FileMediaUtils;
import com.tencent.core.util.JumpUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;

public class MediaApi1 extends MapApi {
    /**
     * Built lazily on the first permitted operateCameraContext call and reused afterwards, so it
     * stays bound to the webView and CameraViewAdapter it was first built with.
     */
    private JsCameraHelper jsCameraHelper;

    public MediaApi1(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 选择图片
     */
    @JavascriptInterface
    public void chooseImage(String json) {
        // When checkedJson fails, the method ends without calling loadJs, so the page's callback
        // is never invoked. Every entry point below follows this same gate.
        if (JsApiManager.checkedJson(json)){
            JsChooseImageBean jsChooseImageBean = gson.fromJson(json, JsChooseImageBean.class);
            // The helper runs the whole picker flow and sends its own reply, so this method
            // returns at once without waiting for a result.
            JsChooseImageHelper jsChooseImageHelper = new JsChooseImageHelper(jsChooseImageBean);
            jsChooseImageHelper.showImage(activity, webView);
        }
    }

    /**
     * 选择图片或视频
     */
    @JavascriptInterface
    public void chooseMedia(String json) {
        if (JsApiManager.checkedJson(json)){
            JsChooseMediaBean jsChooseImageBean = gson.fromJson(json, JsChooseMediaBean.class);
            JsChooseMediaHelper jsChooseImageHelper = new JsChooseMediaHelper(jsChooseImageBean);
            jsChooseImageHelper.show(activity, webView);
        }
    }


    /**
     * 聊天记录选择文件
     */
    @JavascriptInterface
    public void chooseMessageFile(String json) {
        if (JsApiManager.checkedJson(json)){
            JsChooseMessageFile jsChooseImageBean = gson.fromJson(json, JsChooseMessageFile.class);
            // Unlike the other picker helpers, this one receives activity and webView in its
            // constructor and again in show.
            JsChooseMessageFileHelper jsChooseImageHelper = new JsChooseMessageFileHelper(activity, webView,jsChooseImageBean);
            jsChooseImageHelper.show(activity, webView);
        }
    }

    /**
     * 选择视频
     */
    @JavascriptInterface
    public void chooseVideo(String json) {
        if (JsApiManager.checkedJson(json)){
            JsChooseVideoBean jsChooseVideoBean = gson.fromJson(json, JsChooseVideoBean.class);
            JsChooseVideoHelper jsChooseVideoHelper = new JsChooseVideoHelper(jsChooseVideoBean);
            jsChooseVideoHelper.show(activity, webView);
        }
    }

    /**
     * 压缩图片
     */
    @JavascriptInterface
    public void compressImage(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsCompressImageBean jsCompressImageBean = gson.fromJson(json, JsCompressImageBean.class);
            // A missing or empty src is reported with code 2, and the result is "null".
            if (TextUtils.isEmpty(jsCompressImageBean.data.src)) {
                String jsErrorData = BaseApiManager.getErrorJson(2, "src为空");
                webView.loadJs(jsCompressImageBean.callback, jsErrorData, "null");
                return;
            }
            if (!FileUtils.fileIsExists(jsCompressImageBean.data.src)) {
                String jsErrorData = BaseApiManager.getErrorJson(2, "src路径不存在");
                webView.loadJs(jsCompressImageBean.callback, jsErrorData, "null");
                return;
            }
            // Only paths ending in lower-case ".jpg" are re-encoded. Any other path, for example
            // "a.png" or "a.JPG", comes back unchanged as tempFilePath, so a caller that gets past
            // the checks always receives a path.
            if (jsCompressImageBean.data.src.endsWith(".jpg")) {
                LogUtils.d("原始大小：" + FileUtils.getFileSize(jsCompressImageBean.data.src));
                // Decodes the full image at its original resolution. Size drops only through JPEG
                // quality, not through scaling.
                Bitmap bitmap = BitmapFactory.decodeFile(jsCompressImageBean.data.src);
                int quality = jsCompressImageBean.data.quality;
                // Replaces an out-of-range quality with 80. For example, 150 or -5 becomes 80,
                // while 0 and 100 are kept. The local copy is used only for this check, and the
                // bean field is what gets passed on.
                if (quality < 0 || quality > 100) {
                    jsCompressImageBean.data.quality = 80;
                }
                // Writes a new file through BitmapUtils. The source file at src is left as it is.
                String filePath = BitmapUtils.saveBitmapToSdCard(activity, bitmap, "jpg", jsCompressImageBean.data.quality);
                LogUtils.d("压缩后大小：" + FileUtils.getFileSize(filePath));
                LogUtils.d(filePath);
                // The result JSON is built by string concatenation around the new path.
                webView.loadJs(jsCompressImageBean.callback, "null", "{\"tempFilePath\":\"" + filePath + "\"}");
            } else {
                webView.loadJs(jsCompressImageBean.callback, "null", "{\"tempFilePath\":\"" + jsCompressImageBean.data.src + "\"}");

            }
        }
    }

    /**
     * 压缩视频
     */
    @JavascriptInterface
    public void compressVideo(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsCompressVideoBean jsCompressVideoBean = gson.fromJson(json, JsCompressVideoBean.class);
            JsCompressVideoHelper jsCompressVideoHelper = new JsCompressVideoHelper(activity, webView);
            // Exceptions thrown by the helper are only printed here, and this method sends no
            // error reply of its own.
            try {
                jsCompressVideoHelper.compressVideo(jsCompressVideoBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建相机上下文
     */
    @JavascriptInterface
    public String createCameraContext(String json) {
        if (JsApiManager.checkedJson(json)) {
            // Requires the host activity to be a WeDaActivity, because the cast here is unchecked.
            // operateCameraContext tests with instanceof first.
            WeDaActivity weDaActivity = (WeDaActivity) activity;
            CameraViewAdapter cameraViewAdapter = weDaActivity.getCameraViewAdapter();
            JsComponentBean jsComponentBean = gson.fromJson(json, JsComponentBean.class);
            if (jsComponentBean.data == null) {
                String errorData = BaseApiManager.getErrorJson(1, "data对象参数为空");
                webView.loadJs(jsComponentBean.callback, errorData, "null");
                return "";
            }
            // Rejects only when both spans are empty or inverted. For example, top 0, bottom 300,
            // left 200, right 100 passes, because the vertical span is valid, and produces a Rect
            // whose width is negative.
            if ((jsComponentBean.data.top >= jsComponentBean.data.bottom && jsComponentBean.data.left >= jsComponentBean.data.right)) {
                LogUtils.d("相机位置参数解析异常");
                String errorData = BaseApiManager.getErrorJson(1, "相机位置参数解析异常");
                webView.loadJs(jsComponentBean.callback, errorData, "null");
                return "";
            }
            Rect rect = new Rect(jsComponentBean.data.left, jsComponentBean.data.top, jsComponentBean.data.right, jsComponentBean.data.bottom);
            // setFrame touches views, so it is posted to the main thread. The id is returned
            // before the frame has actually been applied.
            ApplicationUtils.getMainHander().post(() -> {
                cameraViewAdapter.setFrame(jsComponentBean.data.id, rect);
            });
            // The camera id goes back as the synchronous return value of the script call. On
            // failure the return value is an empty string and the error goes through the callback.
            return jsComponentBean.data.id;
        }
        return "";
    }

    /**
     * 创建视频上下文
     */
    @JavascriptInterface
    public void createVideoContext(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsComponentBean jsComponentBean = gson.fromJson(json, JsComponentBean.class);
            if (jsComponentBean == null) return;
            // A missing data object or an empty id is reported with code 2.
            if (jsComponentBean.data == null || TextUtils.isEmpty(jsComponentBean.data.id)) {
                webView.loadJs(jsComponentBean.callback, BaseApiManager.getErrorJson(2, "videoId为空"), "null");
                return;
            }
            // Requires a WebViewActivity host. The video adapter comes from that activity and may
            // be null when no player view exists.
            WebViewActivity webViewActivity = (WebViewActivity) activity;
            VideoAdapterService videoAdapter = webViewActivity.getVideoAdapter();
            if (videoAdapter != null) {
                // The player implementation is resolved at runtime by its route and may be absent.
                // In that case, and when the adapter is null, only a debug toast appears and no
                // callback is sent.
                VideoAdapterApiService videoApi = (VideoAdapterApiService) ARouter.getInstance().build("/videoPlayer/VideoAdapterApiImpl").navigation();
                if (videoApi != null) {
                    // Forwards the raw json unchanged, and the video module parses the rest of it.
                    videoApi.createVideoContext(webView, videoAdapter, json);
                } else {
                    UIUtils.showToastDebug(webViewActivity, "播放器模块未加载");
                }
            } else {
                UIUtils.showToastDebug(webViewActivity, "播放器模块未加载");
            }
        }
    }

    /**
     * 获取图片信息
     */
    @JavascriptInterface
    public void getImageInfo(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsGetImageInfoBean jsGetImageInfoBean = gson.fromJson(json, JsGetImageInfoBean.class);
            if (jsGetImageInfoBean == null || jsGetImageInfoBean.data == null || TextUtils.isEmpty(jsGetImageInfoBean.data.src)) {
                webView.loadJs(jsGetImageInfoBean.callback,
                        BaseApiManager.getErrorJson(2, "src为空"), "null");
                return;
            }
            String src = jsGetImageInfoBean.data.src;
            // Glide loads src, a URL or a local path, asynchronously and calls onResourceReady on
            // the main thread. The reply is therefore sent after this method has returned.
            Glide.with(activity).asBitmap().load(src).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> glideAnimation) {
                    if (bitmap == null) {
                        webView.loadJs(jsGetImageInfoBean.callback, BaseApiManager.getErrorJson(-1,
                                "图片加载出错"), "null");
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The rotation angle and the MIME type are both read from the original src,
                    // not from the decoded bitmap alone.
                    int angle = BitmapUtils.readPictureDegree(src);
                    // Strips the "image/" prefix. For example, "image/png" becomes "png", which
                    // serves both as the reported type and as the extension of the local copy.
                    String type = BitmapUtils.readPictureType(src, bitmap).replace("image/", "");
                    //保存到本地，返回本地路径
                    String localPath = BitmapUtils.saveBitmapToSdCard(activity, bitmap, type);
                    JsCreateImageInfoBean jsCreateImageInfoBean = new JsCreateImageInfoBean();
                    jsCreateImageInfoBean.width = width;
                    jsCreateImageInfoBean.height = height;
                    jsCreateImageInfoBean.path = localPath;
                    jsCreateImageInfoBean.type = type;
                    // Maps 0 to "up", 180 to "down", 90 to "right" and 270 to "left". Any other
                    // angle leaves orientation at the bean's default.
                    if (angle == 0) {
                        jsCreateImageInfoBean.orientation = "up";
                    } else if (angle == 180) {
                        jsCreateImageInfoBean.orientation = "down";
                    } else if (angle == 90) {
                        jsCreateImageInfoBean.orientation = "right";
                    } else if (angle == 270) {
                        jsCreateImageInfoBean.orientation = "left";
                    }
                    webView.loadJs(jsGetImageInfoBean.callback, "null", gson.toJson(jsCreateImageInfoBean));
                }
            });
        }
    }

    /**
     * 获取视频信息
     */
    @JavascriptInterface
    public void getVideoInfo(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsGetVideoInfoBean jsGetVideoInfoBean = gson.fromJson(json, JsGetVideoInfoBean.class);
            if (jsGetVideoInfoBean.data == null || TextUtils.isEmpty(jsGetVideoInfoBean.data.src)) {
                webView.loadJs(jsGetVideoInfoBean.callback, BaseApiManager.getErrorJson(2, "src为空"), "null");
                return;
            }
            // Accepts only existing local files, so a URL is rejected here with code 2.
            if (!FileUtils.fileIsExists(jsGetVideoInfoBean.data.src)) {
                String jsErrorData = BaseApiManager.getErrorJson(2, "src路径不存在");
                webView.loadJs(jsGetVideoInfoBean.callback, jsErrorData, "null");
                return;
            }
            VideoParse videoParse = new VideoParse(jsGetVideoInfoBean.data.src);
            JsCreateVideoInfoBean jsCreateVideoInfoBean = new JsCreateVideoInfoBean();

            // Rotation 0 or -1 gives "up" and 180 gives "down". Every other value, including 90
            // and 270, also gives "up", so "down" is the only distinct orientation reported.
            if (videoParse.getRotation() == 0 || videoParse.getRotation() == -1) {
                jsCreateVideoInfoBean.orientation = "up";
            } else if (videoParse.getRotation() == 180) {
                jsCreateVideoInfoBean.orientation = "down";
            } else {
                jsCreateVideoInfoBean.orientation = "up";
            }
            jsCreateVideoInfoBean.type = videoParse.getType();
            jsCreateVideoInfoBean.duration = videoParse.getDuration();
            jsCreateVideoInfoBean.size = videoParse.getSize();
            jsCreateVideoInfoBean.width = videoParse.getWidth();
            jsCreateVideoInfoBean.height = videoParse.getHeight();
            jsCreateVideoInfoBean.fps = videoParse.getFps();
            jsCreateVideoInfoBean.bitrate = videoParse.getBitrate();
            // Logs with a fresh Gson instance, while the reply is serialized with the shared gson.
            LogUtils.d(new Gson().toJson(jsCreateVideoInfoBean));
            webView.loadJs(jsGetVideoInfoBean.callback, "null", gson.toJson(jsCreateVideoInfoBean));
        }
    }

    /**
     * 操作相机上下文
     */
    @JavascriptInterface
    public void operateCameraContext(String json) {
        if (!JsApiManager.checkedJson(json)) return;
        JsOperateCameraBean jsOperateCameraBean = gson.fromJson(json, JsOperateCameraBean.class);
        // A missing data object or an empty type is reported with code 2 before any activity or
        // permission work starts.
        if (jsOperateCameraBean.data == null || TextUtils.isEmpty(jsOperateCameraBean.data.type)) {
            webView.loadJs(jsOperateCameraBean.callback, BaseApiManager.getErrorJson(2, "type不能为空"), "null");
            return;
        }
        // Only a WeDaActivity host can run the camera. With any other host the call ends with no
        // reply.
        if (activity instanceof WeDaActivity) {
            WeDaActivity weDaActivity = (WeDaActivity) activity;
            CameraViewAdapter cameraViewAdapter = weDaActivity.getCameraViewAdapter();
            // A null rect is taken to mean the camera frame has not been set yet, and the page is
            // told to call createCameraContext first. That call posts setFrame asynchronously, so
            // the order of the two calls matters.
            if (cameraViewAdapter.getRect() == null) {
                webView.loadJs(jsOperateCameraBean.callback, BaseApiManager.getErrorJson(2, "请先调用createCameraContext设置位置参数"), "null");
                return;
            }
            // Storage, audio and camera permissions are requested as a single set. When
            // PermissionManager reports refusal, the page gets code 5.
            String[] permissions = new String[3];
            permissions[0] = Manifest.permission.
                    WRITE_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.RECORD_AUDIO;
            permissions[2] = Manifest.permission.CAMERA;
            PermissionManager.getInstance().checkPermission(activity, permissions, new PermissionManager.PermissionListener() {
                @Override
                public void accept() {
                    // Created inside accept, so no helper exists until permission has been granted
                    // at least once.
                    if (jsCameraHelper == null) {
                        jsCameraHelper = new JsCameraHelper(webView, cameraViewAdapter);
                    }
                    // The camera operation drives views, so it is posted to the main thread. The
                    // helper is responsible for replying to the callback.
                    ApplicationUtils.getMainHander().post(() -> {
                        jsCameraHelper.go(jsOperateCameraBean);
                    });
                }

                @Override
                public void refuse() {
                    webView.loadJs(jsOperateCameraBean.callback, BaseApiManager.getErrorJson(5, "权限被拒，无法使用该功能"), "null");

                }
            });
        }
    }

    /**
     * 操作video
     */
    @JavascriptInterface
    public void operateVideoContext(String json) {
        if (!JsApiManager.checkedJson(json)) return;
        // Same lookup pattern as createVideoContext: WebViewActivity cast, adapter check, then the
        // routed player service, with only a debug toast when either is missing.
        WebViewActivity webViewActivity = (WebViewActivity) activity;
        VideoAdapterService videoAdapter = webViewActivity.getVideoAdapter();
        if (videoAdapter != null) {
            VideoAdapterApiService videoApi = (VideoAdapterApiService) ARouter.getInstance().build("/videoPlayer/VideoAdapterApiImpl").navigation();
            if (videoApi != null) {
                // The whole json, callback included, is handed to the player module, which
                // interprets the operation.
                videoApi.operateVideoContext(webView, videoAdapter, json);
            } else {
                UIUtils.showToastDebug(webViewActivity, "播放器模块未加载");
            }
        } else {
            UIUtils.showToastDebug(webViewActivity, "播放器模块未加载");
        }
    }


    /**
     * 预览图片
     */
    @JavascriptInterface
    public void previewImage(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsPreviewImageBean jsPreviewImageBean = gson.fromJson(json, JsPreviewImageBean.class);
            // A missing data object or a null or empty urls list is reported with code 2.
            if (jsPreviewImageBean.data == null || jsPreviewImageBean.data.urls == null || jsPreviewImageBean.data.urls.isEmpty()) {
                webView.loadJs(jsPreviewImageBean.callback, BaseApiManager.getErrorJson(2,
                        "urls为空"), "null");
                return;
            }
            // current is a URL, not an index, and is looked up in urls. For example, urls [a, b,
            // c] with current "b" gives index 1, while "z" or a missing current gives -1, which is
            // then clamped to 0.
            int current = jsPreviewImageBean.data.urls.indexOf(jsPreviewImageBean.data.current);
            if (current < 0) {
                current = 0;
            }
            JumpUtils.jumpPreviewImage(activity, jsPreviewImageBean.data.urls, current);
            // Success is reported as soon as the preview screen is launched, not when it is
            // closed.
            webView.loadJs(jsPreviewImageBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 预览媒体
     */
    @JavascriptInterface
    public void previewMedia(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsPreviewMediaBean jsPreviewImageBean = gson.fromJson(json, JsPreviewMediaBean.class);
            if (jsPreviewImageBean.data == null || jsPreviewImageBean.data.sources == null || jsPreviewImageBean.data.sources.isEmpty()) {
                webView.loadJs(jsPreviewImageBean.callback, BaseApiManager.getErrorJson(2,
                        "urls为空"), "null");
                return;
            }
            // Here current is already an index. Only negative values are adjusted, so -2 becomes
            // 0, while 5 is passed on as it is.
            int current = jsPreviewImageBean.data.current;
            if (current < 0) {
                current = 0;
            }
            JumpUtils.jumpPreviewMedia(activity, jsPreviewImageBean.data.sources, current);
            webView.loadJs(jsPreviewImageBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImageToPhotosAlbum(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsPhoteAlbumBean jsPhoteAlbumBean = gson.fromJson(json, JsPhoteAlbumBean.class);
            // An empty filePath is reported with code 2.
            if (TextUtils.isEmpty(jsPhoteAlbumBean.data.filePath)) {
                webView.loadJs(jsPhoteAlbumBean.callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
                return;

            }
            //如果是网络path则先下载后保存
            if (jsPhoteAlbumBean.data.filePath.startsWith("http")) {
                // The "http" prefix test also matches "https". The image is fetched as a bitmap
                // and re-encoded by savePicture, so the gallery receives a decoded copy rather
                // than the original bytes.
                Glide.with(activity).asBitmap()
                        .load(jsPhoteAlbumBean.data.filePath).into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // A failed download is reported with code 3.
                                webView.loadJs(jsPhoteAlbumBean.callback, BaseApiManager.getErrorJson(3,
                                        "下载url图片失败"), "null");

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    //保存图片
                                    String savedPath = FileMediaUtils.savePicture(activity, resource);
                                    // An empty returned path means the gallery insert failed,
                                    // which is reported with code 5.
                                    if (TextUtils.isEmpty(savedPath)) {
                                        webView.loadJs(jsPhoteAlbumBean.callback, BaseApiManager.getErrorJson(5, "图片插入相册失败"), "null");
                                        return;
                                    }
                                    // The remote branch replies with success:true. The local
                                    // branch below instead returns the saved path as tempFilePath.
                                    webView.loadJs(jsPhoteAlbumBean.callback, "null", "{\"success\":true}");
                                }
                            }
                        });
            } else {
                //如果是本地，路径存在则进行图片保存，不存在则返回错误
                if (!FileUtils.fileIsExists(jsPhoteAlbumBean.data.filePath)) {
                    webView.loadJs(jsPhoteAlbumBean.callback, BaseApiManager.getErrorJson(2,
                            "filePath文件不存在"), "null");
                    return;
                }
                // The local file is decoded in full and then re-saved through savePicture, as in
                // the remote branch.
                Bitmap bitmap = BitmapFactory.decodeFile(jsPhoteAlbumBean.data.filePath);
                String fileString = FileMediaUtils.savePicture(activity, bitmap);
                if (TextUtils.isEmpty(fileString)) {
                    webView.loadJs(jsPhoteAlbumBean.callback, BaseApiManager.getErrorJson(5, "图片插入相册失败"), "null");
                    return;
                }
                webView.loadJs(jsPhoteAlbumBean.callback, "null", "{\"tempFilePath\":\""+fileString+"\"}");
            }
        }
    }

    /**
     * 保存视频
     */
    @JavascriptInterface
    public void saveVideoToPhotosAlbum(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsSaveVideoBean jsSaveVideoBean = gson.fromJson(json, JsSaveVideoBean.class);
            // A missing data object or an empty filePath is reported with code 2.
            if (jsSaveVideoBean.data == null || TextUtils.isEmpty(jsSaveVideoBean.data.filePath)){
                webView.loadJs(jsSaveVideoBean.callback, BaseApiManager.getErrorJson(2, "filePath为空"), "null");
                return;
            }
            String filePath = jsSaveVideoBean.data.filePath;
            if (filePath.startsWith("http")){
                //下载保存
                OkGo.<File>get(jsSaveVideoBean.data.filePath)
                        .execute(new FileCallback(FolderUtils.getDownLoadFolder(activity), null) {
                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                                LogUtils.d("视频下载失败：" + response.getException().getMessage());
                                // The error code is the HTTP response code, and the message comes
                                // from the response's exception.
                                webView.loadJs(jsSaveVideoBean.callback, BaseApiManager.getErrorJson(response.code(), response.getException().getMessage()), "null");
                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                                LogUtils.d("视频下载路径：" + response.body().getAbsolutePath());
                                //调用插入视频到系统文件
                                String path = FileMediaUtils.saveVideo(activity, response.body().getAbsolutePath());
                                if(!TextUtils.isEmpty(path)){
                                    webView.loadJs(jsSaveVideoBean.callback, "null", "{\"success\":true}");
                                }else{
                                    webView.loadJs(jsSaveVideoBean.callback, BaseApiManager.getErrorJson(-1, "视频下载成功，插入相册失败"), "null");
                                }
                            }
                        });
            }else{
                //直接保存
                if (!FileUtils.fileIsExists(jsSaveVideoBean.data.filePath)){
                    // A missing local file is reported with code -1, while an empty filePath was
                    // reported with code 2 above.
                    webView.loadJs(jsSaveVideoBean.callback, BaseApiManager.getErrorJson(-1, "filePath本地路径不存在"), "null");
                    return;

                }
                // Local files are inserted directly, with no download or copy step first.
                String path = FileMediaUtils.saveVideo(activity, jsSaveVideoBean.data.filePath);
                if(!TextUtils.isEmpty(path)){
                    webView.loadJs(jsSaveVideoBean.callback, "null", "{\"success\":true}");
                }else{
                    webView.loadJs(jsSaveVideoBean.callback, BaseApiManager.getErrorJson(5, "视频插入相册失败"), "null");
                }
            }
        }
    }

    /**
     * 设置相机的状态
     */
    @JavascriptInterface
    public void setCameraContextState(String json) {
        if (JsApiManager.checkedJson(json)) {
            JsCameraContextStateBean jsCameraContextStateBean = gson.fromJson(json, JsCameraContextStateBean.class);
            // cameraId is read from the top level of the bean, not from data. When it is empty,
            // the call ends silently with no reply.
            if (TextUtils.isEmpty(jsCameraContextStateBean.cameraId)) {
                return;
            }
            if (activity instanceof WeDaActivity) {
                WebViewActivity weDaActivity = (WebViewActivity) activity;
                CameraViewAdapter cameraViewAdapter = weDaActivity.getCameraViewAdapter();
                // Applies the state directly on the bridge thread rather than posting it to the
                // main handler, and sends no reply to the page.
                cameraViewAdapter.setData(jsCameraContextStateBean);
            }
        }
    }

    /**
     * 设置视频的属性，eg:auto
     */
    @JavascriptInterface
    public void setVideoContextInfo(String json) {
        // Same routed-player pattern as operateVideoContext, forwarding the raw json so the video
        // module can apply attributes such as auto.
        if (!JsApiManager.checkedJson(json)) return;
        //调用播放器设置属性信息
        WebViewActivity webViewActivity = (WebViewActivity) activity;
        VideoAdapterService videoAdapter = webViewActivity.getVideoAdapter();
        if (videoAdapter != null) {
            VideoAdapterApiService videoApi = (VideoAdapterApiService) ARouter.getInstance().build("/videoPlayer/VideoAdapterApiImpl").navigation();
            if (videoApi != null) {
                videoApi.setVideoContextInfo(webView, videoAdapter,json);
            } else {
                UIUtils.showToastDebug(webViewActivity, "播放器模块未加载");
            }
        } else {
            UIUtils.showToastDebug(webViewActivity, "播放器模块未加载");
        }
    }
}
