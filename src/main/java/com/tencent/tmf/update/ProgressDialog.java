/*
 * Non-cancellable dialog that shows APK download progress. getContentView inflates the layout and
 * keeps the progress bar and text views. setProgress is then called repeatedly from the download
 * callback. showProgress sets up the buttons, and its confirm button cancels the download request
 * by its tag. TmfUpdateHelper calls showProgress and then feeds setProgress.
 */
package com.tencent.tmf.update;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.tencent.base.listener.OnDialogClickListener;
import com.tencent.base.view.dialog.BaseModelDialog;
import com.tencent.tmf.R;

/**
 * @功能描述 下载进度对话框
 */

public class ProgressDialog extends BaseModelDialog {

    private ProgressBar pbProgress;
    private TextView tvSpeed, tvSize;

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public View getContentView() {
        // The view fields are assigned only here, so setProgress must not run before the content
        // view has been built.
        View view = getLayoutInflater().inflate(R.layout.dialog_update_progress, null);
        pbProgress = view.findViewById(R.id.pb_progress);
        tvSize = view.findViewById(R.id.tv_size);
        tvSpeed = view.findViewById(R.id.tv_speed);
        return view;
    }

    public void setProgress(final int currentProgress, final String totalSize) {
        // View.post moves the update onto the UI thread, because download callbacks may arrive on
        // another thread. Example: setProgress(50, "10.00") shows 50% and a size text of 10.00M.
        pbProgress.post(() -> {
            pbProgress.setProgress(currentProgress);
            tvSpeed.setText(currentProgress + "%");
            tvSize.setText("本次升级包大小为" + totalSize + "M");
        });
    }

    /**
     * The url must be the tag that the download request was started with, or cancelTag in the
     * confirm handler matches nothing.
     */
    public void showProgress(final String url, boolean forceUpdate) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // A forced update gets no button, so it cannot be cancelled. An optional update gets one
        // button relabelled "Cancel" (取消) that stops the download.
        if (forceUpdate){
            isShowButton(false);
        }else {
            isShowSingleButton(true);
            setConfirmText("取消");
        }

        setTitle("升级中...");

        setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                // Cancels every OkGo request tagged with this url, which stops the download
                // started in TmfUpdateHelper.downloadApk.
                OkGo.getInstance().cancelTag(url);
                dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
