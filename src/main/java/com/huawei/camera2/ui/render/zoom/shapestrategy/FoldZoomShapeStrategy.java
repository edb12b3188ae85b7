/*
 * Zoom shape that reports no new-zoom support and draws nothing, leaving every other callback to
 * the empty bodies of BaseShapeStrategy.
 */
package com.huawei.camera2.ui.render.zoom.shapestrategy;

import android.graphics.Canvas;

import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;

public class FoldZoomShapeStrategy extends BaseShapeStrategy implements ShapeStrategy {

    public FoldZoomShapeStrategy() {
    }

    @Override
    public boolean isNewZoomSupported() {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, ZoomBar zoomBar, ZoomStateManager currentStateManager, boolean invalidate) {
    }
}
