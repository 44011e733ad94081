/*
 * Handles page progress, file inputs and console output for a WebView hosted in a BaseActivity. A
 * file request from the page is kept in uploadMessageAboveL and answered through a bottom sheet
 * offering camera or album. The activity later passes the returned intent or photo path to
 * onActivityResultAboveL, which turns it into URIs and answers the page once. Dismissing the sheet
 * without a choice answers with null.
 */
package com.tencent.base.webview;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.CameraUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;

public class AppWebChromeClient extends WebChromeClient {


    /**
     * Pending page callback; public so the activity's result path can reach it, and set back to
     * null once answered.
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;

    private BaseActivity activity;
    private BaseWebView baseWebView;
    private String authority;

    /**
     * Tells the dismiss listener whether a sheet item was picked; it is reset each time the sheet
     * is built.
     */
    private boolean isClickItem = false;


    public AppWebChromeClient(BaseActivity activity, BaseWebView webView) {
        this.activity = activity;
        baseWebView = webView;
        // The same authority opens the camera and turns the photo file into a content URI, so the
        // two stay in step.
        authority = AppUtils.getAppId(activity) + ".fileProvider";
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Made visible on any update, then hidden at 100: progress 40 shows the bar at 40, and
        // progress 100 hides it until the next load reports.
        if (baseWebView.progressbar.getVisibility() != View.VISIBLE) {
            baseWebView.progressbar.setVisibility(View.VISIBLE);
        }
        if (100 == newProgress) {
            baseWebView.progressbar.setVisibility(View.GONE);
        } else {
            baseWebView.progressbar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity();
        // Returning true tells the WebView that the app will answer filePathCallback itself.
        return true;
    }


    private void openImageChooserActivity() {
        isClickItem = false;
        ArrayList<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("手机相册选择");
        BottomDialog dialog = new BottomDialog(activity);
        dialog.setActionSheetData(list, new BottomDialogListener() {
            @Override
            public void onClick(int position) {
                isClickItem = true;
                if (position == 0) {
                    CameraUtils.openCamera(activity, authority);
                } else if (position == 1) {
                    CameraUtils.openAlbum(activity);
                }
            }

            @Override
            public void onCancel() {
                isClickItem = false;
            }
        });
        dialog.setOnDismissListener(dialogInterface -> {
            // Without a pick, the page is answered with null so its file input is released instead
            // of left waiting.
            if (!isClickItem) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            }
        });
    }


    public void onActivityResultAboveL(Intent data, String picPath) {
        if (uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                    LogUtils.d(FileUtils.getPathByUri(activity, item.getUri()));
                }
            }
            // A data string replaces any clip list: three clip items plus a data string give one
            // URI, while three clip items alone give three.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        } else {
            // No intent means the camera wrote to picPath; that file is exposed as a content URI
            // through the provider authority.
            if (!TextUtils.isEmpty(picPath)) {
                File file = new File(picPath);
                Uri imageUri = FileUtils.getUriForFile(activity, authority, file);
                results = new Uri[]{imageUri};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so a repeated result returns early and the page is never answered twice.
        uploadMessageAboveL = null;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("WebView", consoleMessage.lineNumber() + "--" + consoleMessage.sourceId() + "-日志：" + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);

    }
}
