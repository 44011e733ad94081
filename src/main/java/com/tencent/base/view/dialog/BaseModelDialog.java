/*
 * Shared frame for modal dialogs. It has a title, the subclass's content in fl_layout, and either
 * a single confirm button or a cancel and confirm pair. init builds this frame inside the
 * constructor, calling the subclass's getContentView, and then shows the dialog at once. The
 * setters after that change the text, visibility and cancel behaviour of a dialog already on
 * screen. Clicks go to one OnDialogClickListener: cancel notifies it and dismisses, and confirm
 * only notifies it.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.listener.OnDialogClickListener;

public abstract class BaseModelDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup flLayout;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvConfirm;
    private View ivDivide;
    private TextView tvSingleConfirm;
    private LinearLayout llDoubleConfirm;
    private OnDialogClickListener dialogClickListener;
    /**
     * Kept for subclasses, such as for inflating in getContentView; it stays null if init returned
     * early.
     */
    public Context context;

    public BaseModelDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BaseModelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public BaseModelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        // A null context leaves every view field null, so later setters would then fail.
        if (context == null) {
            return;
        }
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_base, null);
        flLayout = view.findViewById(R.id.fl_layout);
        tvTitle = view.findViewById(R.id.tv_title);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvSingleConfirm = view.findViewById(R.id.tv_single_confirm);
        llDoubleConfirm = view.findViewById(R.id.ll_double_confirm);
        ivDivide = view.findViewById(R.id.iv_divide);

        // getContentView is called while this constructor runs, so the subclass sees only what
        // init has set so far, such as context.
        flLayout.addView(getContentView());

        setContentView(view);
        // The dialog shows as soon as it is built, before listeners and the transparent background
        // are set.
        show();

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvSingleConfirm.setOnClickListener(this);
        //去除background的默认背景，然后在layout中设置背景颜色或图片
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public abstract View getContentView();


    @Override
    public void setTitle(@Nullable CharSequence title) {
        // An empty or null title hides the title view; a later non-empty title sets its text but
        // does not make it visible again.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(String.valueOf(title));
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the content area for a new view; getContentView is not called again.
     */
    public void setContentViewAgain(View contentView) {
        flLayout.removeAllViews();
        flLayout.addView(contentView);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (null != dialogClickListener) {
                dialogClickListener.onCancel();
            }
            dismiss();
        } else if (id == R.id.tv_confirm || id == R.id.tv_single_confirm) {
            if (null != dialogClickListener) {
                dialogClickListener.onConfirm();
            }
        }
    }

    /**
     * Empty text keeps the layout's default label.
     */
    public void setCancelText(@Nullable CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(String.valueOf(cancelText));
        }
    }

    public void setConfirmText(@Nullable CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            // Both confirm views get the same text, so it stays right whichever button layout is
            // shown.
            tvSingleConfirm.setText(String.valueOf(confirmText));
            tvConfirm.setText(String.valueOf(confirmText));

        }
    }

    public void setConfirmColor(String colorHex) {
        if (!TextUtils.isEmpty(colorHex)) {
            // Only the single confirm button is recoloured; colorHex must be in a form
            // Color.parseColor accepts.
            tvSingleConfirm.setTextColor(Color.parseColor(colorHex));
        }

    }

    /**
     * Outside touch and the back key are switched together.
     */
    public void isTouchOutCancel(boolean isOutDismiss) {
        if (isOutDismiss) {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } else {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
    }

    /**
     * Passing true changes nothing; only false hides both button layouts and the divider.
     */
    public void isShowButton(boolean isShow) {
        if (!isShow) {
            tvSingleConfirm.setVisibility(View.GONE);
            llDoubleConfirm.setVisibility(View.GONE);
            ivDivide.setVisibility(View.GONE);
        }
    }


    /**
     * In both cases the divider is made visible again. The false branch sets vertical gravity on
     * the double-button row and does not change its visibility.
     */
    public void isShowSingleButton(boolean isShowSingle) {
        if (isShowSingle) {
            tvSingleConfirm.setVisibility(View.VISIBLE);
            llDoubleConfirm.setVisibility(View.GONE);
        } else {
            tvSingleConfirm.setVisibility(View.GONE);
            llDoubleConfirm.setVerticalGravity(0);
        }
        ivDivide.setVisibility(View.VISIBLE);

    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.dialogClickListener = listener;
    }


}
