/*
 * Shows a state-list drawable with a coil animation drawn on top. The animation manager alternates
 * the two ring drawables, start gives it the drawing size and starts it, and stop halts it. The
 * manager calls invalidate back so the host view redraws.
 */
package com.huawei.camera2.mode.superslowmotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.CoilAnimationManager;
import com.huawei.camera2.ui.element.DrawableElement;

public class SuperSlowMotionDrawableElement extends StateListDrawable implements
        CoilAnimationManager.DrawableInvalidateCallback, DrawableElement {
    private static final String TAG = "OSGI_NCAM_"
            + SuperSlowMotionDrawableElement.class.getSimpleName();

    private CoilAnimationManager mCoilAnimationManager;

    public SuperSlowMotionDrawableElement(Context context) {
        // The coil cycles between the white and the red ring, one sweep per second.
        mCoilAnimationManager = new CoilAnimationManager(context, new int[] {R.drawable.ic_super_slow_motion_background_white,
                R.drawable.ic_super_slow_motion_background_red}, this);
        mCoilAnimationManager.setDuration(1000);
    }

    @Override
    public void start(int length, int height) {
        // The size must be given before start; 15.0F is passed unchanged as the manager's third
        // show-rect argument.
        mCoilAnimationManager.setShowRect(length, height, 15.0F);
        mCoilAnimationManager.start();
    }

    @Override
    public void stop() {
        mCoilAnimationManager.stop();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The coil is drawn after the state drawable, so it appears above it.
        mCoilAnimationManager.draw(canvas);
    }

    @Override
    public void invalidate() {
        // Callback from the animation manager; invalidateSelf asks the drawable's host to redraw,
        // which runs draw again.
        invalidateSelf();
    }
}
