/*
 * Dialog announcing a new version. It displays the package description and has cancel and confirm
 * buttons. getContentView builds the layout and sets the default texts. TmfUpdateHelper.update
 * then calls setData to apply the upgrade's title, content and button mode.
 */
package com.tencent.tmf.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.util.ViewUtils;
import com.tencent.base.view.dialog.BaseModelDialog;
import com.tencent.tmf.R;

/**
 * @功能描述 更新模型对话框
 */

public class UpdateModelDialog extends BaseModelDialog {

    private TextView tvContent;

    public UpdateModelDialog(@NonNull Context context) {
        super(context);
    }

    public UpdateModelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpdateModelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Sets the title "New version found" (发现新版本) and the button labels Cancel and Confirm (取消/确认).
     * A later setData call replaces the title.
     */
    private void initView() {
        setTitle("发现新版本");
        setCancelText("取消");
        setConfirmText("确认");
    }

    @Override
    public View getContentView() {
        View view = View.inflate(getContext(), R.layout.dialog_update, null);
        tvContent = view.findViewById(R.id.tv_content);
        // initView runs while the content view is built, so setData, called afterwards, can
        // override the default title.
        initView();
        return view;
    }

    /**
     * Requires getContentView to have run so that tvContent exists. If content is null or empty,
     * nothing is applied: the title, buttons and cancellability keep their defaults.
     */
    public void setData(String title, String content, boolean isShowSingleButton) {
        if (!TextUtils.isEmpty(content)) {
            ViewUtils.setText(tvContent, content);
            setTitle(title);
            isShowSingleButton(isShowSingleButton);
            setCanceledOnTouchOutside(false);
            // A single-button dialog is for a forced update, so it is made non-cancellable; for
            // example, true here gives setCancelable(false).
            setCancelable(!isShowSingleButton);
        }
    }
}
