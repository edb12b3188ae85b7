/*
 * Plain holder of the values needed to draw a thumb circle: text position, current and minimum
 * zoom, vertical view scale and rotation.
 */
package com.huawei.camera2.ui;

import android.graphics.PointF;

public class ThumbCircleDrawInfo {
    float currentZoom;
    float minZoom;
    int orientation;
    float textPosX;
    float textPosY;
    float viewScaleY;

    public ThumbCircleDrawInfo(PointF textPos, float currentZoom, float minZoom, float scaleY, int rotation) {
        // The PointF itself is not kept; its coordinates are copied now, so later changes to it
        // are not seen.
        this.textPosX = textPos.x;
        this.textPosY = textPos.y;
        this.currentZoom = currentZoom;
        this.minZoom = minZoom;
        this.viewScaleY = scaleY;
        this.orientation = rotation;
    }
}
