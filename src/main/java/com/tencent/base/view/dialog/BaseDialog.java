/*
 * Dialog base that makes show and dismiss tolerant of repeated calls and of a context that may be
 * gone. Each call first asks ProcessUtils whether the context is destroyed and does nothing if so.
 * It then returns early when the dialog is already in the requested state.
 */
package com.tencent.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.tencent.base.util.ProcessUtils;

/**
 * @Description: 独立生命周期管理，规定基类
 */
public class BaseDialog extends Dialog implements LifecycleObserver {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // Skips dismiss when the helper reports the context destroyed, so a closing host is not
        // touched.
        if (ProcessUtils.assertIsDestroy(getContext())) {
            return;
        }
        if (!isShowing()) {
            // 如果没显示就直接返回
            return;
        }
        super.dismiss();
    }


    @Override
    public void show() {
        // The same guard as dismiss; show also does nothing on a second call while visible.
        if (ProcessUtils.assertIsDestroy(getContext())) {
            return;
        }
        if (isShowing()) {
            // 如果已经在显示了就不要再显示了
            return;
        }
        super.show();
    }
}
