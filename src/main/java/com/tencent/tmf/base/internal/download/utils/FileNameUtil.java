package com.tencent.tmf.base.internal.download.utils;

import android.net.Uri;
import android.text.TextUtils;

public final class FileNameUtil {

    private FileNameUtil() {
    }

    /**
     * The last path segment of the url, or the url's hash when it has none.
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // With no path segment, as for a bare host, the url's String hash is used instead, and it
        // may be negative.
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name;
    }
}
