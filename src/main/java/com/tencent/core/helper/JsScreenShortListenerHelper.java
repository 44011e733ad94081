/*
 * Watches the MediaStore image tables, internal and external, and notifies the page through
 * webView.loadJs under the stored callback whenever the newest image looks like a screenshot.
 * Registering installs one MediaContentObserver per table on the main-thread handler. On each
 * change an observer queries the newest row and reports it once per new row id. Unregistering
 * removes both observers, tolerates failures, and clears callback.
 */
package com.tencent.core.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.tencent.base.webview.BaseWebView;
import com.tencent.core.util.ApplicationUtils;

import java.util.Locale;

public class JsScreenShortListenerHelper {

    private MediaContentObserver internalObserver;
    private MediaContentObserver externalObserver;
    private Context context;
    private BaseWebView webView;
    private String callback;

    public JsScreenShortListenerHelper(BaseWebView webView, Context context, String callback) {
        this.webView = webView;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Passing true for descendants means changes to single image rows under each table URI also
     * trigger onChange.
     */
    public void registerScreenShortListener() {
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ApplicationUtils.getMainHander());
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ApplicationUtils.getMainHander());
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    /**
     * Each removal has its own try, so a failure on one table does not stop removal of the other,
     * and nulling the fields makes a repeated call do nothing.
     */
    public void unRegisterScreenShortListener() {
        if (internalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            internalObserver = null;
        }
        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalObserver = null;
        }
        this.callback = null;
    }

    public class MediaContentObserver extends ContentObserver {

        private final Uri contentUri;
        /**
         * Id of the last image this observer reported, so repeated notifications for the same row
         * fire only once; -1 means nothing has been reported yet.
         */
        private long lastId = -1;

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            this.contentUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isNewScreenshot()) {
                webView.loadJs(callback, "null", "{\"success\":true}");
            }
        }

        /**
         * Sorting by DATE_ADDED and then _ID, both descending, puts the newest image first. That
         * row counts only when its id differs from lastId and its display name contains
         * "screenshot" in any case, e.g. "Screenshot_01.png". A null or empty cursor, or any query
         * error, returns false, and the cursor is always closed.
         */
        private boolean isNewScreenshot() {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(contentUri,
                        new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME},
                        null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC");
                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                if (id == lastId || name == null || !name.toLowerCase(Locale.ROOT).contains("screenshot")) {
                    return false;
                }
                lastId = id;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
