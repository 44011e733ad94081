/*
 * Fixes the orientation, attaches the scan fragment to the content view, and routes touches and
 * activity results to it. onCreate reads orientation and createFragment, the hooks subclasses
 * override.
 */
package com.tencent.ocr.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.tencent.could.component.common.eventreport.utils.OcrRequestUtils;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;
import com.tencent.ocr.sdk.holder.TouchListener;

/**
 * The portrait scan screen hosting OcrDetectFragment. Touches go to touchListener; the album (2)
 * and crop (3) results go to the fragment; back is a user cancel.
 */
public class OcrDetectActivity extends BaseActivity {
    public TouchListener touchListener;
    private Fragment fragment;

    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    protected Fragment createFragment() {
        return new OcrDetectFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(orientation());
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // created only on first launch and two never stack.
        fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouchEvent(ev);
        }
        // touchListener only observes the event: its result is ignored and dispatch continues as
        // usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is called directly, and any other request code stops here.
        if ((requestCode == 2 || requestCode == 3) && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        OcrRequestUtils.notifyUserCancel(this);
    }
}
