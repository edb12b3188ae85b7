/*
 * Drives a video shutter button's inner layers, built from three circles and a rect, through four
 * phases. show grows the rect from the mid circle while the mini circle animates. startLoading
 * shrinks the rect and zooms the mini circle. stop shrinks the rect and replays the mini circle's
 * 300 ms zoom, and completeLoading restores the outer and mini drawables and sets status to 0.
 * Both rect end callbacks, runStop and runStartLoading, pass the rect's alpha to the mid circle
 * and hide the rect. The inherited status field gates show, startLoading and stop.
 */
package com.huawei.camera2.ui.element.drawable.layer.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;

/**
 * Video shutter button animation class.
 * It provides animations for various states,
 * and the implementation logic is based on the inner drawable at the bottom.
 */
public class VideoDrawableSuperSlow extends BaseInnerDrawable {
    /** Base inner rect drawable. */
    private RectDrawable rectDrawable;


    /**
     * Constructor of VideoDrawableSuperSlow.
     *
     * @param context         The instances of the classes
     * @param circleDrawables Array of circle drawables
     * @param rectDrawable    Rectangle shutter drawable
     */
    public VideoDrawableSuperSlow(final Context context, final CircleDrawable[] circleDrawables, final RectDrawable rectDrawable) {
        // Fixed layer order, with the rect placed between the second and third circles;
        // circleDrawables needs at least three entries.
        super(context, new Drawable[]{circleDrawables[0], circleDrawables[1], rectDrawable, circleDrawables[2]});

        setDrawables(circleDrawables, rectDrawable);
        this.rectDrawable = rectDrawable;
    }

    @Override
    public void completeLoading() {
        // The outer drawable is hidden and then animated after a 100 ms delay over 150 ms, while
        // the mini circle becomes fully opaque at once.
        outDrawable.setAlpha(0);
        miniDrawable.setAlpha(255);
        outDrawable
                .getConfiguration()
                .setZoomType(0)
                .setFadeDelay(100L)
                .setFadeType(1)
                .setInterpolator(standardInterporlator)
                .setFadeDuration(150L);
        outDrawable.start();
        // This is where a loading cycle returns to status 0, because startLoading leaves status
        // unchanged.
        status = 0;
    }

    @Override
    public boolean isRunning() {
        // Only the mid and mini circles are checked; a running rect animation alone returns false.
        return midDrawable.isRunning() || miniDrawable.isRunning();
    }

    @Override
    public void reset() {
        super.reset();
        rectDrawable.reset();
        // Also hides the rect, so after a reset only the circles show until show makes the rect
        // opaque again.
        rectDrawable.setAlpha(0);
    }

    @Override
    public void show() {
        if (status != 0) {
            return;
        }

        super.show();

        // One duration is computed from the mid circle's ratio and shared by the rect and the mini
        // circle, so both animations finish together.
        long duration = getEnterRecordingDuration(midDrawable.getRatio());
        rectDrawable.getConfiguration().setStartRatio(midDrawable.getRatio());
        rectDrawable.getConfiguration().setDuration(duration);

        miniDrawable.getConfiguration().update(1, standardInterporlator, duration, 0.0f);

        miniDrawable.start();

        // The mid circle is reset and hidden while the now opaque rect takes its place.
        midDrawable.reset();
        rectDrawable.start();
        rectDrawable.setAlpha(255);
        midDrawable.setAlpha(0);
    }

    @Override
    public void start() {
        super.start();
        outDrawable.setAlpha(0);
    }

    @Override
    public void startLoading() {
        // Only acts while status is non-zero, and status is left unchanged, so a later stop or
        // completeLoading still runs.
        if (status == 0) {
            return;
        }
        showLoadingMiniDrawable();
        rectDrawable.getConfiguration().setDuration(250L);
        rectDrawable.getConfiguration().setEndRunnable(this::runStartLoading);
        rectDrawable.stop();
    }

    @Override
    public void stop() {
        if (status == 0) {
            return;
        }

        // The mini circle restarts from alpha 0 and zoom ratio 0 over 300 ms, and it is started
        // after the rect's 250 ms shrink begins.
        miniDrawable.setAlpha(0);
        miniDrawable
                .getConfiguration()
                .setZoomType(2)
                .setInterpolator(standardInterporlator)
                .setZoomDuration(300L)
                .setMinRatio(0.0F)
                .setZoomDelay(0L)
                .setFadeType(1)
                .setFadeDuration(300L)
                .setFadeDelay(0L)
                .updateIsZoomMain();

        rectDrawable.getConfiguration().setDuration(250L);
        rectDrawable.getConfiguration().setEndRunnable(this::runStop);
        rectDrawable.stop();
        miniDrawable.start();
        // Status returns to 0 before either animation ends.
        status = 0;

    }

    private void showLoadingMiniDrawable() {
        // Same zoom setup as the stop path, but with fade type 3 and 250 ms timings, and it runs
        // on every call.
        miniDrawable.setAlpha(0);
        miniDrawable
                .getConfiguration()
                .setZoomType(2)
                .setInterpolator(standardInterporlator)
                .setFadeType(3)
                .setZoomDuration(250L)
                .setMinRatio(0.0F)
                .setZoomDelay(0L)
                .setFadeDuration(250L)
                .setFadeDelay(0L)
                .updateIsZoomMain();
        miniDrawable.start();
    }

    /**
     * Runs the stop step of the given drawable; posted through DispatchRunnable2.
     *
     * @param drawable the drawable
     */
    public static void runStop(VideoDrawableSuperSlow drawable) {
        drawable.runStop();
    }

    private void runStop() {
        midDrawable.setAlpha(rectDrawable.getAlpha());
        rectDrawable.setAlpha(0);
    }

    /**
     * Same alpha handover as runStop, triggered by the end of the loading shrink.
     */
    private void runStartLoading() {
        midDrawable.setAlpha(rectDrawable.getAlpha());
        rectDrawable.setAlpha(0);
    }

    /**
     * Static form of runStartLoading, called by the dispatch runnables.
     */
    public static void runStartLoading(VideoDrawableSuperSlow target) {
        target.runStartLoading();
    }
}
