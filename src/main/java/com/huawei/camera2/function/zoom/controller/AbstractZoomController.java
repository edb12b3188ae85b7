/*
 * Gives ZoomControllerInterface do-nothing defaults so that subclasses override only what they
 * use: zoom and getSpecialValues return null, calcRatioByCropRegion returns 0, and both boolean
 * checks return false.
 */
package com.huawei.camera2.function.zoom.controller;

import android.graphics.Rect;

import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.util.List;

public abstract class AbstractZoomController implements ZoomControllerInterface {
    @Override
    public Rect zoom(float x, float y, float width, float height, boolean isZoomVisible) {
        return null;
    }

    @Override
    public void setSwitchCameraListener(ZoomSwitchCameraEndListener listener) {
    }

    @Override
    public float calcRatioByCropRegion(Rect viewRect) {
        return 0;
    }

    @Override
    public List<ZoomChoice> getSpecialValues(float minZoomValue) {
        // Callers get null rather than an empty list unless a subclass overrides this.
        return null;
    }

    @Override
    public boolean isCurrentRawOpen() {
        return false;
    }

    @Override
    public boolean isOnlySupportClick(float value) {
        return false;
    }
}
