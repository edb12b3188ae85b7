/*
 * Draws one state-dependent bitmap centred in the drawable's bounds, scaled about its own centre
 * by `ratio` and faded through the paint alpha, and runs optional zoom and fade animations chosen
 * by a CircleDrawableConfiguration. `draw` loads the bitmap lazily through `initBitmapRunnable`
 * using the current drawable state. `onStateChange` drops the bitmap when the anti-colour state
 * flips, so it is loaded again. `start` builds a fresh zoom animator when the zoom type is nonzero
 * and a fresh fade animator when the fade type is nonzero; each writes `ratio` or `alpha` through
 * a Property object that `draw` reads on the next frame. The no-argument constructor makes an
 * empty drawable whose `draw`, `start` and `stop` return at once.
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
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.AnimatorDispatchListener;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.ZoomAnimatorListener;
import com.huawei.camera2.ui.element.drawable.configuration.CircleDrawableConfiguration;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.RunnableDispatcher;
import logging.DebugLogger;

/**
 * CircleDrawable draws a bitmap with configurable zoom and fade animations.
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public class CircleDrawable extends Drawable  implements Animatable {
    private static final String TAG = "CircleDrawable";
    private int resId;
    private CircleDrawableConfiguration configuration;
    private Context cameraContext;
    private Runnable initBitmapRunnable;
    private String resName;
    /**
     * State set handed to the bitmap loader. `draw` fills it from `getState` just before loading,
     * and `onStateChange` sets it to the new state on an anti-colour flip and to null otherwise.
     */
    private int[] currentStates = null;
    /**
     * Cleared by `disableDraw` and `hideDrawable`, set by `enableDraw` and `restoreDrawable`.
     * While it is false, `draw` paints nothing, but animators can still change `ratio` and
     * `alpha`.
     */
    private boolean isEnableDrawing = true;
    /**
     * Set only by the no-argument constructor, which creates no context, runnable or resource
     * name; `draw`, `start` and `stop` test it first so they never touch those null fields.
     */
    private boolean isEmpty = false;

    /**
     * Last anti-colour flag seen, so `onStateChange` drops the bitmap only when the flag changes
     * and not on every state update such as pressed or focused.
     */
    private boolean isLastStateAntiColor = false;

    /**
     * Gives the zoom animator read and write access to the scale ratio; writes go through
     * `setRatio`.
     */
    Property<CircleDrawable, Float> ratioProperty = new Property<CircleDrawable, Float>(Float.class, "ratio") {
        @Override
        public Float get(CircleDrawable object) {
            return ratio;
        }

        @Override
        public void set(@NonNull CircleDrawable object, Float value) {
            object.setRatio(value);
        }
    };
    /**
     * Scale factor applied around the bitmap centre in `draw`: 1 draws at natural size and 0.5
     * halves the drawn width.
     */
    protected float ratio = 1.0F;
    /**
     * Kept in step with the paint alpha by `setAlpha`, in the paint's 0 to 255 range, so the fade
     * property can read back the current value.
     */
    protected int alpha = 255;
    Property<CircleDrawable, Integer> alphaProperty = new Property<CircleDrawable, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(CircleDrawable object) {
            return alpha;
        }

        @Override
        public void set(@NonNull CircleDrawable object, @NonNull Integer value) {
            object.setAlpha(value);
        }
    };

    /**
     * Each animator is replaced on every start and kept here so `stop`, `isRunning` and the next
     * start can cancel or query the latest one.
     */
    private ValueAnimator zoomAnimator;
    private ValueAnimator fadeInOutAnimator;
    private Bitmap bitmap;
    /**
     * Bitmap width, used for both sides of `rect`, so the bitmap is treated as square when its
     * centre is computed.
     */
    protected int startWidth;
    private Matrix matrix = new Matrix();
    /**
     * Source square from 0 to `startWidth`; its centre is both the scale pivot and the point moved
     * onto the bounds centre in `draw`.
     */
    private RectF rect = new RectF();
    protected Paint paint = new Paint();

    /**
     * Empty drawable: no context, configuration defaults only, and no bitmap loader, so every
     * entry point that would need them bails out on `isEmpty`.
     */
    public CircleDrawable() {
        resId = 0;
        isEmpty = true;
        configuration = new CircleDrawableConfiguration();
    }

    /**
     * CircleDrawable constructor
     *
     * @param cameraContext Activity that context to be injected.
     * @param resId         resource id of res/drawable.
     */
    public CircleDrawable(Context cameraContext, int resId) {
        this(cameraContext, resId, new CircleDrawableConfiguration());
    }

    /**
     * CircleDrawable constructor
     *
     * @param cameraContext Activity that context to be injected.
     * @param resId         resource id of res/drawable.
     * @param conf          configuration instance.
     */
    public CircleDrawable(Context cameraContext, int resId, CircleDrawableConfiguration conf) {
        this.configuration = conf;
        this.cameraContext = cameraContext;
        this.resId = resId;
        // The entry name is only looked up for a real resource; with id 0 it stays null and the
        // log calls in `start`, `stop` and `onStateChange` receive null.
        if (resId != 0) {
            resName = cameraContext.getResources().getResourceEntryName(this.resId);
        }
        // Built with this instance; `draw` runs it whenever the bitmap is still null.
        initBitmapRunnable = new RunnableDispatcher(this, 14);
    }

    /**
     * CircleDrawable constructor
     *
     * @param cameraContext Activity that context to be injected.
     * @param conf          configuration instance.
     */
    public CircleDrawable(Context cameraContext, CircleDrawableConfiguration conf) {
        // This constructor leaves `resId` at 0, so `onStateChange` returns before any anti-colour
        // handling and `resName` stays null.
        this.configuration = conf;
        this.cameraContext = cameraContext;
        initBitmapRunnable = new RunnableDispatcher(this, 14);
    }

    /**
     * static method that invalidates the drawable on a zoom animation update.
     *
     * @param object    CircleDrawable instance.
     * @param animation animation instance.
     */
    public static void invalidateOnZoomUpdate(CircleDrawable object, ValueAnimator animation) {
        // Forwards to the private method so code outside the class can trigger a redraw for a zoom
        // frame; the animation argument is not used.
        object.invalidateAfterZoomUpdate(animation);
    }

    /**
     * static method that invalidates the drawable after a state change.
     *
     * @param object CircleDrawable instance.
     */
    public static void invalidateOnStateChange(CircleDrawable object) {
        // Forwards to the private method so a task built outside the class can redraw after a
        // state change.
        object.invalidateAfterStateChange();
    }

    /**
     * static method for loading the bitmap.
     *
     * @param object CircleDrawable instance.
     */
    public static void loadBitmap(CircleDrawable object) {
        // Forwards to the private loader so the dispatcher created in the constructor can reach it
        // from outside the class.
        object.initBitmap();
    }

    /**
     * static method that invalidates the drawable on a fade animation update.
     *
     * @param object    CircleDrawable instance.
     * @param animation animation.
     */
    public static void invalidateOnFadeUpdate(CircleDrawable object, ValueAnimator animation) {
        // Forwards to the private method so code outside the class can trigger a redraw for a fade
        // frame; the animation argument is not used.
        object.invalidateAfterFadeUpdate(animation);
    }

    private AnimatorListenerAdapter getAnimatorListener() {
        // The configuration runnables are looked up when each callback fires, not when the
        // listener is built, so a configuration swapped in after start is honoured.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (configuration.getEndRunnable() != null) {
                    configuration.getEndRunnable().run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (configuration.getStartRunnable() != null) {
                    configuration.getStartRunnable().run();
                }
            }
        };
    }

    private void initBitmap() {
        // If the loader returns null, `startWidth` and `rect` keep their previous values and
        // `draw` skips the frame.
        bitmap = UiUtil.getBitmapWithState(AppUtil.getThemeContext(), resId, currentStates);
        if (bitmap != null) {
            startWidth = bitmap.getWidth();
            rect.set(new RectF(0, 0, startWidth, startWidth));
        }
    }

    private void invalidateAfterStateChange() {
        invalidateSelf();
    }

    private void invalidateAfterFadeUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    private void invalidateAfterZoomUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    private void startFadeInOutAnimator() {
        // Cancels any previous fade first so two animators never write `alpha` at once.
        stopFadeInOutAnimator();

        PropertyValuesHolder fadeValues = null;
        // Fade type 2 fades out from 255 to 0, type 3 fades in to half opacity (0 to 128) and type
        // 1 fades in fully (0 to 255); any other type only logs.
        if (configuration.getFadeType() == 2) {
            fadeValues = PropertyValuesHolder.ofInt(alphaProperty, 255, 0);
        } else if (configuration.getFadeType() == 3) {
            fadeValues = PropertyValuesHolder.ofInt(alphaProperty, 0, 128);
        } else if (configuration.getFadeType() == 1) {
            fadeValues = PropertyValuesHolder.ofInt(alphaProperty, 0, 255);
        } else {
            Log.debug(TAG, "configuration.getFadeType is " + configuration.getFadeType());
        }

        fadeInOutAnimator = ObjectAnimator.ofPropertyValuesHolder(this, fadeValues);

        fadeInOutAnimator.setDuration(configuration.getFadeDuration());
        fadeInOutAnimator.setInterpolator(configuration.getInterpolator());
        // Separate fade delay and duration let the fade begin and end apart from the zoom.
        fadeInOutAnimator.setStartDelay(configuration.getFadeDelay());

        // Together with the test in `startZoomAnimator`, this gives the update listener and
        // start/end runnables to exactly one animator when `start` launches both: the zoom when
        // main zoom is supported, the fade otherwise.
        if (!configuration.isSupportMainZoom() || configuration.getZoomType() == 0L) {
            fadeInOutAnimator.addUpdateListener(new ZoomAnimatorListener(this, 3));

            if (configuration.getEndRunnable() != null || configuration.getStartRunnable() != null) {
                fadeInOutAnimator.addListener(getAnimatorListener());
            }
        }
        fadeInOutAnimator.start();
    }

    private void startZoomAnimator() {
        stopZoomAnimator();
        float ratioTo = configuration.getToRatio();
        PropertyValuesHolder values = null;
        // A negative target means "no zoom target": the animator is built with no values and runs
        // for its duration without touching `ratio`.
        if (ratioTo >= 0.0F) {
            Log.debug(TAG, "ratio : (" + ratio + " - " + ratioTo + ")");
            // Starts from the current ratio rather than 1, so restarting in mid-zoom continues
            // from where the drawable is; for example 0.8 to 1.0 grows it back.
            values = PropertyValuesHolder.ofFloat(ratioProperty, ratio, ratioTo);
        }

        zoomAnimator = values == null ? ObjectAnimator.ofPropertyValuesHolder(this)
                : ObjectAnimator.ofPropertyValuesHolder(this, values);
        zoomAnimator.setDuration(configuration.getDuration());
        zoomAnimator.setInterpolator(configuration.getInterpolator());
        zoomAnimator.setStartDelay(configuration.getZoomDelay());

        if (configuration.isSupportMainZoom() || configuration.getFadeType() == 0) {
            // Listener attachment mirrors the fade animator's condition, so when both run, start
            // and end runnables are not fired twice.
            zoomAnimator.addUpdateListener(new AnimatorDispatchListener(this, 2));

            if (configuration.getEndRunnable() != null || configuration.getStartRunnable() != null) {
                zoomAnimator.addListener(getAnimatorListener());
            }
        }

        zoomAnimator.start();
    }

    private void stopZoomAnimator() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
    }

    /**
     * disableDraw, the drawable stops drawing
     */
    public void disableDraw() {
        isEnableDrawing = false;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (isEmpty) {
            return;
        }

        if (isEnableDrawing) {
            if (bitmap == null) {
                // load the bitmap lazily for the current drawable state
                currentStates = getState();
                initBitmapRunnable.run();
            }

            // Still null if loading failed, so the frame is skipped.
            if (bitmap == null) {
                return;
            }

            matrix.reset();
            // Example: `startWidth` 100 and ratio 0.8 scale about (50,50), so the bitmap spans 10
            // to 90; bounds centred at (200,150) then shift it by (150,100), landing it at 160 to
            // 240 by 110 to 190.
            matrix.postScale(ratio, ratio, rect.centerX(), rect.centerY());
            matrix.postTranslate(getBounds().centerX() - rect.centerX(), getBounds().centerY() - rect.centerY());
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * enableDraw, Drawable will draw
     */
    public void enableDraw() {
        isEnableDrawing = true;
    }

    /**
     * get configuration
     *
     * @return configuration instance.
     */
    public CircleDrawableConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * get ratio
     *
     * @return ratio
     */
    public float getRatio() {
        return ratio;
    }

    /**
     * hideDrawable, Drawable does not draw will not show
     */
    public void hideDrawable() {
        // Drops alpha to 0 as well as stopping drawing, so `enableDraw` alone would draw a
        // transparent bitmap; `restoreDrawable` restores both.
        setAlpha(0);
        isEnableDrawing = false;
    }

    @Override
    public boolean isRunning() {
        return (zoomAnimator != null && zoomAnimator.isRunning())
                || (fadeInOutAnimator != null && fadeInOutAnimator.isRunning());
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework pass state changes to `onStateChange`.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean flag = super.onStateChange(state);

        // With no resource id there is no bitmap to reload, so only the base result is returned.
        if (resId == 0) {
            return flag;
        }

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
            DebugLogger.appendAndLog(new StringBuilder("on anti color state change ").append(isAntiColor).append(" ")
                    .append(isLastStateAntiColor).append(" "), resName, TAG);
            isLastStateAntiColor = isAntiColor;

            this.currentStates = state;
            // Dropping the bitmap forces `draw` to load it again with the new state.
            bitmap = null;

            // show again
            if (cameraContext instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) cameraContext, new ShowDispatchTask(this, 20));
            }
        }

        return flag;
    }

    /**
     * reset animation ratio and alpha settings.
     */
    public void reset() {
        Log.debug(TAG, "reset!");
        // Animators are cancelled before the values are reset so a running animator cannot
        // overwrite them afterwards.
        stop();
        setAlpha(255);
        setRatio(1.0F);
        invalidateSelf();
    }

    /**
     * restoreDrawable, Drawable is drawn and shown again
     */
    public void restoreDrawable() {
        setAlpha(255);
        isEnableDrawing = true;
    }

    @Override
    public void setAlpha(int param) {
        // The field is kept alongside the paint so `alphaProperty.get` can return the current
        // value to the fade animator.
        alpha = param;
        paint.setAlpha(param);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * set configuration
     *
     * @param conf configuration instance.
     */
    public void setConfiguration(CircleDrawableConfiguration conf) {
        this.configuration = conf;
    }

    /**
     * set ratio
     *
     * @param ratio param
     */
    public void setRatio(float ratio) {
        // Does not invalidate; `reset` or an animator listener must trigger the redraw.
        this.ratio = ratio;
    }

    /**
     * Run the zoom and fade animations specified by the current CircleDrawableConfiguration object.
     */
    @Override
    public void start() {
        if (isEmpty) {
            return;
        }
        DebugLogger.appendAndLog(new StringBuilder("start "), resName, TAG);
        // Zoom runs only for a nonzero zoom type and fade only for a nonzero fade type; with both
        // zero, `start` only logs.
        if (configuration.getZoomType() != 0L) {
            startZoomAnimator();
        }
        if (configuration.getFadeType() != 0) {
            startFadeInOutAnimator();
        }
    }

    /**
     * stop all of the animations.
     */
    @Override
    public void stop() {
        if (isEmpty) {
            return;
        }
        DebugLogger.appendAndLog(new StringBuilder("stop "), resName, TAG);
        // Cancelling a started animator also calls `onAnimationEnd` on its listeners, so the
        // configured end runnable still runs when animations are stopped early.
        stopZoomAnimator();
        stopFadeInOutAnimator();
    }

    /**
     * stopFadeInOutAnimator
     */
    public void stopFadeInOutAnimator() {
        if (fadeInOutAnimator != null) {
            fadeInOutAnimator.cancel();
        }
    }
}
