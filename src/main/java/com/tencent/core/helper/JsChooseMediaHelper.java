/*
 * Handles a web page's request to pick images or videos from the album or camera and answers
 * through the request's callback name. The constructor stores the callback and decodes the
 * optional data block into media, size and source codes, plus a capped video duration, the camera
 * facing and a count. show either opens one picker directly or, when both sources are allowed,
 * first asks the user through a bottom action sheet. Every route ends in the listener from
 * getResultCallback, which serializes results with getSuccessJson or reports cancel and error
 * codes. The private setters run only from initData, so the fields are fixed once construction
 * ends.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.util.BitmapUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsChooseMediaBean;
import com.tencent.core.bean.jsbean.JsCreateChooseMediaBean;
import com.tencent.core.media.wxselector.MediaSelector;
import com.tencent.core.media.wxselector.MediaSelectorListener;
import com.tencent.core.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class JsChooseMediaHelper
{
    private int mediaType = 0;//媒体文件类型，0为全部,1为图片，2为视频
    private int sizeType = 0;//0为默认，1为原图，2为压缩图，3为全部
    private int sourceType = 0;//0为全部，1为相册，2为拍照
    private boolean isFrontCamera = false;//默认后置
    private int maxDuration = 30;//拍摄视频最长拍摄时
    private int maxCount = 9;//最大选择个数
    private String callback;//回调

    public JsChooseMediaHelper(JsChooseMediaBean data)
    {
        initData(data);
    }

    /**
     * Each picked item yields one entry whose path is the compressed path, else the real path,
     * else getPath. A content: URI is then resolved to a file path before the size and thumbnail
     * are read from it.
     */
    private String getSuccessJson(List<LocalMedia> result)
    {
        JsCreateChooseMediaBean json = new JsCreateChooseMediaBean();
        json.tempFiles = new ArrayList<>(result.size());
        // One type covers all entries: it starts as "image" and flips to "video" as soon as any
        // item is a video, so a mixed selection is reported as "video".
        json.type = "image";
        for (LocalMedia l : result)
        {
            JsCreateChooseMediaBean.TempFilesBean item = new JsCreateChooseMediaBean.TempFilesBean();
            json.tempFiles.add(item);
            if (!TextUtils.isEmpty(l.getCompressPath()))
                item.tempFilePath = l.getCompressPath();
            else
            {
                String path = l.getRealPath();
                if (TextUtils.isEmpty(path))
                    path = l.getPath();
                item.tempFilePath = path;
            }
            if (!TextUtils.isEmpty(item.tempFilePath))
            {
                if (item.tempFilePath.startsWith("content:"))
                {
                    Uri uri= Uri.parse(item.tempFilePath);
                    item.tempFilePath = FileUtils.getPathByUri(ApplicationUtils.getContext(), uri);
                }
            }
            item.size = FileUtils.getFileSize(item.tempFilePath);
            if (PictureMimeType.getMimeType(l.getMimeType()) == PictureMimeType.ofVideo())
            {
                json.type = "video";
                // Integer division by 1000 drops the remainder, so 12500 becomes 12. Only video
                // entries get duration, height, width and a thumbnail path.
                item.duration = l.getDuration() / 1000;
                item.height = l.getHeight();
                item.width = l.getWidth();
                item.thumbTempFilePath = BitmapUtils.getVideoThumbnailPath(ApplicationUtils.getContext(), item.tempFilePath);

            }
        }
        Gson gson = new Gson();
        String json2 = gson.toJson(json);
        return json2;
    }

    private void initData(JsChooseMediaBean data)
    {
        callback = data.callback;
        // The callback is stored before this check so that success, cancel and error replies still
        // reach the page when no data block was sent. Every other field then keeps its default.
        if (data.data == null)
            return;
        setMediaType(data);
        setSizeType(data);
        setSourceType(data);
        if (!TextUtils.isEmpty(data.data.maxDuration))
        {
            // A positive value is capped at 30, so 45 becomes 30; zero or less, or text that is not
            // a number, keeps 30.
            int temp = StringUtils.getInteger(data.data.maxDuration, 0);
            if (temp > 0)
            {
                maxDuration = Math.min(temp, 30);
            }
        }
        if (!TextUtils.isEmpty(data.data.camera))
        {
            // Any value other than "front", ignoring case, keeps the rear-camera default.
            if (data.data.camera.equalsIgnoreCase("front"))
            {
                isFrontCamera = true;
            }
        }
        if (!TextUtils.isEmpty(data.data.count))
        {
            // Zero, negative or text that is not a number keeps 9; there is no upper cap here.
            int temp = StringUtils.getInteger(data.data.count, 0);
            if (temp > 0)
            {
                maxCount = temp;
            }
        }
    }

    private void openAlbum(Activity act, BaseWebView webView)
    {
        // The album route passes maxCount and a literal false, while openCamera passes no count.
        // Both routes get a fresh listener bound to the same callback.
        MediaSelector.openAlbum(act, mediaType, sizeType, false, isFrontCamera, maxDuration, maxCount, getResultCallback(webView));
    }

    private void openCamera(Activity act, BaseWebView webView)
    {
        MediaSelector.openCamera(act, mediaType, sizeType, isFrontCamera, maxDuration, getResultCallback(webView));
    }

    /**
     * Unknown strings leave the current code untouched; for example ["audio"] keeps 0, which means
     * both images and videos.
     */
    private void setMediaType(JsChooseMediaBean bean)
    {
        List<String> list = bean.data.mediaType;
        if (list == null || list.isEmpty())
            return;
        boolean image = list.contains("image");
        boolean video = list.contains("video");
        if (image && video)
            mediaType = 0;
        else if (image)
            mediaType = 1;
        else if (video)
            mediaType = 2;
    }

    private void setSizeType(JsChooseMediaBean bean)
    {
        List<String> list = bean.data.sizeType;
        if (list == null || list.isEmpty())
            return;
        boolean original = list.contains("original");
        boolean compressed = list.contains("compressed");
        if (original && compressed)
            sizeType = 3;
        else if (original)
            sizeType = 1;
        else if (compressed)
            sizeType = 2;
    }

    /**
     * ["camera"] gives 2 and opens the camera directly. A list with both values, or with neither
     * known value, keeps 0 and leads show to the action sheet.
     */
    private void setSourceType(JsChooseMediaBean bean)
    {
        List<String> list = bean.data.sourceType;
        if (list == null || list.isEmpty())
            return;
        boolean camera = list.contains("camera");
        boolean album = list.contains("album");
        if (camera && album)
            sourceType = 0;
        else if (camera)
            sourceType = 2;
        else if (album)
            sourceType = 1;
    }


    public MediaSelectorListener getResultCallback(BaseWebView webView)
    {
        return new MediaSelectorListener()
        {
            @Override
            public void onResult(List<LocalMedia> result)
            {
                // Success always passes "null" as the error argument, so the page tells outcomes
                // apart by which argument is not "null".
                webView.loadJs(callback, "null", getSuccessJson(result));
            }

            @Override
            public void onCancel()
            {
                String error = BaseApiManager.getErrorJson(1, "用户取消");
                webView.loadJs(callback, error, "null");
            }

            @Override
            public void onError(String errorMsg)
            {
                webView.loadJs(callback, BaseApiManager.getErrorJson(4, errorMsg), "null");
            }
        };
    }

    public void show(Activity act, BaseWebView webView)
    {
        // Case 0 leaves the choice to the user: action index 0 opens the camera and index 1 opens
        // the album, matching the order the labels are added. Dismissing the sheet sends code 1,
        // the same reply as a cancel inside the picker.
        switch (sourceType)
        {
            case 0:
                BottomDialog dialog = new BottomDialog(act);
                ArrayList<String> actions = new ArrayList<>();
                actions.add("拍摄");
                actions.add("从相册选择");
                dialog.setActionSheetData(actions, new BottomDialogListener()
                {
                    @Override
                    public void onClick(int index)
                    {
                        if (index == 0)
                            openCamera(act, webView);
                        else if (index == 1)
                            openAlbum(act, webView);
                    }

                    @Override
                    public void onCancel()
                    {
                        String error = BaseApiManager.getErrorJson(1, "用户取消");
                        webView.loadJs(callback, error, "null");
                    }
                });
                break;
            case 1:
                openAlbum(act, webView);
                break;
            case 2:
                openCamera(act, webView);
                break;
        }
    }

}
