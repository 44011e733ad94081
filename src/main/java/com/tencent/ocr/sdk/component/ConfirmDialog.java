/*
 * Builds an AlertDialog from the public fields on the first show and shows that same dialog again
 * on later calls. The button reads the listener field when clicked, so the listener may be set or
 * changed after showing.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with one button; the title, message and button text are read on the first show.
 */
public class ConfirmDialog {
    private final Activity activity;
    private AlertDialog dialog;
    public String title;
    public String message;
    public String positiveText;
    public OnConfirmListener listener;

    public interface OnConfirmListener {
        /**
         * Has an empty default body, so an implementation may leave it out.
         */
        default void onConfirm() {
        }
    }

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText, (d, which) -> {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }).create();
        }
        dialog.show();
    }

    public void dismiss() {
        // Before the first show there is no dialog, so the call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
