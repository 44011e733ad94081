/*
 * Shows a toast-like dialog for a JavaScript request and dismisses it itself after a delay.
 * setData checks the title and icon, builds a fresh content view for the chosen icon and applies
 * the mask. It then posts the dialog, as a Runnable, on the main handler. The page's callback gets
 * an error for a missing title or an unknown icon, and success once the toast is shown.
 */
package com.tencent.core.view.dialog.jsdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.ViewUtils;
import com.tencent.base.view.dialog.BaseDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.R;
import com.tencent.core.bean.jsbean.JsToastBean;
import com.tencent.core.util.ApplicationUtils;

public class ToastDialog extends BaseDialog implements Runnable {
    /**
     * Default lifetime in ms, for each toast that gives no duration; a given duration applies to
     * its own toast only.
     */
    private int time = 1500;

    public ToastDialog(@NonNull Context context) {
        super(context, R.style.transparent_dialog);
        init();
    }

    public ToastDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ToastDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Each call inflates a new layout and stores a ViewHolder in its tag, so setData can read the
     * views back through getTag without keeping fields.
     */
    private View getIconView() {
        ViewHolder holder = new ViewHolder();
        View view = getLayoutInflater().inflate(R.layout.dialog_toast, null);
        holder.loadingView = view.findViewById(R.id.iv_loading);
        holder.loadingProgress = view.findViewById(R.id.pb_progress);
        holder.textView = view.findViewById(R.id.tv_text);
        holder.view = view;
        view.setTag(holder);
        return view;
    }

    /**
     * The title layout has only a text view. Its holder leaves loadingView and loadingProgress
     * null, so the "none" case must not touch them.
     */
    private View getTitleView() {
        ViewHolder holder = new ViewHolder();
        View view = getLayoutInflater().inflate(R.layout.dialog_toast_title, null);
        holder.textView = view.findViewById(R.id.tv_text);
        holder.view = view;
        view.setTag(holder);
        return view;
    }

    /**
     * Only a mask of "true", in any letter case, changes the flags, replacing them with
     * FLAG_ALT_FOCUSABLE_IM; otherwise the current flags stay as they are.
     */
    private void setMask(String mask) {
        if (!TextUtils.isEmpty(mask) && Boolean.parseBoolean(mask)) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * flags is assigned rather than or-ed, so FLAG_NOT_FOCUSABLE is left as the only flag and the
     * dialog takes no focus unless a mask replaces it.
     */
    public void init() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    /**
     * Runs on the main handler when the delay ends and closes whichever toast is current.
     */
    @Override
    public void run() {
        dismiss();
    }

    public void setData(JsToastBean bean, BaseWebView webView) {
        boolean isSuccess = true;
        if (bean.data == null || TextUtils.isEmpty(bean.data.title)) {
            String errorJson = BaseApiManager.getErrorJson(2, "title参数为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        } else {
            // An empty icon becomes "success" and is written back into the request. After that,
            // only success, error, loading and none pass; any other value gets error code 11.
            if (TextUtils.isEmpty(bean.data.icon)) {
                bean.data.icon = "success";
            }
            String icon = bean.data.icon;
            if (!TextUtils.isEmpty(icon)) {
                isSuccess = icon.equals("success") || icon.equals("error") || icon.equals("loading") || icon.equals("none");
            }
            if (!isSuccess) {
                String errorJson = BaseApiManager.getErrorJson(11, "icon参数不支持");
                webView.loadJs(bean.callback, errorJson, "null");
                return;
            }
        }
        ToastDialog.ViewHolder holder;

        // By here icon is one of the four accepted values, so the default branch is not reached;
        // it repeats the success case.
        switch (bean.data.icon) {
            case "success":
                holder = (ToastDialog.ViewHolder) getIconView().getTag();
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.setImageResource(R.drawable.ic_success);
                holder.loadingProgress.setVisibility(View.GONE);
                break;
            case "error":
                holder = (ToastDialog.ViewHolder) getIconView().getTag();
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.setImageResource(R.drawable.ic_error);
                holder.loadingProgress.setVisibility(View.GONE);
                break;
            case "loading":
                holder = (ToastDialog.ViewHolder) getIconView().getTag();
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.VISIBLE);
                break;
            case "none":
                holder = (ToastDialog.ViewHolder) getTitleView().getTag();
                break;
            default:
                holder = (ToastDialog.ViewHolder) getIconView().getTag();
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.setImageResource(R.drawable.ic_success);
                holder.loadingProgress.setVisibility(View.GONE);
                break;
        }

        if (holder == null) {
            return;
        }

        ViewUtils.setJsText(holder.textView, bean.data.title);
        // A new content view replaces the previous toast's on each call, even while the dialog is
        // showing.
        setContentView(holder.view);
        setMask(bean.data.mask);
        // Removing first cancels an earlier toast's timer, e.g. a 1500 ms toast followed 1000 ms
        // later by another is not closed 500 ms after that.
        ApplicationUtils.getMainHander().removeCallbacks(this);
        // Duration is parsed as ms; an empty or non-numeric one gives the default time.
        ApplicationUtils.getMainHander().postDelayed(this, StringUtils.getInteger(bean.data.duration, time));
        if (!isShowing()) {
            show();
        }
        // Success is reported once the toast is scheduled and shown, not when it closes.
        webView.loadJs(bean.callback, "null", "{\"success\":true}");
    }

    public class ViewHolder {
        public View view;
        public ImageView loadingView;
        public ProgressBar loadingProgress;
        public TextView textView;
    }
}
