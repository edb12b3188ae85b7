/*
 * Keeps the most recently set Uri in one static field; both accessors lock the class and log the
 * value.
 */
package com.huawei.camera2.utils;

import android.net.Uri;

public final class UriUtil {
    private static Uri sLatestUri;

    private UriUtil() {

    }

    public static synchronized Uri getLatestUri() {
        Log.info("UriUtil", "getLatestUri " + sLatestUri);
        return sLatestUri;
    }

    public static synchronized void setLatestUri(Uri uri) {
        Log.info("UriUtil", "setLatestUri " + uri);
        sLatestUri = uri;
    }
}
