package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.utils.Log;

import norrato.ProgressFlipAlphaUpdater;
import unnamed.DispatchRunnable;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, optionally animated over
 * a duration.
 */
public class CircularProgressView extends View {
    private static final String TAG = "CircularProgressView";
    private static final float MAX_PROGRESS = 100.0f;
    private static final float FULL_SWEEP = 360.0f;
    private static final float START_ANGLE = -90.0f;
    private static final float DEFAULT_STROKE_WIDTH = 4.0f;
    private static final int UPDATER_MODE_PROGRESS = 1;
    private static final int DISPATCH_RELEASE_RESOURCE = 15;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float progress = 0.0f;
    private ValueAnimator progressAnimator;

    /**
     * Creates the view.
     *
     * @param context context
     */
    public CircularProgressView(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        // The track is white at alpha 0x4D (77 of 255, about 30% opaque), drawn beneath the
        // progress arc.
        backgroundPaint.setColor(Color.argb(0x4D, 0xFF, 0xFF, 0xFF));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * Updates the progress from the animator's current value.
     *
     * @param view the view
     * @param animator the progress animator, whose value is a Float from 0 to 100
     */
    public static void onProgressAnimationUpdate(CircularProgressView view, ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        if (value instanceof Float) {
            view.setProgress((Float) value);
        }
    }

    /**
     * Stops the progress animation and drops it.
     *
     * @param view the view
     */
    public static void runReleaseResource(CircularProgressView view) {
        view.releaseResource();
    }



    /**
     * Sets the progress, clamped to 0..100.
     *
     * @param value the progress
     */
    public void setProgress(float value) {
        // Out-of-range values are clamped, so 130 draws a full ring and -5 an empty one.
        progress = Math.max(0.0f, Math.min(MAX_PROGRESS, value));
        invalidate();
    }


    /**
     * Animates the progress from its current value to the target over the duration.
     *
     * @param target the target progress
     * @param duration the duration in milliseconds
     */
    public void startProgressAnimation(float target, long duration) {
        // Any running animation is cancelled first, so two animators never write the progress at
        // once.
        cancelAnimator();
        // The animation starts from the progress now shown, so a restart mid-way goes on from the
        // visible arc instead of jumping. The target itself is not clamped, but every frame passes
        // through setProgress, which clamps it.
        progressAnimator = ValueAnimator.ofFloat(progress, target);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ProgressFlipAlphaUpdater(this, UPDATER_MODE_PROGRESS));
        progressAnimator.start();
    }

    /**
     * Stops the animation and releases it on the ui thread.
     */
    public void release() {
        // This is posted instead of run directly, so the animator is cancelled on the thread that
        // draws this view.
        post(new DispatchRunnable(this, DISPATCH_RELEASE_RESOURCE));
    }

    private void releaseResource() {
        Log.debug(TAG, "releaseResource");
        cancelAnimator();
        progressAnimator = null;
    }

    private void cancelAnimator() {
        if (progressAnimator != null) {
            // The listeners are removed so that the dropped animator keeps no updater pointing at
            // this view.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the animation, so it no longer drives invalidates on a view that is off
        // screen.
        releaseResource();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the stroke so the stroke stays inside the padded bounds; the 4
        // px default stroke gives a 2 px inset.
        float inset = progressPaint.getStrokeWidth() / 2.0f;
        ringRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(ringRect, 0.0f, FULL_SWEEP, false, backgroundPaint);
        // The arc starts at -90 degrees (12 o'clock). A progress of 25 sweeps 90 degrees
        // clockwise, to 3 o'clock.
        canvas.drawArc(ringRect, START_ANGLE, FULL_SWEEP * progress / MAX_PROGRESS, false, progressPaint);
    }
}
