/*
 * Receives media scanner completion callbacks and passes each scanned path and its content Uri to
 * Storage for logging.
 */
package com.huawei.camera2.storageservice;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Storage.logScanCompleted(uri, path);
    }
}
