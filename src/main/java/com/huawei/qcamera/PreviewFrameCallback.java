/*
 * Used as a one-shot preview callback: when the first preview frame arrives, it hides the
 * activity's preview overlay and clears the callback. Both steps are posted to the UI thread and
 * skipped if the camera has been released in the meantime.
 */
package com.huawei.qcamera;

import com.huawei.camera.R;
import android.hardware.Camera;
import android.view.View;

/**
 * PreviewFrameCallback
 *
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
    final Qcamera activity;

    PreviewFrameCallback(Qcamera activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {

        // The frame data is ignored; the frame only signals that preview output exists. View
        // changes are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The camera can be released by onPause or a camera switch between the frame and
                // this runnable.
                if (activity.cameraManager == null) {
                    return;
                }
                activity.findViewById(R.id.preview_overlay).setVisibility(View.GONE);
                activity.cameraManager.setOneShotPreviewCallback(null);
            }
        });
    }
}
