/*
 * Simple message dialog built on BaseModelDialog's title and button frame, with a single TextView
 * as content. Builder collects text, buttons, outside-touch behaviour and a listener, then build()
 * creates the dialog and applies each option in turn. Creating the dialog already shows it through
 * the base class, so build returns a dialog on screen.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.listener.OnDialogClickListener;

public class AppModelDialog extends BaseModelDialog {

    /**
     * Assigned in getContentView during the superclass constructor. It has no field initializer,
     * so the value survives the rest of construction.
     */
    private TextView textView;

    public AppModelDialog(@NonNull Context context) {
        super(context);
    }

    public AppModelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AppModelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public View getContentView() {
        // context is set by the base init before this is called, so it is available here.
        View view = View.inflate(context, R.layout.dialog_app, null);
        textView = view.findViewById(R.id.text);
        return view;
    }

    /**
     * Changes text alignment only: left-aligned when true, centered otherwise.
     */
    public void isShowLeft(boolean isLeft) {
        if (isLeft) {
            textView.setGravity(Gravity.LEFT);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder {
        private String msg;
        private String cancelText;
        private String confirmText;
        /**
         * Defaults: outside touch cancels, buttons shown, two-button layout, centered text.
         */
        private boolean isTouchOutCancel = true;
        private boolean isShowButton = true;
        private boolean isShowSingleButton = false;
        private boolean isShowLeft = false;
        private String title;
        private OnDialogClickListener listener;


        public Builder() {
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(OnDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowButton(boolean showButton) {
            isShowButton = showButton;
            return this;
        }

        public Builder setShowSingleButton(boolean showSingleButton) {
            isShowSingleButton = showSingleButton;
            return this;
        }

        public Builder setTouchOutCancel(boolean touchOutCancel) {
            isTouchOutCancel = touchOutCancel;
            return this;
        }

        public Builder setShowLeft(boolean left) {
            isShowLeft = left;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }


        /**
         * Empty or null title, cancel or confirm text is ignored by the base setters, so the title
         * is hidden and the buttons keep their layout text. The message goes straight into the
         * content TextView.
         */
        public AppModelDialog build(Context context) {
            AppModelDialog dialog = new AppModelDialog(context);
            dialog.setCancelText(cancelText);
            dialog.setConfirmText(confirmText);
            dialog.setTitle(title);
            dialog.isShowButton(isShowButton);
            dialog.isShowSingleButton(isShowSingleButton);
            dialog.isTouchOutCancel(isTouchOutCancel);
            dialog.setOnDialogClickListener(listener);
            dialog.textView.setText(msg);
            dialog.isShowLeft(isShowLeft);
            return dialog;
        }

    }
}
