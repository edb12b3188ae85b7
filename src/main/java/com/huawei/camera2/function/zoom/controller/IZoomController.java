package com.huawei.camera2.function.zoom.controller;

import android.graphics.Rect;

import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.util.List;

/**
 * Turns a zoom ratio into a crop region and lists the ratios that get their own zoom choices.
 */
public interface IZoomController {
    /**
     * Zoom
     *
     * @param zoomRatio zoom ratio
     */
    Rect zoom(float zoomRatio, float maxZoomRatio, float minZoomRatio);

    /**
     * get special support zoom values
     *
     * @return support zoom values
     */
    List<ZoomChoice> getSpecialValues();

    /**
     * calculate zoom ratio by newCropRegion
     *
     * @param newCropRegion  new crop region
     * @return zoom ratio
     */
    float calcRatioByCropRegion(Rect newCropRegion);
}
