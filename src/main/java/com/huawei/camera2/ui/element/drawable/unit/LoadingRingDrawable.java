/*
 * Draws a spinning arc centred on its bounds as a loading indicator, and fades it out on stop.
 * start() makes the ring opaque and runs a one-shot sweep animator that hands off to an endlessly
 * repeating one. Their update listeners write the start and sweep angles that draw() reads, and
 * each draw call also adds a fixed rotation step. stop() runs an alpha fade. When the fade ends it
 * cancels both sweep animators and, unless a restart is under way, runs the configuration's end
 * runnable and drops alpha to zero, which turns draw() into a no-op.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.drawable.configuration.LoadingDrawableConfiguration;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import app.anim.AnimationInterpolator;

/**
 * A rotating loading ring drawable.
 * <p>
 * draw loading handle to implement basic animation.
 * start() & stop() to control animations.
 * Call setAlpha() to interpolate Alpha animation.
 * outCircleHandleShaderColor would change according to the alpha value to display the shadow color.
 */
public class LoadingRingDrawable extends Drawable implements Animatable {
    private static final String TAG = "LoadingRingDrawable";
    private static final float RING_WIDTH = 1.5f;
    private static final float SWEEP_DEGREE_START = 25;
    private static final long HANDLING_STEP_ANIMATOR_TIME = 640;
    private static final float HANDLING_STEP_DEGREE = 4F;
    private static final int SWEEP_ANIMATION_COUNT = 2;
    private static final float SWEEP_DEGREE_TWO_OFFSET = 310F;
    /**
     * Shared by every draw call; draw() sets its colour, alpha, stroke and shadow again on each
     * frame.
     */
    protected Paint paint = new Paint();
    /**
     * Lets the fade ObjectAnimator drive alpha through setAlpha, so the shadow colour follows each
     * step; get reads the enclosing drawable's field.
     */
    Property<LoadingRingDrawable, Integer> alphaProperty = new Property<LoadingRingDrawable, Integer>(
            Integer.class, "alpha") {
        @Override
        public Integer get(LoadingRingDrawable ringDrawable) {
            return alpha;
        }

        @Override
        public void set(@NonNull LoadingRingDrawable ringDrawable, @NonNull Integer value) {
            ringDrawable.setAlpha(value);
        }
    };
    /**
     * Grows by a fixed step on every draw call rather than per unit of time, so the spin speed
     * follows the redraw rate; only start() zeroes it.
     */
    private float rotateDegreesInHandling;
    /**
     * Moves back 25 degrees each time a sweep phase completes, so successive arcs creep around the
     * ring.
     */
    private float startDegreesInHandling;
    /**
     * Passed straight to drawArc, where a negative value draws counterclockwise from the start
     * angle.
     */
    private float sweepDegreesInHandling;
    private int alpha;
    private ValueAnimator videoHandleAnimatorOne;
    private ValueAnimator videoHandleAnimatorTwo;
    private ValueAnimator endFadeAnimator;
    /**
     * True only while start() cancels the fade, so the fade's end listener skips the end runnable.
     */
    private boolean isRestarting;
    /**
     * Parity picks the phase in the repeating animator: even counts grow the arc, odd counts
     * shrink it.
     */
    private int handIndexCount; // alternate drawing
    private LoadingDrawableConfiguration configuration;
    private int outCircleHandleShaderColor = 0x99000000;

    /**
     * Constructor that uses a default LoadingDrawableConfiguration.
     *
     * @param context current context.
     */
    public LoadingRingDrawable(Context context) {
        this(context, new LoadingDrawableConfiguration());
    }

    /**
     * Constructor to create initial variables and configurations for animations.
     * This one just listen to what you set.
     *
     * @param context application context.
     * @param config  present style.
     */
    public LoadingRingDrawable(Context context, LoadingDrawableConfiguration config) {
        if (config == null) {
            return;
        }
        // create configuration
        configuration = config;
        // set paint attributes
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(RING_WIDTH * AppUtil.dpToPixel(1));// the ring width in DP
        // Must be set before initEndFadeAnimator, which copies the configuration's interpolator
        // into the fade.
        configuration.setInterpolator(new AnimationInterpolator());
        initSweepAnimation();
        initSweepAnimationTwo();
        initEndFadeAnimator();
        // Leaves alpha at zero, so nothing is drawn until start().
        resetParams();
    }

    private void initEndFadeAnimator() {
        // The fade does not invalidate the drawable itself; the sweep animators, still running
        // during the fade, keep requesting redraws.
        endFadeAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt(alphaProperty, 255, 0));
        endFadeAnimator.setDuration(configuration.getEndFadeDuration()); // Fade duration
        endFadeAnimator.setInterpolator(configuration.getInterpolator());

        endFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug(TAG, "endFadeAnimator onAnimationEnd");
                // Android's cancel() also delivers onAnimationEnd, so this runs both when the fade
                // completes and when start() or reset() cancels it.
                videoHandleAnimatorOne.cancel();
                videoHandleAnimatorTwo.cancel();
                if (!isRestarting) {
                    onAnimationFinished();
                }
            }
        });
    }

    private void initSweepAnimation() {
        videoHandleAnimatorOne = ValueAnimator.ofFloat(0f, 1f);
        videoHandleAnimatorOne.setInterpolator(new PathInterpolator(0.5f, 0f, 0.5f, 1f));
        videoHandleAnimatorOne.setDuration(HANDLING_STEP_ANIMATOR_TIME);
        videoHandleAnimatorOne.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                // Progress 0 gives -360, a full ring; 0.5 gives -192.5; 1 gives -25. The ring
                // shrinks to a 25-degree arc.
                sweepDegreesInHandling = -360 + progress * (360 - SWEEP_DEGREE_START);
                invalidateSelf();
            }
        });
        videoHandleAnimatorOne.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                videoHandleAnimatorTwo.start();
                // A sweep of -25 from angle S covers S-25 to S, and start S-25 with sweep +25
                // covers the same arc, so the handoff shows no jump.
                startDegreesInHandling -= SWEEP_DEGREE_START;
                sweepDegreesInHandling = SWEEP_DEGREE_START;
            }
        });
    }

    private void initSweepAnimationTwo() {
        videoHandleAnimatorTwo = ValueAnimator.ofFloat(0f, 1f);
        videoHandleAnimatorTwo.setInterpolator(new PathInterpolator(0.5f, 0f, 0.5f, 1f));
        videoHandleAnimatorTwo.setDuration(HANDLING_STEP_ANIMATOR_TIME);
        videoHandleAnimatorTwo.setRepeatCount(ValueAnimator.INFINITE);
        videoHandleAnimatorTwo.setRepeatMode(ValueAnimator.RESTART);
        videoHandleAnimatorTwo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                if (valueAnimator.getAnimatedValue() instanceof Float) {
                    float progress = (float) valueAnimator.getAnimatedValue();
                    // Even phase: progress 0 to 1 gives 25 to 335, so the arc grows clockwise (0.5
                    // gives 180). Odd phase: -335 to -25, so the arc shrinks, drawn
                    // counterclockwise.
                    sweepDegreesInHandling = progress * SWEEP_DEGREE_TWO_OFFSET
                            + (handIndexCount % SWEEP_ANIMATION_COUNT == 0 ? SWEEP_DEGREE_START : -(360
                            - SWEEP_DEGREE_START));
                }
                invalidateSelf();
            }
        });
        videoHandleAnimatorTwo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Each repeat moves the start back 25 degrees and sets the sweep to 25 until the
                // next update recomputes it; the parity flip then selects the other formula.
                startDegreesInHandling -= SWEEP_DEGREE_START;
                sweepDegreesInHandling = SWEEP_DEGREE_START;
                handIndexCount++;
            }
        });
    }

    private void onAnimationFinished() {
        if (configuration.getEndRunnable() != null) {
            configuration.getEndRunnable().run();
        }
        resetParams();
    }

    private void resetParams() {
        Log.debug(TAG, "resetParams");
        setAlpha(0);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // if alpha equals to 0, it should not be drawn
        if (alpha == 0) {
            return;
        }

        boolean stateDarkMode = false;
        int[] tempStates = getState();
        // The dark-mode state comes from the host's drawable state and selects a black stroke;
        // otherwise the stroke is white.
        for (int state : tempStates) {
            if (state == R.attr.state_dark_mode) {
                stateDarkMode = true;
                break;
            }
        }
        paint.setColor(stateDarkMode ? 0xFF000000 : 0xFFFFFFFF);
        // Must follow setColor, because setColor replaces the paint's alpha with the colour's
        // opaque alpha.
        paint.setAlpha(alpha);
        paint.setStrokeWidth(RING_WIDTH * AppUtil.dpToPixel(1));
        paint.setStyle(Paint.Style.STROKE);
        // The shadow colour is recomputed in setAlpha, so it fades together with the stroke.
        paint.setShadowLayer(2, 0f, 0f, outCircleHandleShaderColor);

        // 4 degrees per frame: about 90 frames make one full turn.
        rotateDegreesInHandling += HANDLING_STEP_DEGREE;
        int outFakeCircleDiameter = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_outer_fake_ring_size);
        canvas.save();
        canvas.rotate(rotateDegreesInHandling, getBounds().centerX(), getBounds().centerY());
        // Centres a square whose side is the resource diameter on the bounds centre, so the ring
        // size does not depend on the bounds size.
        canvas.translate(getBounds().centerX() - 0.5F * outFakeCircleDiameter,
                getBounds().centerY() - 0.5F * outFakeCircleDiameter);
        canvas.drawArc(0, 0, outFakeCircleDiameter, outFakeCircleDiameter,
                startDegreesInHandling, sweepDegreesInHandling, false, paint);
        canvas.restore();
    }

    /**
     * get Configuration
     *
     * @return LoadingDrawableConfiguration paramsOut
     */
    public LoadingDrawableConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        // The fade animator is not counted; during stop()'s fade this stays true because the
        // sweeps are still running.
        return videoHandleAnimatorOne.isRunning() || videoHandleAnimatorTwo.isRunning();
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the host pass its drawable state here, which draw() reads for dark
        // mode.
        return true;
    }

    /**
     * Cancels all animations, resets the drawable and invalidates it.
     */
    public void reset() {
        // isRestarting is false here, so a running fade's end listener runs the end runnable
        // before the reset.
        endFadeAnimator.cancel();
        videoHandleAnimatorOne.cancel();
        videoHandleAnimatorTwo.cancel();
        resetParams();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // This does not invalidate; redraws come from the sweep animators' updates.
        outCircleHandleShaderColor = ShadowUtil.evaluateShadowColor(this.alpha, 0x99000000);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public void start() {
        Log.debug(TAG, "start");
        rotateDegreesInHandling = 0F;
        startDegreesInHandling = 0F;
        handIndexCount = 0;
        // Brackets the cancel so the fade's end listener cancels the sweeps but skips the end
        // runnable and its reset.
        isRestarting = true;
        endFadeAnimator.cancel();
        isRestarting = false;
        resetParams();
        // Sets the ring opaque before the first sweep frame; resetParams above recomputes the
        // shadow for alpha zero first.
        setAlpha(255);
        videoHandleAnimatorOne.start();
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop");
        // Only starts the fade, so the ring keeps spinning while it fades; calling it again during
        // a fade restarts the fade from 255.
        endFadeAnimator.start();
    }
}
