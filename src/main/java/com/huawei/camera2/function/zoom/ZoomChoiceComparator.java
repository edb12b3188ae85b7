/*
 * Orders ZoomChoice objects by ascending zoom value through a raw Comparator, so any other
 * argument type throws ClassCastException.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.util.Comparator;

/**
 * Zoom choice comparator
 */
final class ZoomChoiceComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        ZoomChoice zoomChoice1 = (ZoomChoice) first;
        ZoomChoice zoomChoice2 = (ZoomChoice) second;
        // Maps Float.compare to exactly 1, -1 or 0.
        return Float.compare(zoomChoice1.getZoomValue(), zoomChoice2.getZoomValue()) > 0 ? 1 :
                (Float.compare(zoomChoice1.getZoomValue(), zoomChoice2.getZoomValue()) < 0 ? -1 : 0);
    }
}
