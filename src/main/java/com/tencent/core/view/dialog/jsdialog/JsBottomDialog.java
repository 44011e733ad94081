/*
 * Fills and shows an inherited bottom list dialog in two ways. setActionSheetData serves a
 * JavaScript action sheet request: it validates the items and the optional item color, then
 * reports the tapped index, or the cancel index, to the page's callback. setBottomDialog offers
 * actions on an image at a URL. A tap loads the image as a bitmap with Glide, then saves it or
 * hands it to a share service looked up through ARouter, depending on the list size and the tapped
 * position.
 */
package com.tencent.core.view.dialog.jsdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.weixin.WeiXinApiService;
import com.tencent.base.util.StringUtils;
import com.tencent.base.view.dialog.BottomListDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsDialogBottomBean;
import com.tencent.core.util.FileMediaUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class JsBottomDialog extends BottomListDialog {
    public JsBottomDialog(@NonNull Context context) {
        super(context);
    }

    public JsBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public JsBottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setActionSheetData(JsDialogBottomBean bean, BaseWebView webView) {
        // A null data, a null list or an empty list goes to the else branch, which sends error
        // code 2; nothing is shown.
        if (bean.data != null && bean.data.itemList != null && !bean.data.itemList.isEmpty()) {
            list = bean.data.itemList;
            // A valid color is stored and tints the cancel text. An invalid non-empty color sends
            // error code 2 and returns before anything is shown.
            if (!TextUtils.isEmpty(bean.data.itemColor)) {
                if (StringUtils.isColor(bean.data.itemColor)) {
                    color = bean.data.itemColor;
                    tvCancel.setTextColor(Color.parseColor(color));
                } else {
                    webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "非法的颜色色值"), "null");
                    return;
                }
            }
            listView.setAdapter(new BottomAdapter());
            show();
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // tapIndex is sent as a quoted string, e.g. the first item gives {"tapIndex":"0"}.
                webView.loadJs(bean.callback, "null", "{\"tapIndex\":\"" + position + "\"}");
                dismiss();
            });
            tvCancel.setOnClickListener(v -> {
                // Cancel reports the size of the list as its index, the one past the last item, e.g.
                // 3 items give "3".
                webView.loadJs(bean.callback, "null", "{\"tapIndex\":\"" + list.size() + "\"}");
                dismiss();
            });
        } else {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "itemList为空"), "null");
        }
    }

    /**
     * A null list returns with nothing shown. The URL is captured here and loaded only when an
     * item is tapped.
     */
    public void setBottomDialog(ArrayList<String> _list, final String url) {
        if (_list == null) {
            return;
        }
        this.list = _list;
        listView.setAdapter(new BottomAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The load is asynchronous and dismiss below runs at once, so onResourceReady can
                // fire after the dialog has closed; it still uses this dialog's context.
                Glide.with(getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // With one item, any tap saves the picture. With more, position picks
                            // the action: 0 shares with argument 1, 1 saves, 2 shares with
                            // argument 2, and any other position does nothing.
                            if (_list.size() == 1) {
                                FileMediaUtils.savePicture(getContext(), resource);
                            } else {
                                // The service is looked up again for each loaded bitmap and may be
                                // null, in which case a share tap does nothing.
                                WeiXinApiService weiXinApiService = (WeiXinApiService) ARouter.getInstance().build("/weixin/WeiXinApiImpl").navigation();
                                switch (position) {
                                    case 0:
                                        if (weiXinApiService != null) {
                                            weiXinApiService.shareImage(Integer.valueOf(1), resource);
                                        }
                                        break;
                                    case 1:
                                        FileMediaUtils.savePicture(getContext(), resource);
                                        break;
                                    case 2:
                                        if (weiXinApiService != null) {
                                            weiXinApiService.shareImage(Integer.valueOf(2), resource);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });
                dismiss();
            }
        });
        // In this mode cancel only closes the dialog; no callback is involved.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        show();
    }
}
