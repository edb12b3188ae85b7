/*
 * Picks which UriPrepareThread singleton to use from a display name, and remembers the last one
 * picked so destroy can tear it down.
 */
package com.huawei.camera2.storageservice;

import android.text.TextUtils;

import com.huawei.camera2.utils.Log;

public class UriPrepareThreadFactory {
    private static String TAG = "UriPrepareThreadFactory";
    private static UriPrepareThread instance = null;

    private UriPrepareThreadFactory() {
    }

    public static void destroy() {
        // Does nothing if instance has never been called.
        if (instance != null) {
            instance.onDestory();
        }
    }

    public static UriPrepareThread instance(String displayName) {
        Log.info(TAG, displayName);
        boolean isDigitsOnly = false;
        // The flag ends up true only for a non-empty name that is not all digits, so "" or "123"
        // leave it false and log an error.
        if (!(TextUtils.isEmpty(displayName) || TextUtils.isDigitsOnly(displayName))) {
            isDigitsOnly = true;
        }
        if (!isDigitsOnly) {
            Log.error(TAG, "file name error");
        }
        // For example "IMG_0001" passes both tests and gets the thumbnail thread, while "VID_0001"
        // or "123" get the normal thread.
        instance = (!isDigitsOnly || !displayName.startsWith("IMG_")) ? NormalUriPrepareThread.instance() : ThumbnailUriPrepareThread.instance();
        return instance;
    }
}
