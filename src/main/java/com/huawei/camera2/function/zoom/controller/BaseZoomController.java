/*
 * Abstract base that fixes four defaults as final: the camera-switch listener is ignored,
 * click-only is never reported, the crop-region ratio is 0 and raw is reported closed; subclasses
 * supply getSpecialValues and zoom.
 */
package com.huawei.camera2.function.zoom.controller;

import android.graphics.Rect;

public abstract class BaseZoomController implements ZoomControllerInterface {
    @Override
    public final void setSwitchCameraListener(ZoomSwitchCameraEndListener listener) {

    }

    @Override
    public final boolean isOnlySupportClick(float zoomValue) {
        return false;
    }

    @Override
    public final float calcRatioByCropRegion(Rect rect) {
        return 0;
    }

    @Override
    public final boolean isCurrentRawOpen() {
        return false;
    }
}
