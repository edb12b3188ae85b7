/*
 * Animates a video shutter button's inner layers on top of BaseInnerDrawable, using the inherited
 * circle drawables plus a rect layer, through idle, recording and loading states. show morphs the
 * mid circle into the rect: the rect starts from the mid circle's current ratio, and the two swap
 * alphas. stop shrinks the rect back, and when that animation ends runStop hands the rect's alpha
 * to the mid circle. The isStartLoading flag links stop to completeLoading: stop sets it and fades
 * the normal mini circle out, and completeLoading reads it to choose between restoring that circle
 * at once and replaying its zoom, then clears it. The inherited status field gates show and stop.
 */
package com.huawei.camera2.ui.element.drawable.layer.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;
import com.huawei.camera2.utils.Log;

/**
 * Video shutter button animation class.
 * It provides animations for various states, including loading,
 * and the implementation logic is based on the inner drawable at the bottom.
 */
public class VideoDrawableLoading extends BaseInnerDrawable {
    /** Base inner rect drawable. */
    protected RectDrawable rectDrawable;
    /**
     * Set by stop and cleared by completeLoading; while true, runStop leaves the normal mini
     * circle hidden and completeLoading only has to restore its alpha.
     */
    private boolean isStartLoading = false;
    /**
     * Read only by runCompleteLoading, which blanks the outer drawable again only when this is
     * false.
     */
    private boolean isVideoMode = false;

    // In video mode the rect layer sits below the mini circle, otherwise on top of it.
    private static Drawable[] buildLayers(final CircleDrawable[] dyadCircleDrawable,
                                          final RectDrawable innerRectDrawable, boolean isVideoMode) {
        // Reads indexes 0 to 2 of dyadCircleDrawable, so an array with fewer than three entries
        // throws ArrayIndexOutOfBoundsException.
        Drawable[] drawables = new Drawable[4];
        if (isVideoMode) {
            drawables[0] = dyadCircleDrawable[0];
            drawables[1] = dyadCircleDrawable[1];
            drawables[2] = innerRectDrawable;
            drawables[3] = dyadCircleDrawable[2];
        } else {
            drawables[0] = dyadCircleDrawable[0];
            drawables[1] = dyadCircleDrawable[1];
            drawables[2] = dyadCircleDrawable[2];
            drawables[3] = innerRectDrawable;
        }
        return drawables;
    }

    /**
     * Constructor of VideoDrawableLoading.
     *
     * @param context         The instances of the classes
     * @param circleDrawables Array of circle drawables
     * @param rectDrawable    Rectangle shutter drawable
     * @param isVideoMode     Whether it is video mode
     */
    public VideoDrawableLoading(final Context context, final CircleDrawable[] circleDrawables,
                                final RectDrawable rectDrawable, boolean isVideoMode) {
        // The layer array must exist before the super call, hence the static helper; setDrawables
        // then passes the same circles and rect to the base class.
        super(context, buildLayers(circleDrawables, rectDrawable, isVideoMode));
        setDrawables(circleDrawables, rectDrawable);
        // Kept as a RectDrawable so the methods below can call its ratio, duration and
        // end-runnable configuration.
        this.rectDrawable = rectDrawable;
        this.isVideoMode = isVideoMode;
    }

    @Override
    public void completeLoading() {
        Log.debug("VideoDrawableLoading", "completeLoading");
        // The outer drawable is hidden first, then animated by the configuration below after a 100
        // ms delay over 150 ms.
        outDrawable.setAlpha(0);
        // After a loading stop on the normal mini circle, its alpha is simply restored to 255;
        // otherwise the 300 ms zoom in showMiniDrawable is replayed.
        if (isStartLoading && miniDrawable.equals(normalMiniDrawable)) {
            miniDrawable.setAlpha(255);
        } else {
            showMiniDrawable();
        }
        // Cleared before the outer animation ends, so a later runStop treats the mini circle as
        // not loading.
        isStartLoading = false;
        outDrawable
                .getConfiguration()
                .setZoomType(0)
                .setFadeDelay(100L)
                .setFadeType(1)
                .setInterpolator(standardInterporlator)
                .setFadeDuration(150L)
                .setEndRunnable(this::runCompleteLoading);
        outDrawable.start();
    }

    @Override
    public boolean isRunning() {
        // Counts the rect as well as the mid and mini circles; the outer drawable's fade is not
        // checked.
        return midDrawable.isRunning() || miniDrawable.isRunning() || rectDrawable.isRunning();
    }

    @Override
    public void reset() {
        super.reset();
        rectDrawable.reset();
    }

    @Override
    public void show() {
        // Only acts from status 0, so a second show during recording does nothing.
        if (status != 0) {
            return;
        }
        super.show();
        // The rect grows from the mid circle's current ratio, so a circle already scaled by a
        // press morphs without a jump, and the duration is derived from the same ratio.
        rectDrawable.getConfiguration().setStartRatio(midDrawable.getRatio());
        rectDrawable.getConfiguration().setDuration(getEnterRecordingDuration(midDrawable.getRatio()));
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
    public void stop() {
        // Nothing to stop while already idle.
        if (status == 0) {
            return;
        }
        // Must be set before showLoadingMiniDrawable, which only animates when this flag is true.
        isStartLoading = true;
        showLoadingMiniDrawable();
        rectDrawable.getConfiguration().setDuration(250L);
        // runStop runs when the 250 ms rect shrink ends.
        rectDrawable.getConfiguration().setEndRunnable(this::runStop);
        rectDrawable.stop();
        // Status drops to 0 at once, so show can run again before the shrink finishes.
        status = 0;
    }

    private void showLoadingMiniDrawable() {
        // Only the normal mini circle is animated; any other mini drawable is left as it is.
        if (isStartLoading && miniDrawable.equals(normalMiniDrawable)) {
            miniDrawable.setAlpha(0);
            miniDrawable
                    .getConfiguration()
                    .setZoomType(2)
                    .setInterpolator(standardInterporlator)
                    .setZoomDuration(250L)
                    .setMinRatio(0.0F)
                    .setZoomDelay(0L)
                    .setFadeType(3)
                    .setFadeDuration(250L)
                    .setFadeDelay(0L)
                    .updateIsZoomMain();
            miniDrawable.start();
        }
    }

    private void showMiniDrawable() {
        // Starts from alpha 0 and zooms from ratio 0 over 300 ms with no delay.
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
        miniDrawable.start();
    }

    private void runStop() {
        // The mid circle takes over the rect's final alpha and the rect is hidden, finishing the
        // swap from rect back to circle.
        midDrawable.setAlpha(rectDrawable.getAlpha());
        rectDrawable.setAlpha(0);

        // The normal mini circle is restored here only when no loading began; otherwise
        // completeLoading restores it.
        if (!isStartLoading && miniDrawable.equals(normalMiniDrawable)) {
            miniDrawable.setAlpha(255);
        }
    }

    private void runCompleteLoading() {
        // The outer drawable is blanked again only when the mid circle or rect is still animating
        // and the drawable is not in video mode.
        if (midDrawable.isRunning() || rectDrawable.isRunning()) {
            if (!isVideoMode) {
                outDrawable.setAlpha(0);
            }
        }
    }

    /**
     * Static form of runCompleteLoading, called by the dispatch runnables.
     */
    public static void runCompleteLoading(VideoDrawableLoading target) {
        target.runCompleteLoading();
    }

    /**
     * Static form of runStop, called by the dispatch runnables.
     */
    public static void runStop(VideoDrawableLoading target) {
        target.runStop();
    }
}
