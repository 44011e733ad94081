/*
 * Handles a web page's request to pick or record a single video and reports it to the page's
 * callback as JSON. Construction reads the source, compression, duration and camera facing from
 * the request's data block. show then opens the album or camera directly or, when both are
 * allowed, asks through a bottom action sheet first. Both open methods pass the listener from
 * getResultCallback. That listener turns the first selected item into a JSON object with
 * getSuccessJson, or sends cancel and error codes.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsChooseVideoBean;
import com.tencent.core.bean.jsbean.JsCreateChooseVideoBean;
import com.tencent.core.media.wxselector.MediaSelector;
import com.tencent.core.media.wxselector.MediaSelectorListener;
import com.tencent.core.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class JsChooseVideoHelper
{
    private int sourceType = 0;
    private boolean compressed = true;
    private int maxDuration = 60;
    private boolean isFrontCamera = false;
    private String callback;

    public JsChooseVideoHelper(JsChooseVideoBean data)
    {
        initData(data);
    }

    private void initData(JsChooseVideoBean data)
    {
        callback = data.callback;
        // Source codes follow the same mapping as the other helpers: camera alone gives 2, album
        // alone gives 1, and both values or none known leave 0.
        List<String> list2 = data.data.sourceType;
        if (list2 != null && !list2.isEmpty())
        {
            boolean camera = list2.contains("camera");
            boolean album = list2.contains("album");
            if (camera && album)
                sourceType = 0;
            else if (camera)
                sourceType = 2;
            else if (album)
                sourceType = 1;
        }
        if (!TextUtils.isEmpty(data.data.compressed))
        {
            // Compression stays on unless the value is "false" in any letter case, so "no" or "0"
            // still compress.
            if (data.data.compressed.equalsIgnoreCase("false"))
            {
                compressed = false;
            }
        }
        if (!TextUtils.isEmpty(data.data.maxDuration))
        {
            // Text that is not a number keeps 60; values above 60 or below 0 become 60, while 0
            // itself is kept.
            int temp = StringUtils.getInteger(data.data.maxDuration, 60);
            maxDuration = temp;
            if (temp > 60 || temp < 0)
            {
                maxDuration = 60;
            }
        }
        if (!TextUtils.isEmpty(data.data.camera))
        {
            // Any value other than "front", ignoring case, keeps the rear camera.
            if (data.data.camera.equalsIgnoreCase("front"))
            {
                isFrontCamera = true;
            }
        }
    }

    private void openAlbum(Activity act, BaseWebView webView)
    {
        // The boolean becomes the same codes the other helpers use for sizeType: 1 for original
        // and 2 for compressed. The album call also passes a literal false, which is handled
        // inside MediaSelector.
        int quality = compressed ? 2 : 1;
        MediaSelector.openVideoAlbum(act, quality, maxDuration, isFrontCamera, false, getResultCallback(webView));
    }

    private void openCamera(Activity act, BaseWebView webView)
    {
        int quality = compressed ? 2 : 1;
        // The camera route gets the same quality, duration limit and facing as the album route, so
        // both choices in the action sheet record under the same limits.
        MediaSelector.openVideoCamera(act, quality, maxDuration, isFrontCamera, getResultCallback(webView));
    }

    public MediaSelectorListener getResultCallback(BaseWebView webView)
    {
        return new MediaSelectorListener()
        {
            @Override
            public void onResult(List<LocalMedia> result)
            {
                // 这里只取第一条数据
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


    public String getSuccessJson(List<LocalMedia> result)
    {
        // Only the first item is read, so the result list must hold at least one entry, or get(0)
        // throws IndexOutOfBoundsException.
        LocalMedia localMedia = result.get(0);
        JsCreateChooseVideoBean bean = new JsCreateChooseVideoBean();
        if (!TextUtils.isEmpty(localMedia.getCompressPath()))
        {
            bean.tempFilePath = localMedia.getCompressPath();
        }
        else
        {
            String path = localMedia.getRealPath();
            if (TextUtils.isEmpty(path))
                path = localMedia.getPath();
            bean.tempFilePath = path;
        }

        // A content: URI is resolved to a file path before it is placed in the reply.
        if (!TextUtils.isEmpty(bean.tempFilePath))
        {
            if (bean.tempFilePath.startsWith("content:"))
            {
                Uri uri = Uri.parse(bean.tempFilePath);
                bean.tempFilePath = FileUtils.getPathByUri(ApplicationUtils.getContext(), uri);
            }
        }
        // Integer division drops the remainder: 59999 becomes 59.
        bean.duration = (int) (localMedia.getDuration() / 1000);
        // Size, height and width come from the media entry, not from the file on disk.
        bean.size = localMedia.getSize();
        bean.height = localMedia.getHeight();
        bean.width = localMedia.getWidth();
        Gson gson = new Gson();
        String str = gson.toJson(bean);
        return str;
    }

    public void show(Activity act, BaseWebView webView)
    {
        // Case 0 shows two actions in order: index 0 opens the camera and index 1 opens the album.
        // Dismissing the sheet answers with code 1, the same code as cancelling inside the picker.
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
