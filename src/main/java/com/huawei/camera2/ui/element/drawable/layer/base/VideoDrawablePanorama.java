package com.huawei.camera2.ui.element.drawable.layer.base;

import android.content.Context;

import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;

/**
 * Video shutter button animation class.
 * It provides animations for various states,
 * and the implementation logic is based on the inner drawable at the bottom.
 */
public class VideoDrawablePanorama extends VideoDrawableLoading {
    /**
     * Shadows the private flag of the parent class, which this class cannot read.
     */
    private boolean isVideoMode;

    /**
     * Constructor of VideoDrawablePanorama.
     *
     * @param context         The instances of the classes
     * @param circleDrawables Array of circle drawables
     * @param rectDrawable    Rectangle shutter drawable
     * @param isVideoMode     Whether it is video mode
     */
    public VideoDrawablePanorama(final Context context, final CircleDrawable[] circleDrawables,
                                 final RectDrawable rectDrawable, boolean isVideoMode) {
        super(context, circleDrawables, rectDrawable, isVideoMode);
        this.isVideoMode = isVideoMode;
    }

    @Override
    public void show() {
        if (status != 0) {
            return;
        }
        // Set to recording directly; the base show() is not called, so its enter animation is
        // replaced by this one.
        status = 1;
        long duration = getEnterRecordingDuration(midDrawable.getRatio());

        miniDrawable.getConfiguration().update(1, sharpInterpolator,
                duration, 0.0f);
        rectDrawable.getConfiguration().setStartRatio(midDrawable.getRatio());
        rectDrawable.getConfiguration().setDuration(duration);

        midDrawable.reset();
        miniDrawable.start();
        rectDrawable.start();
        rectDrawable.setAlpha(255);
        midDrawable.setAlpha(0);
    }

    @Override
    public void start() {
        // Skips the base start() so the outer ring keeps its current alpha while in panorama
        // capture.
        status = 2;
    }

    @Override
    public void stop() {
        // Video mode uses the parent's loading flow; otherwise a shorter 175 ms shrink without a
        // loading indicator is used.
        if (isVideoMode) {
            super.stop();
        } else {
            // The ring is hidden even when already idle.
            outDrawable.setAlpha(0);
            if (status != 0) {
                rectDrawable.getConfiguration().setDuration(175L);
                rectDrawable.getConfiguration().setEndRunnable(this::runStop);
                rectDrawable.stop();
                status = 0;
            }
        }
    }

    /**
     * Unlike the parent's runStop, the mini circle alpha is left untouched.
     */
    private void runStop() {
        midDrawable.setAlpha(rectDrawable.getAlpha());
        rectDrawable.setAlpha(0);
    }
}
