/*
 * Routes each activity result by request code: camera and album results go to the web chrome
 * client, the screen capture result to JsRecordingScreenHelper, and contact or scan results to JS
 * callbacks as an error JSON plus "null" or "null" plus a result JSON. A cancelled or declined
 * result still reaches each of these receivers, as nulls or an error with code 1; any other code
 * is ignored.
 */
package com.tencent.core.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.CameraUtils;
import com.tencent.core.helper.JsRecordingScreenHelper;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.jsapi.JsConstant;

/**
 * Takes the results of screens that the bridge and the web view start without a listener: the
 * file chooser's camera and album, the contact picker, the screen capture prompt and the QR scanner.
 */
public class EventActivity extends WebViewActivity {

    @Override
    protected void onActivityResultWithoutListener(int requestCode, int resultCode, @Nullable Intent data) {
        boolean ok = resultCode == RESULT_OK;
        switch (requestCode) {
            case CameraUtils.REQUEST_CAMERA:
                // The camera returns no data, so the photo's path is read from
                // CameraUtils.picPath, and null is passed when the user cancelled.
                webView.getAppWebChromeClient().onActivityResultAboveL(null, ok ? CameraUtils.picPath : null);
                break;
            case CameraUtils.REQUEST_ALBUM:
                webView.getAppWebChromeClient().onActivityResultAboveL(ok ? data : null, null);
                break;
            case 3:
                JsRecordingScreenHelper.onActivityResult(this, ok ? data : null);
                break;
            case 4:
                if (ok && data != null && data.getData() != null) {
                    // The contact callback name is the fixed JsConstant.chooseContact, whereas the
                    // scan callback is looked up from the name JsApiManager stored under SCANCODE.
                    webView.loadJs(JsConstant.chooseContact, "null", getContact(data).toString());
                } else {
                    webView.loadJs(JsConstant.chooseContact, BaseApiManager.getErrorJson(1, "用户取消"), "null");
                }
                break;
            case 20:
                String callback = JsApiManager.getMapCallBack(JsApiManager.SCANCODE);
                // The QR info extra holds the scanned content and the format extra becomes
                // scanType.
                if (ok && data != null && data.getStringExtra("request_qr_picture_info") != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("result", data.getStringExtra("request_qr_picture_info"));
                    json.addProperty("scanType", data.getStringExtra("request_qr_picture_format"));
                    webView.loadJs(callback, "null", json.toString());
                } else {
                    webView.loadJs(callback, BaseApiManager.getErrorJson(1, "用户取消"), "null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * displayName and the first phoneNumber of the picked contact.
     */
    private JsonObject getContact(Intent data) {
        JsonObject json = new JsonObject();
        String contactId = null;
        try (Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                json.addProperty("displayName", cursor.getString(1));
            }
        }
        // Name and id come from the picked contact's row; the number needs a second query on the
        // phone table filtered by that id, taking the first row only, so a contact without a
        // number gives no phoneNumber and a pick with no row gives {}.
        if (contactId != null) {
            try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    json.addProperty("phoneNumber", cursor.getString(0));
                }
            }
        }
        return json;
    }
}
