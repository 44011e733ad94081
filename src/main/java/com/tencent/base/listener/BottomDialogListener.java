/*
 * Dialog callback that reports the chosen option as an int, or a cancel.
 */
package com.tencent.base.listener;

public interface BottomDialogListener {
    void onClick(int type);

    void onCancel();
}
