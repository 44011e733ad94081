/*
 * Hosts one SignDialogFragment tagged "sign"; the pad calls onDismiss to save its bitmap as a PNG
 * and return its path, and the activity finishes whenever a fragment it holds is destroyed
 * otherwise.
 */
package com.tencent.core.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.util.BitmapUtils;
import com.tencent.core.fragment.SignDialogFragment;

/**
 * Shows the signature pad; a confirmed signature is returned as "extra_json"
 * {"tempFilePath": the PNG file}, closing the pad without one cancels.
 */
public class SignActivity extends BaseActivity {

    private SignDialogFragment dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the FragmentManager restores the pad itself, so it is looked up by
        // tag and only shown anew when missing, which keeps two pads from stacking.
        dialog = (SignDialogFragment) getSupportFragmentManager().findFragmentByTag("sign");
        if (dialog == null) {
            dialog = new SignDialogFragment();
            dialog.show(getSupportFragmentManager(), "sign");
        }
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // A config change destroys the fragment too, and after onDismiss the activity is
                // already finishing, so both are skipped; otherwise no result was set and the
                // caller gets RESULT_CANCELED.
                if (!isFinishing() && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
    }

    /**
     * Called by the pad once the user confirmed a signature.
     */
    public void onDismiss() {
        String path = BitmapUtils.saveBitmapToSdCard(this, dialog.getSignBitmap(), "png");
        JsonObject json = new JsonObject();
        json.addProperty("tempFilePath", path);
        setResult(RESULT_OK, new Intent().putExtra("extra_json", json.toString()));
        finish();
    }

    @Override
    public boolean isSwipeBack() {
        return false;
    }
}
