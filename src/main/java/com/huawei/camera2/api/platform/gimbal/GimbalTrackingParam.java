/*
 * Mutable holder for the preview details that a caller passes to
 * GimbalCommandInterface.runGimbalTracking; the caller fills it through setters and readers use
 * the getters, with no validation or derived values.
 */
package com.huawei.camera2.api.platform.gimbal;

import android.util.Size;

/**
 * used to specify the preview information.
 *
 */
public class GimbalTrackingParam {

    /**
     * Unset numeric fields stay 0 and the flags stay false, so the getter of a field that was
     * never set returns 0 or false.
     */
    private float fovX;
    private float zoomRatio;
    private boolean isFrontCamera;
    private boolean isLandscape;
    /**
     * Null until setPreviewSize is called; the setter keeps the reference it is given.
     */
    private Size previewSize;

    public float getFovX() {
        return fovX;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setFovX(float fov) {
        this.fovX = fov;
    }

    public void setFrontCamera(boolean frontCamera) {
        isFrontCamera = frontCamera;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

}
