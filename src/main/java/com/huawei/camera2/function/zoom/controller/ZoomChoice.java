package com.huawei.camera2.function.zoom.controller;

/**
 * zoom choice.
 */
public class ZoomChoice {
    /**
     * The constructor keeps the tag as given, so a null tag replaces the empty-string default.
     */
    public ZoomChoice(float zoomValue, String zoomLensTag) {
        this.zoomValue = zoomValue;
        this.zoomLensTag = zoomLensTag;
    }

    /**
     * Get zoom value.
     * @return zoom value
     */
    public float getZoomValue() {
        return zoomValue;
    }

    /**
     * Get zoom lens tag.
     * @return zoom lens tag
     */
    public String getZoomLensTag() {
        return zoomLensTag;
    }

    private float zoomValue = 0;
    private String zoomLensTag = "";
}
