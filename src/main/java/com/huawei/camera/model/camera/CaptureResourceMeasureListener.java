package com.huawei.camera.model.camera;

/**
 * The listener to notify that resource info has calculated.
 */
public interface CaptureResourceMeasureListener {

    /**
     * The flag tells which camera the resource info was measured for.
     */
    void onCaptureResourceAvailable(boolean isBackCamera);
}
