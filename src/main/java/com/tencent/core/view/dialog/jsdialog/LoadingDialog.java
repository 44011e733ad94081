/*
 * A non-cancelable loading dialog for JavaScript requests, with a transparent, fully dimmed
 * window. Its content view is inflated lazily on the first setData. Later calls only update the
 * text and the mask, and show the dialog if it is hidden, so one instance can be reused.
 */
package com.tencent.core.view.dialog.jsdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.util.ViewUtils;
import com.tencent.base.view.dialog.BaseDialog;
import com.tencent.core.R;
import com.tencent.core.bean.jsbean.JsLoadingBean;

public class LoadingDialog extends BaseDialog {
    public TextView textView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog);
        init();
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * flags is assigned rather than or-ed, so this clears any flags set before and leaves only
     * FLAG_NOT_FOCUSABLE; setMask assigns the same way.
     */
    public void init() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.dimAmount = 1.0f;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setData(JsLoadingBean jsLoadingBean) {
        // textView also marks whether the layout was inflated; it stays null until the first call.
        if (textView == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
            textView = view.findViewById(R.id.tv_text);
            setContentView(view);
        }
        // data must be non-null here, otherwise this throws NullPointerException.
        ViewUtils.setJsText(textView, jsLoadingBean.data.title);
        // Anything other than "true" restores the non-focusable flag of init.
        setMask(Boolean.parseBoolean(jsLoadingBean.data.mask));
        // Checking isShowing lets repeated calls update a visible dialog without showing it again.
        if (!isShowing()) {
            show();
        }
    }

    public void setMask(boolean isMask) {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A mask replaces FLAG_NOT_FOCUSABLE so the dialog takes focus and the page's touches;
        // without one the flag of init comes back.
        layoutParams.flags = isMask ? WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(layoutParams);
    }
}
