/*
 * Receives callbacks from an Android media scanner connection and only logs them: the connection
 * event, and the resulting content Uri when a scan completes. It triggers no further work.
 */
package com.huawei.camera2.function.mirror;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.camera2.utils.Log;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    MediaScanClient() {
    }

    @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
    public void onMediaScannerConnected() {
        Log.debug("h", "onMediaScannerConnected");
    }

    @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
    public void onScanCompleted(String path, Uri uri) {
        Log.debug("h", "onScanCompleted " + uri);
    }
}
