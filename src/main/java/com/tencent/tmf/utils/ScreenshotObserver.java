/*
 * Watches the MediaStore external images collection and reports new images that look like
 * screenshots to registered listeners. registerObserver attaches the content observer, but changes
 * are acted on only while startObserver has set the flag; stopObserver pauses without detaching.
 * For each change the newest row is queried, filtered by isScreenshotCandidate, recorded in a
 * 10-slot ring of recent paths, and passed to every listener. unregisterObserver detaches and
 * drops both lists.
 */
package com.tencent.tmf.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;

public class ScreenshotObserver {
    /**
     * False by default, so nothing is reported until startObserver is called.
     */
    private boolean observing;
    private Context mContext;
    private ContentObserver contentObserver;
    /**
     * Set to null by unregisterObserver, after which setOnCaptureListener adds nothing.
     */
    private ArrayList<ScreenshotObserver.OnCaptureListener> listeners;
    private ArrayList<String> recentPaths;
    /**
     * Counts accepted captures; modulo 10 it picks the slot to overwrite once the ring is full.
     */
    private int captureIndex;
    /**
     * The order matters: entries 0 to 4 are read by position when a row is decoded.
     */
    private static final String[] projectionColumns = new String[]{"_data", "date_added", "width", "height", "_size"};

    public ScreenshotObserver(Context appContext) {
        this.mContext = appContext;
        this.listeners = new ArrayList();
        this.recentPaths = new ArrayList(10);
    }

    public void registerObserver() {

        // With a null Handler, onChange is not posted to any looper, and listeners run on whatever
        // thread delivers the callback.
        this.contentObserver = new ContentObserver((Handler)null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Cursor cursor = null;
                if(observing && uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {

                    try {
                        // Sorting newest first makes the first row the most recently added image.
                        cursor = mContext.getContentResolver().query(uri, getProjectionColumns(), null, null, "date_added DESC");
                        if(cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(getProjectionColumns()[0]));
                            // date_added is in seconds, matching the seconds-based age check in
                            // isScreenshotCandidate.
                            long dateTaken = cursor.getLong(cursor.getColumnIndex(getProjectionColumns()[1]));
                            int width = cursor.getInt(cursor.getColumnIndex(getProjectionColumns()[2]));
                            int height = cursor.getInt(cursor.getColumnIndex(getProjectionColumns()[3]));
                            int size = cursor.getInt(cursor.getColumnIndex(getProjectionColumns()[4]));

                            if(isScreenshotCapture(ScreenshotObserver.this, path, dateTaken, width, height, size) && getListeners() != null && getListeners().size() > 0) {
                                // Remember the last 10 paths in a ring buffer to skip duplicates.
                                if(getRecentPaths() != null) {
                                    if(getRecentPaths().size() >= 10) {
                                        // Example: the 11th capture has captureIndex 10 and
                                        // overwrites slot 0; the 12th overwrites slot 1.
                                        getRecentPaths().set(captureIndex % 10, path);
                                    } else {
                                        getRecentPaths().add(path);
                                    }
                                    ++captureIndex;
                                }

                                Iterator iterator = getListeners().iterator();

                                while(iterator.hasNext()) {
                                    ScreenshotObserver.OnCaptureListener listener = (ScreenshotObserver.OnCaptureListener)iterator.next();
                                    listener.onCapture(path);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(cursor != null) {
                            cursor.close();
                        }
                    }

                }
                super.onChange(selfChange, uri);
            }
        };
        // Descendants are included, so changes to individual image URIs under the collection are
        // delivered too.
        this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.contentObserver);
    }

    public void setOnCaptureListener(ScreenshotObserver.OnCaptureListener l) {
        if(l != null) {
            if(this.listeners != null) {
                if(!this.listeners.contains(l)) {
                    this.listeners.add(l);
                }

            }
        }
    }

    public void startObserver() {
        this.observing = true;
    }

    public void stopObserver() {
        this.observing = false;
    }

    /**
     * Afterwards the lists are null, so this instance reports nothing further even if registered
     * again.
     */
    public void unregisterObserver() {
        if(this.mContext != null && this.contentObserver != null) {
            this.mContext.getContentResolver().unregisterContentObserver(this.contentObserver);
        }

        this.listeners.clear();
        this.listeners = null;
        this.recentPaths.clear();
        this.recentPaths = null;
    }

    private boolean isScreenshotCandidate(String path, long dateTaken, int width, int height, int size) {
        if(TextUtils.isEmpty(path)) {
            return false;
        } else if(size <= 0) {
            return false;
        } else if(System.currentTimeMillis() / 1000L - dateTaken > 5L) {
            return false;
        } else if(!path.toLowerCase().contains("screenshot") && !path.contains("截屏") && !path.contains("截图")) {
            return false;
        } else {
            WindowManager wmgr = (WindowManager)this.mContext.getSystemService("window");
            // Without a WindowManager the size check is skipped and only the duplicate check
            // remains.
            if(wmgr != null) {
                Point ssize = new Point();
                // getRealSize, available from API 17, includes areas such as the navigation bar,
                // so a full-screen capture can match exactly.
                if(Build.VERSION.SDK_INT >= 17) {
                    wmgr.getDefaultDisplay().getRealSize(ssize);
                } else {
                    wmgr.getDefaultDisplay().getSize(ssize);
                }

                // The image must be within 10% of the screen size, in portrait or landscape.
                int wpixel = ssize.x;
                int hpixel = ssize.y;
                if(width <= wpixel && height <= hpixel) {
                    // Portrait example: screen 1080x2340 and image 1080x2200 gives a height gap of
                    // 140, within 234, so the image passes.
                    if(Math.abs(wpixel - width) <= (double)wpixel * 0.1D && Math.abs(hpixel - height) <= (double)hpixel * 0.1D) {
                        ;
                    } else {
                        return false;
                    }
                } else {
                    // Entered when the image exceeds either portrait bound, so it is checked as
                    // rotated; screen 1080x2340 and image 2340x1080 gives gaps of 0 and passes.
                    if(height > wpixel || width > hpixel || Math.abs(wpixel - height) > (double)wpixel * 0.1D || Math.abs(hpixel - width) > (double)hpixel * 0.1D) {
                        return false;
                    }

                }
            }

            // A path among the last 10 accepted ones is treated as a repeat notification and
            // rejected.
            return !this.recentPaths.contains(path);
        }
    }

    private static String[] getProjectionColumns() {
        return projectionColumns;
    }

    /**
     * Static entry point that lets the anonymous observer call the private instance check.
     */
    private static boolean isScreenshotCapture(ScreenshotObserver sc, String path, long dateTaken, int width, int height, int size) {
        return sc.isScreenshotCandidate(path, dateTaken, width, height, size);
    }

    private ArrayList getListeners() {
        return this.listeners;
    }

    private ArrayList getRecentPaths() {
        return this.recentPaths;
    }

    /**
     * Receives the image's file path taken from the _data column.
     */
    public interface OnCaptureListener {
        void onCapture(String path);
    }
}
