/*
 * A modal confirm dialog driven by a JavaScript call from a web view. setData checks the request's
 * button colors and texts and reports the first failing check to the page's callback as an error.
 * Otherwise it fills the views, shows the dialog and wires its three buttons. Each button
 * dismisses the dialog and sends the same callback a result JSON with confirm and cancel flags.
 * The layout holds either a cancel and confirm pair or a single confirm button, chosen by
 * showCancel.
 */
package com.tencent.core.view.dialog.jsdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.ViewUtils;
import com.tencent.base.view.dialog.BaseDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.R;
import com.tencent.core.bean.jsbean.JsDialogBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleDialog extends BaseDialog {
    public TextView tvTitle;
    public TextView tvContent;
    public TextView tvCancel;
    public TextView tvConfirm;
    public TextView tvSingleConfirm;
    public RelativeLayout doubleLayout;

    public HandleDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public HandleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public HandleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_js_handle, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        tvConfirm = view.findViewById(R.id.btn_confirm);
        tvCancel = view.findViewById(R.id.btn_cancel);
        tvSingleConfirm = view.findViewById(R.id.tv_single_confirm);
        doubleLayout = view.findViewById(R.id.double_layout);
        setContentView(view);
    }

    /**
     * With back and outside taps disabled, the user closes the dialog through its buttons, which
     * also report the result to the page.
     */
    public void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    public void setData(JsDialogBean bean, BaseWebView baseWebView) {
        // A request with no data skips the checks and the text setup, and shows the layout as
        // inflated, still with working buttons.
        if (bean.data != null) {
            // An empty color or text passes these checks. A non-empty one that fails sends error
            // code 4 as the first callback argument and returns before show.
            if (!TextUtils.isEmpty(bean.data.cancelColor) && !StringUtils.isColor(bean.data.cancelColor)) {
                baseWebView.loadJs(bean.callback,
                        BaseApiManager.getErrorJson(4, "必须是16进制格式的颜色字符串"),
                        "null");
                return;
            }
            if (!TextUtils.isEmpty(bean.data.confirmColor) && !StringUtils.isColor(bean.data.confirmColor)) {
                baseWebView.loadJs(bean.callback,
                        BaseApiManager.getErrorJson(4, "必须是16进制格式的颜色字符串"),
                        "null");
                return;
            }
            // A length above 4 by StringUtils.getCharacterLength is rejected, e.g. 5 fails and 4
            // passes.
            if (!TextUtils.isEmpty(bean.data.cancelText) && StringUtils.getCharacterLength(bean.data.cancelText) > 4) {
                baseWebView.loadJs(bean.callback,
                        BaseApiManager.getErrorJson(4, "取消按钮的文字，最多 4 个字符"),
                        "null");
                return;
            }
            if (!TextUtils.isEmpty(bean.data.confirmText) && StringUtils.getCharacterLength(bean.data.confirmText) > 4) {
                baseWebView.loadJs(bean.callback,
                        BaseApiManager.getErrorJson(4, "确认按钮的文字，最多 4 个字符"),
                        "null");
                return;
            }
            ViewUtils.setJsText(tvTitle, bean.data.title);
            ViewUtils.setJsText(tvContent, bean.data.content);
            ViewUtils.setJsText(tvCancel, bean.data.cancelText);
            ViewUtils.setJsText(tvConfirm, bean.data.confirmText);
            // The single confirm button shares the confirm text and color, so both layouts show
            // the same confirm label.
            ViewUtils.setJsText(tvSingleConfirm, bean.data.confirmText);
            ViewUtils.setJsTextColor(tvCancel, bean.data.cancelColor);
            ViewUtils.setJsTextColor(tvConfirm, bean.data.confirmColor);
            ViewUtils.setJsTextColor(tvSingleConfirm, bean.data.confirmColor);
            // parseBoolean gives true only for "true" in any letter case, so "1" or "yes" hides
            // the cancel button; an empty value leaves the visibility as it was.
            if (!TextUtils.isEmpty(bean.data.showCancel)) {
                showCancel(Boolean.parseBoolean(bean.data.showCancel));
            }
        }
        show();
        // Listeners are set after show, on each setData call, replacing those of an earlier call.
        // The result goes in the callback's second argument, with "null" as the error.
        tvCancel.setOnClickListener(v -> {
            dismiss();
            JSONObject json = new JSONObject();
            try {
                json.put("confirm", false);
                json.put("cancel", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = json.toString();
            baseWebView.loadJs(bean.callback, "null", result);
        });
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            JSONObject json = new JSONObject();
            try {
                json.put("confirm", true);
                json.put("cancel", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = json.toString();
            baseWebView.loadJs(bean.callback, "null", result);
        });
        tvSingleConfirm.setOnClickListener(v -> {
            dismiss();
            JSONObject json = new JSONObject();
            try {
                json.put("confirm", true);
                json.put("cancel", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = json.toString();
            baseWebView.loadJs(bean.callback, "null", result);
        });
    }

    /**
     * Switches between the two layouts: true shows the cancel and confirm pair and hides the
     * single button, false does the reverse.
     */
    public void showCancel(boolean showCancel) {
        if (showCancel) {
            doubleLayout.setVisibility(View.VISIBLE);
            tvSingleConfirm.setVisibility(View.GONE);
        } else {
            doubleLayout.setVisibility(View.GONE);
            tvSingleConfirm.setVisibility(View.VISIBLE);
        }
    }
}
