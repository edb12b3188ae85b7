/*
 * Contract receiving notice of an exposure preview state event for a camera.
 */
package com.huawei.camera.device.callback;

import android.hardware.Camera;

public interface ExposurePreviewStateCallback {
    public void onExposurePreviewState(final Camera camera);
}
