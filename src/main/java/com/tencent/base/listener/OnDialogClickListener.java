package com.tencent.base.listener;

/**
 * Two-button dialog callback: onConfirm for confirming, onCancel for cancelling.
 */
public interface OnDialogClickListener {
    void onConfirm();

    void onCancel();
}
