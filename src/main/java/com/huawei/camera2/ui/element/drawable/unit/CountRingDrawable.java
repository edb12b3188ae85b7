/*
 * Draws a circular count ring from two bitmaps, an anti-colour one and a red one, filling
 * pie-slice arcs with bitmap shaders while a main animator sweeps `angle` from 0 to 360. `status`
 * becomes LOADING when the main animator starts. It becomes FADE_OUT when that animator ends with
 * end fade configured. `resetParams` puts it back to FADE_IN after the end fade, `stop` or
 * `reset`. `draw` runs `initBitmapRunnable` once and `initAntiBitmapRunnable` whenever the anti
 * bitmap is missing, which also happens after an anti-colour state flip. Both animators are built
 * in the constructor, so `start` only sets the duration and runs the main animator, while `stop`
 * either plays the end fade or cancels and resets at once.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.ui.element.drawable.configuration.CountDrawableConfiguration;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import app.anim.AnimationInterpolator;

/**
 * Ring drawable that animates a rotating count arc.
 */
public class CountRingDrawable extends Drawable implements Animatable {
    private static final String TAG = "CountRingDrawable";

    /**
     * Arc start angle in degrees; `drawArc` measures 0 at three o'clock and goes clockwise, so -88
     * lies 2 degrees clockwise of twelve o'clock.
     */
    private static final int CIRCLE_DEFAULT = -88;
    /**
     * Degrees removed from the trailing arc's sweep so a gap separates it from the leading arc.
     */
    private static final float ANGLE_2 = 2.0f;

    private static final int STATUS_FADE_IN = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FADE_OUT = 2;

    private Context cameraContext;
    private Paint paint;
    private RectF rect = new RectF();
    private Matrix matrix = new Matrix();

    private Runnable initBitmapRunnable;
    private Runnable initAntiBitmapRunnable;

    private int antiRes;
    private int redRes;
    private Bitmap bitmapAnti;
    private Bitmap bitmapRed;

    private BitmapShader shaderAnti;
    private BitmapShader shaderRed;

    /**
     * Sweep progress from 0 to 360, written by the main animator.
     */
    private int angle;
    private int alpha;
    private int status = STATUS_FADE_IN;

    private CountDrawableConfiguration configuration;
    private ValueAnimator mainAnimator;
    private ValueAnimator endFadeAnimator;
    /**
     * Counts laps of the repeating main animator; its parity swaps which shader fills which arc,
     * so the colours alternate each lap.
     */
    private int repeatCount;
    private int startWidth;
    private final boolean isCountDownRing;

    /**
     * Lets the main animator write `angle`; the null check in `set` skips writes with no target.
     */
    Property<CountRingDrawable, Integer> angleProperty = new Property<CountRingDrawable, Integer>(int.class, "angle") {
        @Override
        public Integer get(CountRingDrawable object) {
            return angle;
        }

        @Override
        public void set(CountRingDrawable object, Integer value) {
            if (object == null) {
                return;
            }
            object.setAngle(value);
        }
    };

    Property<CountRingDrawable, Integer> alphaProperty = new Property<CountRingDrawable, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(CountRingDrawable object) {
            return alpha;
        }

        @Override
        public void set(@NonNull CountRingDrawable object, Integer value) {
            object.setAlpha(value);
        }
    };

    private int[] currentStates = null;
    private boolean isLastStateAntiColor = false;

    /**
     * CountRingDrawable constructor
     *
     * @param cameraContext Activity that context to be injected.
     * @param antiRes resource id of anticolor drawable.
     * @param redRes resource id of color drawable.
     * @param config configuration instance.
     * @param isCountDownRing is the countDown spare ring.
     */
    public CountRingDrawable(@NonNull Context cameraContext, int antiRes, int redRes,
                             @NonNull CountDrawableConfiguration config, boolean isCountDownRing) {
        this.cameraContext = cameraContext;
        this.antiRes = antiRes;
        this.redRes = redRes;
        this.configuration = config;
        this.isCountDownRing = isCountDownRing;

        paint = new Paint();
        // Fill style makes `drawArc` with `useCenter` true paint solid pie slices textured by the
        // shader.
        paint.setStyle(Paint.Style.FILL);

        initBitmapRunnable = new SwitchRunnable(this, 21);
        initAntiBitmapRunnable = new DispatchRunnable(this, 24);

        // Overwrites the configuration's interpolator before the animators are built, so the end
        // fade uses it, while the main sweep sets a linear one.
        config.setInterpolator(new AnimationInterpolator());
        initMainAnimator(isCountDownRing);
        // The end fade's duration is fixed here at construction; the main duration is set again on
        // each `start`.
        initEndFadeAnimator();
    }

    /**
     * static method for loading the red shader.
     *
     * @param object CountRingDrawable instance.
     */
    public static void loadRedShader(CountRingDrawable object) {
        object.initRedShader();
    }

    /**
     * static method that invalidates the drawable after a state change.
     *
     * @param object CountRingDrawable instance.
     */
    public static void invalidateOnStateChange(CountRingDrawable object) {
        object.invalidateAfterStateChange();
    }

    /**
     * static method for loading the anti color bitmap.
     *
     * @param object CountRingDrawable instance.
     */
    public static void loadAntiBitmap(CountRingDrawable object) {
        object.initAntiBitmap();
    }

    private void initEndFadeAnimator() {
        // Fades from full to zero alpha, each frame redrawn by the shared update listener.
        final PropertyValuesHolder endFade = PropertyValuesHolder.ofInt(alphaProperty, 255, 0);
        endFadeAnimator = ObjectAnimator.ofPropertyValuesHolder(this, endFade);
        endFadeAnimator.setInterpolator(configuration.getInterpolator());
        endFadeAnimator.setDuration(configuration.getEndFadeDuration());
        endFadeAnimator.addUpdateListener(animatorUpdateListener);
        endFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end runnable runs before the reset, so it still sees the faded-out state.
                if (configuration.getEndRunnable() != null) {
                    configuration.getEndRunnable().run();
                }

                resetParams();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // `end` rather than `cancel` jumps the sweep to 360 and fires the main end
                // listener, which moves `status` to FADE_OUT because end fade is configured.
                if (mainAnimator.isRunning()) {
                    mainAnimator.end();
                }
            }
        });
    }

    private void initMainAnimator(boolean isCountDownRing) {
        PropertyValuesHolder[] holders = new PropertyValuesHolder[] {
                PropertyValuesHolder.ofInt(angleProperty, 0, 360)
        };

        mainAnimator = ObjectAnimator.ofPropertyValuesHolder(this, holders);
        // Only clockwise rings that are not the countdown variant repeat forever; any other ring
        // makes one sweep and ends.
        if (configuration.isClockwise() && !isCountDownRing) {
            repeatCount = 0;
            mainAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mainAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        mainAnimator.setInterpolator(new LinearInterpolator());
        mainAnimator.addUpdateListener(animatorUpdateListener);
        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info(TAG, "mainAnimator onEnd");
                // With end fade configured, the end runnable is deferred until the fade animator
                // ends; otherwise it runs here.
                if (configuration.isHasEndFade()) {
                    status = STATUS_FADE_OUT;
                } else if (configuration.getEndRunnable() != null) {
                    configuration.getEndRunnable().run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                status = STATUS_LOADING;
                // Restores full alpha because `resetParams` leaves it at 0.
                setAlpha(255);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                repeatCount++;
            }
        });
    }

    /**
     * Field initialisers run before the constructor body, so this is already set when the init
     * methods attach it.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> invalidateSelf();

    private void initRedShader() {
        bitmapRed = UiUtil.getBitmap(AppUtil.getThemeContext(), redRes);
        shaderRed = new BitmapShader(bitmapRed, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private void initAntiBitmap() {
        bitmapAnti = UiUtil.getBitmapWithState(AppUtil.getThemeContext(), antiRes, currentStates);
        shaderAnti = new BitmapShader(bitmapAnti, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The anti bitmap's width sets `rect` as a square from the origin; both shaders sample
        // from that origin on the translated canvas, so the arcs line up with the bitmaps.
        startWidth = bitmapAnti.getWidth();
        rect.set(new RectF(0, 0, startWidth, startWidth));
    }

    private void invalidateAfterStateChange() {
        invalidateSelf();
    }

    private void resetParams() {
        repeatCount = 0;
        // Zero alpha keeps the ring invisible until the main animator's start restores it.
        setAlpha(0);
        setAngle(0);
        status = STATUS_FADE_IN;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Run once, then cleared, so the runnable never executes twice.
        if (this.initBitmapRunnable != null) {
            this.initBitmapRunnable.run();
            this.initBitmapRunnable = null;
        }
        // The state is captured so the anti bitmap is loaded for the current drawable state.
        if (bitmapAnti == null) {
            currentStates = getState();
            initAntiBitmapRunnable.run();
        }
        if (bitmapAnti == null) {
            return;
        }
        paint.setColor(Color.RED);
        // Save and restore keep the centring translation from leaking to later drawing on the same
        // canvas.
        canvas.save();

        canvas.translate(getBounds().centerX() - rect.centerX(), getBounds().centerY() - rect.centerY());
        if (status == STATUS_LOADING) {
            // Example at angle 90: start is 2. A countdown ring draws the shrinking remainder from
            // 2 sweeping 270. Otherwise count is 270; the trailing arc starts at -87 and sweeps
            // 88, and the leading arc runs from 2 for 270, leaving a 1-degree gap on each side.
            int start = CIRCLE_DEFAULT + angle;

            if (isCountDownRing) {
                paint.setShader(shaderAnti);
                canvas.drawArc(rect, start, 360 - angle, true, paint);
            } else {
                int count = 360 - angle;
                paint.setShader(repeatCount % 2 == 0 ? shaderRed : shaderAnti);
                canvas.drawArc(rect, start - (360 -  count) + 1, 360 - count - ANGLE_2, true, paint);

                paint.setShader(repeatCount % 2 == 0 ? shaderAnti : shaderRed);
                canvas.drawArc(rect, start, count, true, paint);
            }
        } else {
            // Outside LOADING, the plain ring draws the whole anti bitmap before the sweep and the
            // red one after it; the countdown ring draws nothing. The matrix is never changed, so
            // it stays identity.
            if (!isCountDownRing) {
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(status == STATUS_FADE_IN ? bitmapAnti : bitmapRed, matrix, paint);
            }
        }
        canvas.restore();
    }

    /**
     * get configuration
     *
     * @return configuration instance.
     */
    public CountDrawableConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return (endFadeAnimator != null && endFadeAnimator.isRunning()) || (mainAnimator != null && mainAnimator.isRunning());
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean flag = super.onStateChange(state);

        boolean isAntiColor = false;
        for (int aState : state) {
            // anti color state attribute
            if (aState == 2130969873) {
                isAntiColor = true;
                break;
            }
        }

        // Cleared on every state change; only a flip below stores the new state for the reload.
        currentStates = null;
        // if is differ from before
        if (isAntiColor != isLastStateAntiColor) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("on anti color state change ").append(isAntiColor)
                    .append(" "), isLastStateAntiColor, TAG);
            isLastStateAntiColor = isAntiColor;

            this.currentStates = state;
            // Dropping the anti bitmap forces `draw` to reload it and its shader with the new
            // state.
            bitmapAnti = null;

            // show again
            if (cameraContext instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) cameraContext, new DispatchRunnable2(this, 17));
            }
        }
        return flag;
    }

    /**
     * reset animation settings.
     */
    public void reset() {
        // If the end fade was running, cancelling it runs its end listener, so the end runnable
        // fires and `resetParams` runs before the explicit call below.
        mainAnimator.cancel();
        endFadeAnimator.cancel();
        resetParams();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int param) {
        alpha = param;
        paint.setAlpha(alpha);
    }

    public void setAngle(int angle) {
        // Does not invalidate; the main animator's update listener redraws each frame.
        this.angle = angle;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * set configuration
     *
     * @param configuration configuration instance.
     */
    public void setConfiguration(CountDrawableConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * reset the animation params to the initial state.
     */
    public void show() {
        resetParams();
    }

    @Override
    public void start() {
        // Duration is read on every start, so a configuration change takes effect on the next run.
        mainAnimator.setDuration(configuration.getDuration());
        mainAnimator.start();
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop");
        // With end fade, the fade's start listener ends the sweep, and its end listener runs the
        // end runnable and resets. Without it, cancelling a running main animator calls its end
        // listener, which runs the end runnable before the reset.
        if (configuration.isHasEndFade()) {
            endFadeAnimator.start();
        } else {
            mainAnimator.cancel();
            resetParams();
        }
    }
}
