/*
 * Video shutter drawable that adds a rectangle layer for the recording state. show hides the
 * middle circle and animates the rectangle from the middle circle's current ratio, while stop
 * animates it back over 300 ms and then hands the rectangle's alpha back to the middle circle. The
 * hide, restore and enable-draw helpers apply the same call to all four shapes.
 */
package com.huawei.camera2.ui.element.drawable.layer.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;
import com.huawei.camera2.utils.Log;

public class VideoDrawable extends BaseInnerDrawable {
    private static final String TAG = "VideoDrawable";
    private RectDrawable rectDrawable;

    public VideoDrawable(Context context, CircleDrawable[] circleDrawables, RectDrawable rectDrawable) {
        // Layer order is outer, middle, rectangle, inner, so the rectangle draws above the middle
        // circle and below the inner one.
        super(context, new Drawable[] { circleDrawables[0], circleDrawables[1], rectDrawable, circleDrawables[2] });
        setDrawables(circleDrawables, rectDrawable);
        this.rectDrawable = rectDrawable;
    }

    @Override
    public boolean isRunning() {
        return midDrawable.isRunning() || miniDrawable.isRunning() || rectDrawable.isRunning();
    }

    @Override
    public void show() {
        if (status != 0) {
            return;
        }
        Log.debug(TAG, "show");
        delegateDrawable.show();
        status = 1;
        // Enter time depends on how far the middle circle is pressed; see
        // getEnterRecordingDuration.
        long duration = getEnterRecordingDuration(midDrawable.getRatio());
        miniDrawable.getConfiguration().update(1, standardInterporlator, duration, 0);
        // The rectangle starts at the middle circle's ratio, which must be read before
        // midDrawable.reset below.
        rectDrawable.getConfiguration().setStartRatio(midDrawable.getRatio());
        rectDrawable.getConfiguration().setDuration(duration);
        midDrawable.reset();
        miniDrawable.start();
        rectDrawable.start();
        // Visibility moves from the middle circle to the rectangle, which also makes
        // getShownMidDrawable return the rectangle.
        rectDrawable.setAlpha(255);
        midDrawable.setAlpha(0);
    }

    public void restoreDrawable() {
        Log.debug(TAG, "restore drawable");
        outDrawable.restoreDrawable();
        midDrawable.restoreDrawable();
        miniDrawable.restoreDrawable();
        rectDrawable.restoreDrawable();
    }

    public void hideDrawable() {
        Log.debug(TAG, "hide drawable");
        outDrawable.hideDrawable();
        midDrawable.hideDrawable();
        miniDrawable.hideDrawable();
        rectDrawable.hideDrawable();
    }

    public void enableDraw() {
        Log.debug(TAG, "enable draw");
        outDrawable.enableDraw();
        midDrawable.enableDraw();
        miniDrawable.enableDraw();
        rectDrawable.enableDraw();
    }

    @Override
    public void reset() {
        super.reset();
        rectDrawable.reset();
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Acts only after show or start; a second stop does nothing.
        if (status == 0) {
            return;
        }
        delegateDrawable.stop();
        miniDrawable.getConfiguration().update(2, standardInterporlator, 300, 0);
        rectDrawable.getConfiguration().setDuration(300);
        // When the rectangle animation ends its alpha moves to the middle circle and the rectangle
        // becomes transparent, so the middle circle is shown again.
        rectDrawable.getConfiguration().setEndRunnable(() -> transferRectAlphaToMid(this));
        rectDrawable.stop();
        miniDrawable.start();
        status = 0;
    }

    public static void transferRectAlphaToMid(VideoDrawable videoDrawable) {
        videoDrawable.moveRectAlphaToMid();
    }

    private void moveRectAlphaToMid() {
        midDrawable.setAlpha(rectDrawable.getAlpha());
        rectDrawable.setAlpha(0);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Forwards the new state to the rectangle before the superclass handles the layers.
        rectDrawable.setState(state);
        return super.onStateChange(state);
    }
}
