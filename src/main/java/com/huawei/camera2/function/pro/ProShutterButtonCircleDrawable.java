/*
 * Draws the shutter button from per-state image layers and overlays a countdown ring for long
 * exposures. setCurrentExposureTime stores the exposure in seconds; start turns it into
 * milliseconds, builds a linear ObjectAnimator on the Elapsed property and runs it, so setElapsed
 * shrinks the ring from a full circle to nothing over the exposure. The animator's start, end and
 * cancel events post reset runnables to the UI thread, and stop cancels the run. Those listeners
 * cast the context to Activity, so it must be one.
 */
package com.huawei.camera2.function.pro;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.Util;

public class ProShutterButtonCircleDrawable extends StateListDrawable {
    private ObjectAnimator animator;

    /**
     * Angles in degrees for Canvas.drawArc, where 0 is three o'clock and positive values turn
     * clockwise; -90 is twelve o'clock.
     */
    private float startAngle, sweepAngle;
    private long duration;
    private RectF arcBounds;

    private float exposureTime;

    private boolean stopped = true;

    private Context context;
    ZoomService zoomService;
    ImageView imageView;
    public ProShutterButtonCircleDrawable(Context context, PluginContext pluginContext, ZoomService zoomService, ImageView imageView) {
        this.context = context;
        this.zoomService = zoomService;
        this.imageView = imageView;
        // The ring's square bounds are inset 9 dp from each edge of a box as wide as the shutter
        // drawable.
        arcBounds = new RectF(Util.dpToPixel(9f, context),
                Util.dpToPixel(9f, context),
                pluginContext.getResources().getDimension(R.dimen.shutter_button_drawable_width) - Util.dpToPixel(9f, context),
                pluginContext.getResources().getDimension(R.dimen.shutter_button_drawable_width) - Util.dpToPixel(9f, context));

        Drawable backgroundDrawable = pluginContext.getDrawable(R.drawable.bg_camera_shutterbutton_background_dr);
        Drawable cameraDrawable = pluginContext.getDrawable(R.drawable.bg_camera_shutterbutton_camera_dr);
        LayerDrawable layerDrawable1 = new LayerDrawable(new Drawable[]{backgroundDrawable, cameraDrawable});
        // Each state has its own copies of the background and camera drawables; only the pressed
        // layer is faded, with alpha 50 of 255.
        addState(new int[]{ - android.R.attr.state_pressed}, layerDrawable1);

        Drawable pressedBackgroundDrawable =
                pluginContext.getDrawable(R.drawable.bg_camera_shutterbutton_background_dr).mutate();
        Drawable pressedCameraDrawable =
                pluginContext.getDrawable(R.drawable.bg_camera_shutterbutton_camera_dr).mutate();
        LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{pressedBackgroundDrawable, pressedCameraDrawable});
        layerDrawable2.setAlpha(50);
        addState(new int[]{ android.R.attr.state_pressed}, layerDrawable2);
    }

    /**
     * Draws the current state's layers first so the ring is stroked on top, 3.3 dp wide in the
     * product theme colour.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint mPaint = new Paint();
        mPaint.setColor(UiUtil.getProductThemeColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Util.dpToPixel(3.3f, context));
        mPaint.setAntiAlias(true);
        canvas.drawArc(arcBounds,
                startAngle,
                sweepAngle,
                false,
                mPaint);
    }

    public void setCurrentExposureTime(float exposureTime) {
        // Exposures of one second or less become 0, so start then builds a 0 ms animation; e.g.
        // 2.5 stays 2.5 and start turns it into 2500 ms.
        this.exposureTime = exposureTime > 1 ? exposureTime : 0L;
    }

    /**
     * Each call replaces the animator; Elapsed runs from 0 to the duration in seconds, matching
     * the units setElapsed divides by.
     */
    public void setDuration(final long duration) {
        this.duration = duration;
        animator = ObjectAnimator.ofFloat(this, "Elapsed", 0, duration / 1000f);
        animator.setDuration(duration);
        animator.setRepeatMode(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ActivityUtil.runOnUiThread((Activity) context,
                        new ResetOnStartRunnable(ProShutterButtonCircleDrawable.this));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ActivityUtil.runOnUiThread((Activity) context,
                        new ResetOnEndRunnable(ProShutterButtonCircleDrawable.this));
                if (!stopped) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ActivityUtil.runOnUiThread((Activity) context,
                        new ResetOnCancelRunnable(ProShutterButtonCircleDrawable.this));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
    }

    public void setElapsed(float time) {
        // With duration 4000 ms, time 1 gives start -90 + 90 = 0 and sweep 360 - 90 = 270; time 4
        // gives start 270 and sweep 0. The remaining arc always ends at twelve o'clock.
        float r1 = -90f + (time * 360f) / (duration / 1000f);
        float r2 = 360f - (time * 360f) / (duration / 1000f);
        startAngle = r1;
        sweepAngle = r2;
        // The redraw is posted to the UI thread, and only when the context is an Activity;
        // otherwise just the angles change.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            });
        }
    }

    /**
     * Puts the countdown ring back from twelve o'clock, full or empty, and redraws the button.
     *
     * @param isFull true for a full ring (countdown starting), false for none (ended or cancelled)
     */
    void resetArc(boolean isFull) {
        startAngle = -90f;
        sweepAngle = isFull ? 360f : 0f;
        invalidateSelf();
        if (imageView != null) {
            imageView.invalidate();
        }
    }

    /**
     * Must follow setCurrentExposureTime, since the animator is rebuilt from the exposure stored
     * at this moment.
     */
    public void start() {
        stopped = false;
        setDuration((long) (exposureTime * 1000f));

        animator.start();
    }

    public void stop() {
        stopped = true;
        // The animator exists only after start, so stopping earlier only sets the flag.
        if (animator == null) {
            return;
        }

        // On a running animator, cancel reports onAnimationCancel and then onAnimationEnd, so both
        // reset runnables are posted.
        animator.cancel();
    }
}
