/*
 * Reuses OcrDetectActivity's setup and changes only the two hooks its onCreate reads: the
 * requested orientation and the fragment created on first launch.
 */
package com.tencent.ocr.sdk.activity;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import com.tencent.ocr.sdk.fragment.OcrLandDetectFragment;

/**
 * The landscape scan screen hosting OcrLandDetectFragment.
 */
public class OcrLandDetectActivity extends OcrDetectActivity {

    @Override
    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected Fragment createFragment() {
        return new OcrLandDetectFragment();
    }
}
