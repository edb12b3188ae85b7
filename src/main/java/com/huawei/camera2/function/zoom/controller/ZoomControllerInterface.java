/*
 * Operations a zoom controller offers: turning a requested scale and its range into a crop Rect,
 * deriving a ratio back from a crop region, listing special zoom choices, reporting click-only and
 * raw state, and a listener told when a camera switch ends.
 */
package com.huawei.camera2.function.zoom.controller;

import android.graphics.Rect;

import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.util.List;

public interface ZoomControllerInterface {
    boolean isOnlySupportClick(float zoomValue);
    List<ZoomChoice> getSpecialValues(float armyZoom);
    boolean isCurrentRawOpen();
    Rect zoom(float scaleToRevert, float maxZoom, float lastZoom, float minZoom, boolean cameraSwitching);
    float calcRatioByCropRegion(Rect region);
    void setSwitchCameraListener(ZoomSwitchCameraEndListener listener);

    interface ZoomSwitchCameraEndListener {
        void onSwitchCameraEnd(boolean isAlgoOnForOldCamera);
    }
}
