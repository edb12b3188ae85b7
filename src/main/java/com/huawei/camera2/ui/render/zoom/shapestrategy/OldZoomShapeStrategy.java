/*
 * Zoom shape for the old bar: onDraw hands drawing to the ZoomStateManager, mirrored for
 * right-to-left layouts, touches are never intercepted, and onPause only cancels the slide
 * animator of the init-state drawable. All other callbacks keep the base class's empty bodies.
 */
package com.huawei.camera2.ui.render.zoom.shapestrategy;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomDrawableInterface;
import com.huawei.camera2.ui.render.zoom.ZoomInitStateDrawable;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.utils.AppUtil;

/**
 * OldZoomShapeStrategy implements ShapeStrategy and view should be displayed when not support circle zoom bar.
 */
public class OldZoomShapeStrategy extends BaseShapeStrategy implements ShapeStrategy {

    /**
     * Used as the x scale factor, so -1 mirrors the drawing horizontally.
     */
    private final static int DEFAULT_VALUE = -1;
    public OldZoomShapeStrategy() {
    }

    @Override
    public void onDraw(Canvas canvas, ZoomBar parent, ZoomStateManager currentStateManager, boolean invalidate) {

        if(null == canvas || null == parent || null == currentStateManager) {
            Log.i(TAG, "onDraw error ");
            return;
        }

        // Drawing happens only while the bar is enabled and the invalidate flag is false;
        // otherwise the canvas is left untouched.
        if (parent.isEnabled() && !invalidate) {
            canvas.save();
            if (AppUtil.isLayoutDirectionRtl()) {
                // Scaling about the bar's centre mirrors the drawing in place instead of flipping
                // it off the left edge.
                canvas.scale(DEFAULT_VALUE, 1F, 0.5f * parent.getWidth(), 0.5f * parent.getHeight());
            }
            currentStateManager.draw(canvas);
            // Pairs with save so the mirror does not carry over to later drawing on the same
            // canvas.
            canvas.restore();
        }
    }

    @Override
    public boolean dealWithZoomBarAction(MotionEvent event) {
        return false;
    }

    @Override
    public void onPause(ZoomStateManager currentStateManager, ZoomAnim zoomAnim, ZoomBar zoomBar) {
        if(null == currentStateManager || null == zoomAnim || null == zoomBar) {
            Log.i(TAG, "onPause error ");
            return;
        }
        ZoomDrawableInterface zoomDrawableInterface = currentStateManager.getCurrentStateDrawable();
        // Only the init-state drawable has a slide animator to cancel; other state drawables are
        // left as they are.
        if (zoomDrawableInterface instanceof ZoomInitStateDrawable) {
            ((ZoomInitStateDrawable) zoomDrawableInterface).cancelSlideAnimator();
        }
    }
}
