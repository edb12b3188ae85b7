/*
 * Shutter image that draws a progress arc shrinking around the button over an exposure time read
 * from ExposureTimeParameter, and presses the shutter when that time runs out. start() builds a
 * fresh ObjectAnimator for the duration and starts it. The animator drives the "Elapsed" property,
 * which reaches setElapsed() by reflection, updates the arc angles and invalidates so draw()
 * repaints. If the animation ends while the element is not stopped, the listener calls the
 * button's onClicked(). stop() sets the flag before cancelling, because Android also delivers
 * onAnimationEnd on cancel.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.LinearInterpolator;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.parameter.menu.ExposureTimeParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Util;

public class ZalnoRiaCaptureDrawableElement extends StateListDrawable implements DrawableElement {
    private static final String TAG = "CAMERA3_" + ZalnoRiaCaptureDrawableElement.class.getSimpleName();
    private Context mContext;
    private ShutterButton mShutterButton;
    private ObjectAnimator mAnimator;
    private float mAngle;
    private float mStartAngle;
    private long mDuration;
    private ExposureTimeParameter mExposureTimeParameter;
    private RectF rf;
    /**
     * The end listener reads this to tell a finished exposure from a cancelled one.
     */
    private boolean mHasStop = true;

    /**
     * Initialize the image of ZalnoRiaCaptureDrawableElement.
     * @param context Camera activity context.
     */
    public ZalnoRiaCaptureDrawableElement(Context context) {
        mContext = context;
        mShutterButton = (ShutterButton) ((Activity) mContext).findViewById(R.id.shutter_button);
        mExposureTimeParameter = ((CameraActivity) context).getCameraContext().getParameter(
                ExposureTimeParameter.class);
        // Arc bounds are the button's size inset by 4 dp on every side, taken when the element is
        // built.
        rf = new RectF(Util.dpToPixel(4.0f, mContext), Util.dpToPixel(4.0f, mContext), mShutterButton.getWidth()
                        - Util.dpToPixel(4.0f, mContext), mShutterButton.getHeight() - Util.dpToPixel(4.0f, mContext));
        addState(new int[]{-android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_normal));
        addState(new int[]{android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_highlighted));
    }

    @Override
    public void start() {
        mHasStop = false;
        // Exposure time is multiplied by 1000 to give milliseconds; setDuration replaces
        // mAnimator, so it must run before start().
        setDuration(mExposureTimeParameter.getExposureTime() * 1000);
        mAnimator.start();
    }

    @Override
    public void stop() {
        mHasStop = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(AppUtil.getColor(R.color.night_progressbarcolor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        // Before the first setElapsed() call mAngle is 0, so no arc shows.
        canvas.drawArc(rf, mStartAngle, mAngle, false, paint);
    }

    /**
     * Set the duration of super night.
     * @param duration duration of super night.
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // Animates from 0 to the duration in seconds, so 4000 ms gives 0 to 4.0.
        mAnimator = ObjectAnimator.ofFloat(this, "Elapsed", 0, mDuration / 1000.0f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatMode(-1);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mHasStop) {
                    mShutterButton.onClicked();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }
        });
    }

    /**
     * Update the progress arc displayed on the button.
     * @param seconds elapsed time in seconds.
     */
    public void setElapsed(float seconds) {
        // Angles are in degrees clockwise from 3 o'clock, so -90 is the top. With a 4 s duration,
        // at 1 s the arc starts at 0 and sweeps 270 to end at the top; at 4 s the sweep is 0.
        mStartAngle = -90 + (360 * seconds) / (mDuration / 1000.0f);
        mAngle = 360 - (360 * seconds) / (mDuration / 1000.0f);
        invalidateSelf();
    }
}
