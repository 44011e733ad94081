package com.tencent.map.bean;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Result of a map screen for its JS caller: json on success, error otherwise.
 */
public class JsRes implements Serializable {
    /**
     * Serializable so it can travel as an Intent extra.
     */
    public boolean isSuccess;
    public String error;
    public String json;

    public JsRes(boolean isSuccess, String error, String json) {
        this.isSuccess = isSuccess;
        this.error = error;
        this.json = json;
    }

    /**
     * Sets this as the activity's result, under "extra_bundle".
     */
    public void setResultCallback(Activity activity) {
        Intent intent = new Intent();
        // The reader must fetch it as a Serializable under this same key.
        intent.putExtra("extra_bundle", this);
        // RESULT_OK even on failure; isSuccess carries the outcome.
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
