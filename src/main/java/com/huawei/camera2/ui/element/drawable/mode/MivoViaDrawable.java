/*
 * Shutter button drawable that stacks outer, mid and mini circles with a rect, and while recording
 * paints a CoilAnimationManager animation over them. isRecording is the shared state: start morphs
 * the mid circle into the rect and starts the coil, stop reverses the morph and stops the coil,
 * onPressed and onCancel animate the circles only when not recording, and draw paints the coil
 * only while recording. switchTo and switchFrom hand a ShutterButton over between drawables. They
 * animate the outer ring when exactly one side is a CompositeDrawable, and zoom the mini circle
 * when both UiUtil.isNeedSwitch checks pass. The coil starts only if animateSetLayoutSize gave a
 * non-zero size beforehand.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.anim.AnimationInterpolator;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration.ShutterButtonAnimatable;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration.ShutterButtonAnimatableEx;
import com.huawei.camera2.ui.element.CoilAnimationManager;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * AI video drawable animation class.
 * Draws a coil animation on top of the shutter button while recording.
 */
public class MivoViaDrawable extends LayerDrawable implements
        ShutterButtonAnimatable,
        ShutterButtonAnimatableEx,
    OnMireNoStateChangedListener,
        CoilAnimationManager.DrawableInvalidateCallback {
    private static final String TAG = MivoViaDrawable.class.getSimpleName();

    /**
     * Fifteen seconds in milliseconds, passed to the coil manager's setDuration.
     */
    private static final int ANIMATION_TIME = 15 * 1000;
    private Interpolator standardInterpolator;
    private Interpolator sharpInterpolator;
    /**
     * Guards start, stop, onPressed and onCancel against repeats, and controls whether draw paints
     * the coil.
     */
    private boolean isRecording;
    private CoilAnimationManager mCoilAnimationManager;
    /**
     * Stays zero until animateSetLayoutSize runs, and start skips the coil while width or height
     * is zero.
     */
    private int mWidth;
    private int mHeight;
    private CircleDrawable outCircleDrawable;
    private CircleDrawable midDrawable;
    private CircleDrawable miniDrawable;
    private RectDrawable rectDrawable;

    /**
     * Constructor of MivoViaDrawable class.
     *
     * @param context           The instances of the classes
     * @param outCircleDrawable Outer circle drawable
     * @param midDrawable       Middle circle drawable
     * @param miniDrawable      Inner circle drawable
     * @param rectDrawable      Recording mode rect shutter button
     */
    public MivoViaDrawable(final Context context,
                             final CircleDrawable outCircleDrawable,
                             final CircleDrawable midDrawable,
                             final CircleDrawable miniDrawable,
                             final RectDrawable rectDrawable) {
        // LayerDrawable draws layers in array order, so the rect is painted above the three
        // circles.
        super(new Drawable[]{outCircleDrawable, midDrawable, miniDrawable, rectDrawable});
        this.outCircleDrawable = outCircleDrawable;
        this.midDrawable = midDrawable;
        this.miniDrawable = miniDrawable;
        this.rectDrawable = rectDrawable;

        standardInterpolator = new AnimationInterpolator();
        sharpInterpolator = DevkitUiUtil.getInterpolator(2130772019);

        // This object is passed as the manager's invalidate callback, and invalidate() below turns
        // each request into invalidateSelf.
        int[] animations = {2131231649, 2131231648, 2131231648};
        mCoilAnimationManager = new CoilAnimationManager(AppUtil.getThemeContext(), animations, this);
        mCoilAnimationManager.setDuration(ANIMATION_TIME, false);
    }

    /**
     * Base 175 ms, plus up to 125 ms for ratios strictly between 0.8 and 1. For example, ratio 0.9
     * adds 0.1/0.2*125 = 62.5, and the compound assignment truncates 237.5 to 237; any ratio at or
     * below 0.8, or at or above 1, gives 175.
     */
    private long getEnterRecordingDuration(float ratio) {
        long duration = 175L;
        if (ratio < 1 && ratio > 0.8f) {
            duration += ((ratio - 0.8f) / 0.19999999f) * 125;
        }
        return duration;
    }

    private void runStopEnd() {
        // The mid circle takes the rect's final alpha and the rect is hidden, finishing the morph
        // back to a circle.
        midDrawable.setAlpha(rectDrawable.getAlpha());
        rectDrawable.setAlpha(0);
    }

    private void runSwitchToOutEnd(ImageView shutterButton, final ShutterButtonAnimatable newDrawable,
                                   final ShutterButtonAnimatable oldDrawable) {
        // Casts without a check, so a shutterButton that is not a ShutterButton throws
        // ClassCastException here.
        ShutterButton shutter = (ShutterButton) shutterButton;
        shutter.setDrawable(newDrawable);
        newDrawable.switchFrom(newDrawable, oldDrawable);
        // Clears the callback so it does not fire again when the outer ring animates later.
        outCircleDrawable.getConfiguration().setEndRunnable(null);
    }

    private void runSwitchToEnd(ImageView shutterButton, final ShutterButtonAnimatable newDrawable,
                                final ShutterButtonAnimatable oldDrawable) {
        // The cast is guarded here, and switchFrom runs for any view type.
        if (shutterButton instanceof ShutterButton) {
            ShutterButton shutter = (ShutterButton) shutterButton;
            shutter.setDrawable(newDrawable);
        }
        newDrawable.switchFrom(newDrawable, oldDrawable);
        clearEndRunnable();
    }
    @Override
    public void switchTo(@NonNull ImageView shutterButton, @NonNull ShutterButtonAnimatable newDrawable,
                         @NonNull ShutterButtonAnimatable oldDrawable) {
        // show becomes false only when both isNeedSwitch checks pass.
        boolean show = true;
        if (UiUtil.isNeedSwitch(newDrawable) && UiUtil.isNeedSwitch(newDrawable, oldDrawable)) {
            show = false;
        }
        // The outer ring fades over 100 ms when exactly one side is a CompositeDrawable; with show
        // true, the drawable swap waits for that fade to end and the method returns.
        if ((oldDrawable instanceof CompositeDrawable) != (newDrawable instanceof CompositeDrawable)) {
            outCircleDrawable
                    .getConfiguration()
                    .setZoomType(0)
                    .setFadeDelay(0)
                    .setFadeType(2)
                    .setInterpolator(sharpInterpolator)
                    .setFadeDuration(100L)
                    .setMainZoom(false);
            if (show) {
                outCircleDrawable.getConfiguration().setEndRunnable(
                        () -> runSwitchToOutEnd(shutterButton, oldDrawable, newDrawable));
                outCircleDrawable.start();
                return;
            } else {
                outCircleDrawable.start();
            }
        }

        // Reached with show true only when both sides match on CompositeDrawable, so the swap
        // happens at once.
        if (show) {
            ShutterButton shutterButtonView = (ShutterButton) shutterButton;
            shutterButtonView.setDrawable(oldDrawable);
            oldDrawable.switchFrom(oldDrawable, newDrawable);
        } else {
            // Otherwise the mini circle zooms toward ratio 0.5 over 100 ms, and the swap runs in
            // its end runnable.
            miniDrawable
                    .getConfiguration()
                    .setZoomType(1)
                    .setInterpolator(sharpInterpolator)
                    .setZoomDuration(100L)
                    .setMinRatio(0.5f)
                    .setFadeType(2)
                    .setFadeDuration(100L)
                    .updateIsZoomMain();
            miniDrawable.getConfiguration().setEndRunnable(
                    () -> runSwitchToEnd(shutterButton, oldDrawable, newDrawable));
            miniDrawable.start();
        }
    }

    @Override
    public void switchFrom(@NonNull ShutterButtonAnimatable newDrawable,
                           @NonNull ShutterButtonAnimatable oldDrawable) {
        boolean show = true;
        // The outer ring animates only when exactly one side is a CompositeDrawable; otherwise it
        // is reset at once.
        if ((oldDrawable instanceof CompositeDrawable) != (newDrawable instanceof CompositeDrawable)) {
            outCircleDrawable
                    .getConfiguration()
                    .setZoomType(0)
                    .setFadeDelay(0)
                    .setFadeType(1)
                    .setInterpolator(sharpInterpolator)
                    .setFadeDuration(100L)
                    .setMainZoom(false);
            outCircleDrawable.start();
        } else {
            outCircleDrawable.reset();
        }


        if (UiUtil.isNeedSwitch(newDrawable) && UiUtil.isNeedSwitch(newDrawable, oldDrawable)) {
            show = false;
        }

        if (!show) {
            // Starts hidden at half size and zooms back over 100 ms, mirroring the 0.5 shrink in
            // switchTo.
            miniDrawable.setRatio(0.5f);
            miniDrawable.setAlpha(0);
            miniDrawable
                    .getConfiguration()
                    .setZoomType(2)
                    .setInterpolator(sharpInterpolator)
                    .setZoomDuration(100L)
                    .setMinRatio(0.5f)
                    .setFadeType(1)
                    .setFadeDuration(100L)
                    .updateIsZoomMain();
            miniDrawable.start();
        } else {
            // Without a switch animation, both circles are simply made fully opaque.
            miniDrawable.setAlpha(255);
            midDrawable.setAlpha(255);
        }
    }

    @Override
    public void reset() {
        // Clears the rect and the recording flag only when the stored state is exactly "false";
        // any other value, including null, leaves both as they are.
        String state = PreferencesUtil.readInSaveResumeState();
        Log.debug(TAG, "reset in Save-Resume state is " + state);
        if ("false".equals(state)) {
            rectDrawable.reset();
            isRecording = false;
        }
    }

    @Override
    public void show() {
        onCancel();
    }

    @Override
    public void start() {
        Log.debug(TAG, "start, isRecording " + isRecording);
        // A repeated start while recording does nothing.
        if (isRecording) {
            return;
        }
        isRecording = true;

        // The mini circle and the rect share a duration derived from the mid circle's ratio, and
        // the rect grows from that ratio.
        long duration = getEnterRecordingDuration(midDrawable.getRatio());
        miniDrawable
                .getConfiguration()
                .update(1, sharpInterpolator, duration, 0.0f);
        rectDrawable.getConfiguration().setStartRatio(midDrawable.getRatio());
        rectDrawable.getConfiguration().setDuration(duration);

        midDrawable.reset();
        miniDrawable.start();
        rectDrawable.start();
        rectDrawable.setAlpha(255);
        midDrawable.setAlpha(0);
        // The outer ring stays hidden during recording until stop sets it back to 255.
        outCircleDrawable.setAlpha(0);

        // Without a layout size the circle-to-rect morph still runs, but the coil is never
        // started.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        // Half the space left after subtracting a dimension from the width, minus 2 px; for
        // example, a 200 px width and a 160 px dimension give 18.
        float offset = (mWidth - AppUtil.getDimensionPixelSize(2131167219)) * 0.5f - 2;
        mCoilAnimationManager.setShowRect(mWidth, mHeight, offset);
        mCoilAnimationManager.start();

    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop, isRecording " + isRecording);
        if (!isRecording) {
            return;
        }
        // The mini circle and the rect both animate over 300 ms, and runStopEnd swaps the rect
        // back to the mid circle when the rect finishes.
        miniDrawable
                .getConfiguration()
                .update(2,
                        sharpInterpolator, 300L, 0.0f);
        rectDrawable.getConfiguration().setDuration(300L);
        rectDrawable.getConfiguration().setEndRunnable(this::runStopEnd);
        rectDrawable.stop();
        miniDrawable.start();

        outCircleDrawable.setAlpha(255);

        mCoilAnimationManager.stop();
        // Cleared at once, so draw stops painting the coil while the circles are still animating.
        isRecording = false;
    }

    @Override
    public void completeLoading() {

    }

    @Override
    public void startLoading() {

    }

    @Override
    public void onCancel() {
        Log.debug(TAG, "onCancel, is recording " + isRecording);
        // show routes here too, so while recording neither show nor onCancel changes the circles.
        if (isRecording) {
            return;
        }
        // Zoom type 2 toward 0.8 over 125 ms, the counterpart of onPressed's type 1 animation.
        midDrawable
        .getConfiguration()
        .update(2, standardInterpolator, 125L, 0.8f);
        miniDrawable
        .getConfiguration()
        .update(2, standardInterpolator, 125L, 0.8f);
        midDrawable.start();
        miniDrawable.start();
    }

    @Override
    public void switchButtonStatus(boolean isSwitchCamera) {
    }

    public void setAnimateSpeed(float speed) {
        mCoilAnimationManager.setSpeed(speed);
    }

    @Override
    public boolean onPressed() {
        Log.debug(TAG, "onPressed, is recording " + isRecording);
        // Returns true in both branches; while recording it skips the press animation.
        if (isRecording) {
            return true;
        }
        midDrawable
        .getConfiguration()
        .update(1, standardInterpolator, 125L, 0.8f);
        miniDrawable
        .getConfiguration()
        .update(1, standardInterpolator, 125L, 0.8f);
        midDrawable.start();
        miniDrawable.start();
        return true;
    }

    @Override
    public void clearEndRunnable() {
    }

    @Override
    public void animateCaptureAdjust() {
        mCoilAnimationManager.adjust();
    }

    @Override
    public void animateSetSpeed(float speed) {
        mCoilAnimationManager.setSpeed(speed);
    }

    @Override
    public void animateCapturePause() {
        mCoilAnimationManager.pause();
    }

    @Override
    public void animateCaptureResume() {
        mCoilAnimationManager.resume();
    }

    @Override
    public void animateResumeRecordInfo() {
        mCoilAnimationManager.resumeRecordInfo();
    }

    @Override
    public void animateSaveRecordInfo() {
        mCoilAnimationManager.saveRecordInfo();
    }

    @Override
    public void startAutoAnimation() {

    }

    @Override
    public void onMireNoResume() {

    }

    @Override
    public void onMireNoStop() {

    }

    @Override
    public void onMireNoStart() {

    }

    @Override
    public void onMireNoPause() {

    }

    @Override
    public void onMireNoStartFailure() {

    }

    @Override
    public void draw(Canvas canvas) {
        // The layers are drawn first and the coil is painted over them, but only while recording.
        super.draw(canvas);
        if (isRecording) {
            mCoilAnimationManager.draw(canvas);
        }
    }

    @Override
    public void invalidate() {
        // Fulfils the coil manager's callback by requesting a redraw of this drawable.
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        // Reports false regardless of the circle, rect or coil animations.
        return false;
    }

    @Override
    public void animateSetLayoutSize(int width, int height) {
        // Stored for start, which positions the coil from these values.
        mWidth = width;
        mHeight = height;
    }
}
