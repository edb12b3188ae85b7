/*
 * Draws the capture button for a slow-shutter exposure: a pressed/unpressed state drawable with a
 * stroked arc on top that shrinks from a full circle to nothing over the exposure time. Call
 * setCurrentExposureTime before start. start converts the seconds to milliseconds, builds and
 * starts an animator that drives setElapsed, and posts endRunnable to report the end when the time
 * is up. stop cancels the timer and the animator. The mHasStop flag lets the end callback fire at
 * most once per start, and all timing runs on a main-looper Handler.
 */
package com.huawei.camera2.mode.zalnoria;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.ui.element.SlowShutterCaptureDrawableElement;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class ZalnoRiaCaptureDrawableElement extends StateListDrawable implements SlowShutterCaptureDrawableElement {
    private static final String TAG = "OSGI_NCAM_" + ZalnoRiaCaptureDrawableElement.class.getSimpleName();
    private float mAngle;
    private float mStartAngle;
    private RectF rf;
    private Context context;
    private SlowShutterExposureCallback zalnoRiaExposureCallback;
    private long mDuration;
    private ObjectAnimator mAnimator;
    /**
     * True while no exposure is running. endRunnable checks and sets it, so onExposureEnd is
     * delivered once whether the timer or stop ends the exposure.
     */
    private boolean mHasStop = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private float exposureTime;
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mHasStop) {
                mHasStop = true;
                theEnd();
            }
        }
    };

    public ZalnoRiaCaptureDrawableElement(Context context) {
        this.context = context;
        // The arc bounds are a square the size of a dimension resource, inset by 4 dp on each
        // side.
        rf = new RectF(
                Util.dpToPixel(4.0f, context),
                Util.dpToPixel(4.0f, context),
                context.getResources().getDimension(2131362871) - Util.dpToPixel(4.0f, context),
                context.getResources().getDimension(2131362871) - Util.dpToPixel(4.0f, context));
        Drawable normal = context.getDrawable(2130837662);
        // Both states use the same drawable resource, so pressing changes no image; only the arc
        // drawn in draw changes over time.
        addState(new int[]{-android.R.attr.state_pressed}, normal);
        Drawable pressed = context.getDrawable(2130837662);
        addState(new int[]{android.R.attr.state_pressed}, pressed);
    }

    public void setCurrentExposureTime(float exposureTime) {
        this.exposureTime = exposureTime;
        Log.d(TAG, "setCurrentExposureTime :" + exposureTime);
    }

    protected void theEnd() {
        Log.d(TAG, "theEnd");
        if (null != zalnoRiaExposureCallback) {
            zalnoRiaExposureCallback.onExposureEnd();
        }
    }

    @Override
    public void start(SlowShutterExposureCallback snaoExposureCallback) {
        Log.d(TAG, "ZalnoRiaCaptureDrawableElement start");
        zalnoRiaExposureCallback = snaoExposureCallback;
        mHasStop = false;
        // exposureTime is in seconds. For example, 2.5 s gives time = 2500 ms, used both as the
        // end-callback delay and as the animator duration; the cast drops any fraction of a
        // millisecond.
        int time = (int) (1000 * exposureTime);
        mHandler.postDelayed(endRunnable, time);
        setDuration(time);
        // setDuration has just created mAnimator, so it is non-null here.
        mAnimator.start();
    }

    @Override
    public void stop() {
        Log.d(TAG, "ZalnoRiaCaptureDrawableElement stop");
        // The pending callback is removed first. If an animation was running, the end callback is
        // run directly, and the mHasStop guard makes the callback fire exactly once.
        mHandler.removeCallbacks(endRunnable);
        if (mAnimator != null) {
            endRunnable.run();
            // Clearing mAnimator means a second stop, or a stop without a start, only removes
            // callbacks and resets the flag.
            mAnimator.cancel();
            mAnimator = null;
        }
        mHasStop = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(2131689748, context.getTheme()));
        paint.setStyle(Paint.Style.STROKE);
        int zalnoriaStrokeWidth = context.getResources().getInteger(2131755146);
        paint.setStrokeWidth(Util.dpToPixel(zalnoriaStrokeWidth, context));
        paint.setAntiAlias(true);
        // Draws a sweep of mAngle degrees starting at mStartAngle, not joined to the center, so
        // only a ring segment appears. A new Paint is built and resources are read on every draw.
        canvas.drawArc(rf, mStartAngle, mAngle, false, paint);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // ObjectAnimator maps the property Elapsed to setElapsed and animates it linearly from 0
        // up to the duration in seconds, over duration milliseconds.
        mAnimator = ObjectAnimator.ofFloat(this, "Elapsed", new float[]{0, mDuration / 1000f});
        mAnimator.setDuration(duration);
        mAnimator.setRepeatMode(-1);
        mAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setElapsed(float elapsed) {
        // elapsed is in seconds, and dividing it by the duration in seconds gives the fraction
        // done. With mDuration 2000: elapsed 0 gives start -90 (top) and sweep 360, 1 gives 90 and
        // 180, and 2 gives 270 and 0. The arc's far end stays at the top while the ring empties
        // clockwise.
        mStartAngle = -90 + 360 * elapsed / (mDuration / (float) 1000);
        mAngle = 360 - 360 * elapsed / (mDuration / (float) 1000);
        invalidateSelf();
    }
}
