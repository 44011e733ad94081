/*
 * Handles a web page's request to pick files from messages, limited by a count and to all files,
 * videos or images, and returns them as JSON through the request's callback. The constructor
 * stores the activity and web view, then validates count at once. When count is missing or outside
 * 0 to 100, it sends an error and sets refused. show checks refused, maps the type text to a
 * selector media constant and opens the chooser. The listener it passes reports results, cancel or
 * errors to the same callback.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsChooseMessageFile;
import com.tencent.core.bean.jsbean.JsCreateChooseMessageFileBean;
import com.tencent.core.media.wxselector.MediaSelector;
import com.tencent.core.media.wxselector.MediaSelectorListener;
import com.tencent.core.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class JsChooseMessageFileHelper
{
    private int count = 9;//最多能选择的文件个数， 范围0~100
    private String type = "all";//all - 从所有文件选择; video - 只能选择视频文件，image - 只能选择图片文件

    private BaseWebView webView;
    private Activity activity;

    private boolean isFrontCamera = false;//默认后置
    private int maxDuration = 30;//拍摄视频最长拍摄时
    private int maxCount = 9;//最大选择个数
    private String callback;//回调
    private boolean refused;//count有误，已回复错误

    public JsChooseMessageFileHelper(Activity activity, BaseWebView webView, JsChooseMessageFile data)
    {
        // The web view must be assigned before initData runs, because a bad count is reported
        // through it during construction.
        this.activity = activity;
        this.webView = webView;
        initData(data);
    }

    private String getSuccessJson(List<LocalMedia> result)
    {
        JsCreateChooseMessageFileBean json = new JsCreateChooseMessageFileBean();
        json.tempFiles = new ArrayList<>(result.size());

        for (LocalMedia l : result)
        {
            JsCreateChooseMessageFileBean.TempFilesBean item = new JsCreateChooseMessageFileBean.TempFilesBean();
            json.tempFiles.add(item);
            if (!TextUtils.isEmpty(l.getCompressPath()))
                item.path = l.getCompressPath();
            else
            {
                String path = l.getRealPath();
                if (TextUtils.isEmpty(path))
                    path = l.getPath();
                item.path = path;
            }
            if (!TextUtils.isEmpty(item.path))
            {
                if (item.path.startsWith("content:"))
                {
                    Uri uri = Uri.parse(item.path);
                    item.path = FileUtils.getPathByUri(ApplicationUtils.getContext(), uri);
                }
            }
            // Unlike the path, size, name and time come straight from the media entry rather than
            // from the file; time is the date-added value written as text.
            item.size = l.getSize();
            item.name = l.getFileName();
            item.time = String.valueOf(l.getDateAddedTime());
            // type stays unset for an item that is neither video nor image.
            int mimeType = PictureMimeType.getMimeType(l.getMimeType());
            if (mimeType == PictureMimeType.ofVideo())
            {
                item.type = "video";
            }
            else if (mimeType == PictureMimeType.ofImage())
            {
                item.type = "image";
            }
        }
        Gson gson = new Gson();
        String json2 = gson.toJson(json);
        return json2;
    }

    private void initData(JsChooseMessageFile data)
    {
        callback = data.callback;
        // If count is out of range or missing, an error is sent and show opens no picker.
        if (data.data != null && data.data.count != null)
        {
            int i = StringUtils.getInteger(data.data.count);
            // Both ends are allowed, so "0" and "100" pass while "101" or "-1" are rejected with
            // code 2.
            if (i < 0 || i > 100)
            {
                webView.loadJs(data.callback,  BaseApiManager.getErrorJson(2,"count范围需要在0～100"), "null");
                refused = true;
                return;
            }
            count = i;
            // type is read only after count passes, so a rejected request never changes it.
            if (!TextUtils.isEmpty(data.data.type))
                type = data.data.type;
        }
        else
        {
            webView.loadJs(callback,  BaseApiManager.getErrorJson(2,"count为空"), "null");
            refused = true;
        }

    }


    public MediaSelectorListener getResultCallback(BaseWebView webView)
    {
        return new MediaSelectorListener()
        {
            @Override
            public void onResult(List<LocalMedia> result)
            {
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
        // A refused request already got its error reply during construction, so no picker opens
        // and no second reply is sent.
        if (refused)
            return;
        int selectType = PictureMimeType.ofAll();
        // A type other than all, video or image keeps the ofAll default set just above.
        switch (type)
        {
            case "all":
                selectType = PictureMimeType.ofAll();
                break;
            case "video":
                selectType = PictureMimeType.ofVideo();
                break;
            case "image":
                selectType = PictureMimeType.ofImage();
                break;
        }
        MediaSelector.chooseMessageFile(act, count, selectType, getResultCallback(webView));
    }

}
