/*
 * Turns a web page's image-picking request into native media selector options, then reports the
 * picked files back to the page as JSON. The constructor parses the request's sizeType, sourceType
 * and count once into integer codes. showImage then picks the album or camera entry point from
 * sourceType and hands over a listener whose three outcomes each call the request's callback
 * through the web view. On success, getSuccessJson flattens the selected media into a list of
 * paths and a list of path/size pairs.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsChooseImageBean;
import com.tencent.core.bean.jsbean.JsCreateChooseImageBean;
import com.tencent.core.media.wxselector.MediaSelector;
import com.tencent.core.media.wxselector.MediaSelectorListener;

import java.util.ArrayList;
import java.util.List;

public class JsChooseImageHelper
{
    private JsChooseImageBean bean;
    private int sizeType = 0;//0为默认，1为原图，2为压缩图，3为全部
    private int sourceType = 0;//0为全部，1为相册，2为拍照
    private int count = 9;//限制图片个数


    public JsChooseImageHelper(JsChooseImageBean bean)
    {
        this.bean = bean;
        initData();
    }

    /**
     * Each list is matched only on the exact strings shown. A list with neither known value, such
     * as ["foo"], leaves the default code, so sizeType stays 0 and sourceType stays 0, which
     * showImage treats as the album call with the true flag.
     */
    private void initData()
    {
        List<String> list = bean.data.sizeType;
        if (list != null && !list.isEmpty())
        {
            boolean original = list.contains("original");
            boolean compressed = list.contains("compressed");
            // Both values together win over either alone: ["original","compressed"] gives 3, while
            // ["original"] alone gives 1.
            if (original && compressed)
                sizeType = 3;
            else if (original)
                sizeType = 1;
            else if (compressed)
                sizeType = 2;
        }

        List<String> list2 = bean.data.sourceType;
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
        if (!TextUtils.isEmpty(bean.data.count))
        {
            // A parse fallback of 9 plus the positive check mean "0", "-2" and unparsable text all
            // leave 9, while "4" gives 4. There is no upper limit.
            int temp = StringUtils.getInteger(bean.data.count, 9);
            if (temp > 0)
                count = temp;
        }

    }


    public MediaSelectorListener getResultCallback(BaseWebView webView)
    {
        // The page callback receives an error argument and a result argument, and one of them is
        // always the literal text "null". A user cancel uses code 1 and a selector failure uses
        // code 4 with its message.
        return new MediaSelectorListener()
        {
            @Override
            public void onResult(List<LocalMedia> result)
            {
                webView.loadJs(bean.callback, "null", getSuccessJson(result));
            }

            @Override
            public void onCancel()
            {
                String error = BaseApiManager.getErrorJson(1, "用户取消");
                webView.loadJs(bean.callback, error, "null");
                LogUtils.d("取消了");
            }

            @Override
            public void onError(String errorMsg)
            {
                String error = BaseApiManager.getErrorJson(4, errorMsg);
                webView.loadJs(bean.callback, error, "null");
            }
        };
    }


    /**
     * tempFilePaths takes the real path, falling back to getPath, and skips an item whose paths
     * are both empty. tempFiles gets one entry per item, preferring the compressed path, so the
     * two lists can differ in length. Sizes become strings by concatenation with "".
     */
    public String getSuccessJson(List<LocalMedia> result)
    {
        ArrayList<JsCreateChooseImageBean.TempFilesBean> tempFiles = new ArrayList<>();
        ArrayList<String> tempFilePaths = new ArrayList<>();
        for (int i = 0; i < result.size(); i++)
        {
            LocalMedia localMedia = result.get(i);
            String realPath = localMedia.getRealPath();
            if (TextUtils.isEmpty(realPath))
                realPath = localMedia.getPath();
            String compressPath = localMedia.getCompressPath();
            if (!TextUtils.isEmpty(realPath))
                tempFilePaths.add(realPath);
            if (!TextUtils.isEmpty(compressPath))
            {
                JsCreateChooseImageBean.TempFilesBean tempFilesBean = new JsCreateChooseImageBean.TempFilesBean();
                tempFilesBean.path = compressPath;
                tempFilesBean.size = FileUtils.getFileSize(compressPath) + "";
                tempFiles.add(tempFilesBean);
            }
            else
            {
                JsCreateChooseImageBean.TempFilesBean tempFilesBean = new JsCreateChooseImageBean.TempFilesBean();
                tempFilesBean.path = realPath;
                tempFilesBean.size = FileUtils.getFileSize(realPath) + "";
                tempFiles.add(tempFilesBean);
            }
            // These calls only log the compressed and real paths with their sizes; the JSON built
            // above does not depend on them.
            LogUtils.d(localMedia.getCompressPath());
            LogUtils.d(FileUtils.getFileSize(localMedia.getCompressPath()));
            LogUtils.d(localMedia.getRealPath());
            LogUtils.d(FileUtils.getFileSize(localMedia.getRealPath()));
        }
        JsCreateChooseImageBean jsbean = new JsCreateChooseImageBean();
        jsbean.tempFilePaths = tempFilePaths;
        jsbean.tempFiles = tempFiles;
        Gson gson = new Gson();
        String json = gson.toJson(jsbean);
        return json;
    }


    public void showImage(Activity act, BaseWebView webView)
    {
        // initData can only produce codes 0, 1 and 2, so each request opens exactly one picker.
        // The camera call gets no count, and cases 0 and 1 differ only in the boolean passed to
        // openImageAlbum.
        switch (sourceType)
        {
            case 0:
                MediaSelector.openImageAlbum(act, sizeType, count, true, getResultCallback(webView));
                break;
            case 1:
                MediaSelector.openImageAlbum(act, sizeType, count, false, getResultCallback(webView));
                break;
            case 2:
                MediaSelector.openImageCamera(act, sizeType, getResultCallback(webView));
                break;
        }
    }
}
