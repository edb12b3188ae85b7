/*
 * Contract receiving exposure measurements as integer luma and level values with the camera.
 */
package com.huawei.camera.device.callback;

import android.hardware.Camera;

public abstract interface ExposureMeasureCallback {
    public abstract void onExposureMeasured(final int luma, final int level, final Camera camera);
}
