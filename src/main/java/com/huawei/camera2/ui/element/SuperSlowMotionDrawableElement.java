package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.bumptech.glide.R;

/**
 * implement drawable Element on button for super slow motion.
 */
public class SuperSlowMotionDrawableElement extends StateListDrawable
        implements CoilAnimationManager.DrawableInvalidateCallback, DrawableElement {
    /**
     * Log tag built from a fixed prefix plus the simple class name, so it follows renames.
     */
    private static final String TAG = "OSGI_NCAM_"
            + SuperSlowMotionDrawableElement.class.getSimpleName();
    private static final int ANIMATION_TIME = 1000;
    private static final float PIXEL_DELTA = 15.0f;
    // animation manager to draw start animation
    private CoilAnimationManager mCoilAnimationManager;

    /**
     * constructor
     *
     * @param context the context to retrieve resource
     */
    public SuperSlowMotionDrawableElement(Context context) {
        // The pressed-state background is the only state registered here; in any other state the
        // StateListDrawable draws nothing beneath the animation.
        Drawable pressCircle = context
                .getDrawable(R.drawable.bg_camera_shutterbutton_background_dr);
        // add press selector for background
        addState(new int[] {android.R.attr.state_pressed}, pressCircle);
        // initial Animation Manager
        mCoilAnimationManager = new CoilAnimationManager(context,
                new int[] {R.drawable.ic_super_slow_motion_background_white,
                R.drawable.ic_super_slow_motion_background_red}, this);
        // Animation length in milliseconds, taken from ANIMATION_TIME (1000, one second).
        mCoilAnimationManager.setDuration(ANIMATION_TIME);
    }

    /**
     * start animation.
     *
     * @param showWidth int
     * @param showHeight int
     */
    @Override
    public void start(int showWidth, int showHeight) {
        // The show rect must be set before start so the animation uses the current button size,
        // inset by PIXEL_DELTA.
        mCoilAnimationManager.setShowRect(showWidth, showHeight, PIXEL_DELTA);
        mCoilAnimationManager.start();
    }

    /**
     * stop animation.
     */
    @Override
    public void stop() {
        mCoilAnimationManager.stop();
    }

    /**
     * draw self with background first then animation foreground
     *
     * @param canvas        canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the animation sits on top of the pressed background.
        mCoilAnimationManager.draw(canvas);
    }

    @Override
    public void invalidate() {
        // Callback from the animation manager; each frame it asks the host to redraw this
        // drawable.
        invalidateSelf();
    }
}
