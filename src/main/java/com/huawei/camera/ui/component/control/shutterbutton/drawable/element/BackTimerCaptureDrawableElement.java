/*
 * Draws the timed-capture shutter button and fires the shutter when the countdown reaches zero.
 * The button shows a countdown number over a cross-fade between the current state drawable and a
 * pressed or unpressed overlay. Making the drawable visible calls start, which reads the screen
 * orientation and runs a LoadingAnimation. Its listener starts two ObjectAnimators: one fades
 * mAlphaFactor from 0 to 255, and the other counts mCurrentTime down from mDuration seconds to 0.
 * Both reach this class through the reflective setters setAlphaFactor and setCurrentTime, which
 * invalidate the drawable so draw picks up the new values; hiding the drawable calls stop, which
 * resets the count and fade and cancels every animation.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class BackTimerCaptureDrawableElement extends TimerCaptureDrawableElement {
    private static final String TAG = "CAMERA3_"
            + BackTimerCaptureDrawableElement.class.getSimpleName();
    private ShutterButton mShutterButton;
    private Paint mPaint;
    /**
     * Countdown length in whole seconds. It is multiplied by 1000 for animator durations, so set
     * it through setTime before start.
     */
    private int mDuration;
    /**
     * Number shown on the button. A value of 0 draws no text and marks the end of the countdown.
     */
    private int mCurrentTime;
    /**
     * Text rotation in degrees, normalised by setRotation.
     */
    private int mCurrentDegree = 0;
    private ObjectAnimator mAnimator;
    private ObjectAnimator mAlphaAnimation;
    private boolean mIsRunning;
    /**
     * Opacity of the state layer in drawBackground, from 0 to 255. The overlay is drawn with 255
     * minus this value.
     */
    private int mAlphaFactor;
    private CameraContext mCameraContext;
    private LoadingAnimation mLoadingAnimation;

    public BackTimerCaptureDrawableElement(ShutterButton shutterButton) {
        super(shutterButton.getCameraContext());
        mCameraContext = shutterButton.getCameraContext();
        mShutterButton = shutterButton;
        addState(new int[] { -android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_nor));
        addState(new int[] { android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_end));
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Util.setChinesesLimTypeFace(mPaint);
        int textSize = (int) shutterButton.getResources().getDimension(R.dimen.shutter_button_number_text_size);
        mPaint.setTextSize(textSize);
        mLoadingAnimation = new LoadingAnimation(shutterButton);
    }

    /**
     * Must be called before start, because the value is read when start configures the loading
     * animation and again when the countdown animator is built.
     */
    public void setTime(int time) {
        mDuration = time;
    }

    /**
     * Normalises the input to a non-negative angle: 450 gives 90, and -90 gives -90 + 360 = 270.
     */
    public void setRotation(int degree) {
        if (degree >= 0) {
            mCurrentDegree = degree % 360;
        } else {
            mCurrentDegree = (degree % 360) + 360;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // While idle, only the current state drawable is shown; the countdown layers and text
        // appear only after start.
        if (!isRunning()) {
            getCurrent().draw(canvas);
        } else {
            drawBackground(canvas, mAlphaFactor);
            drawText(canvas);
        }
    }

    /**
     * Cross-fades two layers: at alpha 0 only the overlay shows, and at 255 only the state
     * drawable shows. The state drawable's alpha is put back to 255 afterwards because the idle
     * path of draw paints it without setting alpha.
     */
    private void drawBackground(Canvas canvas, int alpha) {
        Drawable previewLayer = getCurrent();
        previewLayer.setAlpha(alpha);
        previewLayer.draw(canvas);
        previewLayer.setAlpha(255);

        Drawable topLayer;
        if (checkIsPressedState()) {
            topLayer = mShutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_on);
        } else {
            topLayer = mShutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_off);
        }
        topLayer.setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        topLayer.setAlpha(255 - alpha);
        topLayer.draw(canvas);
    }

    /**
     * Returns true only if the pressed attribute is in the state array; an empty state array gives
     * false.
     */
    private boolean checkIsPressedState() {
        int[] state = getState();
        boolean result = false;
        for (int i = 0; i < state.length; ++i) {
            if (state[i] == android.R.attr.state_pressed) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Draws mCurrentTime centred on the button, rotated about the centre by the negative of
     * mCurrentDegree.
     */
    private void drawText(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int bgWidth = getIntrinsicWidth();
        int bgHeight = getIntrinsicHeight();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        int baseLineX = bgWidth / 2;
        // Centres the text height (descent minus ascent) vertically in the background, then raises
        // the baseline by the font's bottom. For example, height 100, ascent -30, descent 10 and
        // bottom 12 give 100 - 30 - 12 = 58.
        int baseLineY = (int) (bgHeight - (bgHeight - (fontMetrics.descent - fontMetrics.ascent)) / 2 - fontMetrics.bottom);
        String text = mCurrentTime == 0 ? "" : String.valueOf(mCurrentTime);
        // rotate the countdown text around the center to follow the screen orientation
        canvas.translate(baseLineX, bgHeight / 2.0F);
        canvas.rotate(-mCurrentDegree);
        canvas.translate(-baseLineX, -(bgHeight / 2));
        canvas.drawText(text, baseLineX, baseLineY, mPaint);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Visibility drives the countdown: showing the element starts it and hiding it stops it,
        // both before the superclass records the change.
        if (visible) {
            start();
        } else {
            stop();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        super.start();
        // The running flag makes repeated start calls no-ops until stop clears it.
        if (!isRunning()) {
            mIsRunning = true;
            Log.d(TAG, "start");
            ScreenOrientationParameter orientationParameter = mCameraContext.getParameter(ScreenOrientationParameter.class);
            // start reads the orientation only here, once per countdown.
            if (orientationParameter != null) {
                setRotation(orientationParameter.get());
            }

            // Converts seconds to milliseconds, so 3 gives 3000.
            mLoadingAnimation.setDuration(mDuration*1000);
            mLoadingAnimation.setAnimationListener(new LoadingAnimation.AnimationListener() {
                @Override
                public void onAnimationStop(LoadingAnimation animation) {
                }

                @Override
                public void onAnimationStart(LoadingAnimation animation) {
                }

                @Override
                public boolean onCircleAnimationStart(LoadingAnimation animation, CircleDrawableElement circleElement) {
                    Log.d(TAG, "onCircleAnimationStart mDuration = " + mDuration);
                    // The property name "CurrentTime" makes the animator call setCurrentTime with
                    // values from mDuration down to 0.
                    mAnimator = ObjectAnimator.ofInt(BackTimerCaptureDrawableElement.this, "CurrentTime", mDuration, 0);
                    mAnimator.setInterpolator(new LinearInterpolator());
                    mAnimator.setEvaluator(new TypeEvaluator<Integer>() {
                        @Override
                        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                            // Rounds up so each number stays for a full second. With mDuration 3,
                            // fraction 0.1 gives 2.7 and shows 3, fraction 0.34 gives 1.98 and
                            // shows 2, and only fraction 1 gives 0.
                            return (int) Math.ceil(startValue + fraction * (endValue - startValue));
                        }
                    });
                    mAnimator.setDuration(mDuration*1000);
                    mAnimator.start();

                    // Returning false lets LoadingAnimation still start its own circle animation
                    // alongside the countdown.
                    return false;
                }

                @Override
                public void onIndicatorAnimationEnd(LoadingAnimation animation) {
                    // Fades mAlphaFactor from 0 to 255 over 200 ms through setAlphaFactor, so
                    // drawBackground moves from the overlay to the state drawable.
                    mAlphaAnimation = ObjectAnimator.ofInt(BackTimerCaptureDrawableElement.this, "AlphaFactor",new int[]{0,255});
                    mAlphaAnimation.setDuration(200);
                    mAlphaAnimation.start();
                }
            });

            mLoadingAnimation.start();
        }
    }

    public void setAlphaFactor(int alpha) {
        mAlphaFactor = alpha;
        invalidateSelf();
    }

    public void setCurrentTime(int time) {
        // Zero ends the countdown: the shutter is clicked, the countdown indicator view is hidden
        // and the loading animation is stopped. This block runs even when mCurrentTime is already
        // 0.
        if (time == 0) {
            Log.d(TAG, "call mShutterButton.onClicked()");
            mShutterButton.onClicked();

            View indicator = mShutterButton.getRootView().findViewById(R.id.timer_countdown_indicator);
            indicator.setVisibility(View.INVISIBLE);
            mLoadingAnimation.stop();
        }

        if (mCurrentTime != time) {
            // A tick sound plays for each new nonzero number, but not on reaching zero.
            if (time != 0) {
                SoundParameter soundParameter = mCameraContext.getParameter(SoundParameter.class);
                if (soundParameter != null) {
                    soundParameter.playSound(3);
                }
            }

            mCurrentTime = time;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Resetting the time and alpha means the next start begins with no text and the overlay
        // fully shown. On an idle element, stop does nothing beyond super.stop.
        if (isRunning()) {
            Log.d(TAG, "stop");
            mIsRunning = false;
            mCurrentTime = 0;
            mAlphaFactor = 0;
            invalidateSelf();

            if (mAnimator != null) {
                mAnimator.cancel();
            }

            if (mAlphaAnimation != null) {
                mAlphaAnimation.cancel();
            }

            mLoadingAnimation.stop();
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }
}
