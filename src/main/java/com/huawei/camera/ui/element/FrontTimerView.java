/*
 * Shows a countdown over the preview and takes a picture when it reaches zero. start() builds an
 * ObjectAnimator that drives setCurrentTime() from mDuration down to 0 over mDuration seconds.
 * Each new nonzero value plays a sound and updates the text. On the animator's final frame the
 * activity's shutter button is clicked and the listener is notified. setDuration() must be called
 * before start(). mIsRunning is cleared only by stop(), so stop() must be called before start()
 * can run again.
 */
package com.huawei.camera.ui.element;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Util;
import com.huawei.camera2.commonui.RotateLayout;

/**
 * The ui element of timer countdown.
 */
public class FrontTimerView extends RelativeLayout implements UiElement {
    /**
     * Countdown length in whole seconds; the animator's start value and its length in seconds.
     */
    private int mDuration;
    /**
     * Last value shown. It starts at 0, which makes the first animated value count as a change and
     * play its sound.
     */
    private int mCurrentTime;
    private RotateLayout mTextLayout;
    private TextView mTimerText;
    private ObjectAnimator mAnimator;
    private boolean mIsRunning;
    private OnTimerStateChangeListener mOnTimerStateChangeListener;

    private CameraContext mCameraContext;

    /**
     * The listener for timer state changes.
     */
    public interface OnTimerStateChangeListener {
        /**
         * Timer end.
         */
        void onTimerEnd();
    }

    public void setTimerStateChangeListener(OnTimerStateChangeListener listener) {
        mOnTimerStateChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView view = (ImageView) findViewById(R.id.timer_progress_bg);
        if (view != null) {
            // Setting both the minimum and maximum height and width fixes the background image at
            // this square size.
            int diameter = AppUtil.dpToPixel(90) + 2;
            view.setMaxHeight(diameter);
            view.setMinimumHeight(diameter);
            view.setMaxWidth(diameter);
            view.setMinimumWidth(diameter);

            // The text views are looked up only when the progress background exists, and start()
            // and setCurrentTime() use them.
            mTextLayout = (RotateLayout) findViewById(R.id.timer_text_layout);
            mTimerText = (TextView) findViewById(R.id.timer_tv);
            Util.setRobotRegularTypeFace(mTimerText);
        }
    }

    public FrontTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with a CameraActivity context, or this cast throws.
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needPreview) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    /**
     * Start countdown.
     */
    public void start() {
        if (!isRunning()) {
            // The text is rotated to the current screen orientation at once, without animation, so
            // the countdown reads correctly from its first frame.
            int orientation =
                    (mCameraContext.getParameter(ScreenOrientationParameter.class)).get();
            mTextLayout.setOrientation(orientation, false);
            mIsRunning = true;
            // "CurrentTime" makes the animator call the public setCurrentTime(int) by reflection,
            // so that method's name must stay in step with this string. With duration 3 the
            // animator runs for 3000 ms. IntEvaluator truncates, so it yields 3 at the start, 2
            // until one third, 1 until two thirds and 0 after that.
            mAnimator = ObjectAnimator.ofInt(this, "CurrentTime", new int[]{mDuration, 0});
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(mDuration * 1000);
            mAnimator.start();
        }
    }

    /**
     * Sets the current time.
     *
     * @param currentTime The current time
     */
    public void setCurrentTime(int currentTime) {
        // The shutter click and onTimerEnd fire only on the animator's final frame, before the
        // duplicate check below.
        if (currentTime == 0 && mAnimator != null && mAnimator.getAnimatedFraction() == 1f) {
            // A fraction of exactly 1 occurs only when the animation finishes. cancel() from
            // stop() leaves the fraction short of 1, so a stopped countdown never fires the
            // shutter.
            ShutterButton mShutterButton =
                    (ShutterButton) mCameraContext.getActivity()
                            .findViewById(R.id.shutter_button);
            mShutterButton.onClicked();
            if (mOnTimerStateChangeListener != null) {
                mOnTimerStateChangeListener.onTimerEnd();
            }
        }
        // Repeated frames with the same value are skipped. The sound plays once per second shown,
        // for example three times for duration 3.
        if (mCurrentTime != currentTime) {
            if (currentTime != 0) {
                SoundParameter parameter =
                        mCameraContext.getParameter(SoundParameter.class);
                if (parameter != null) {
                    parameter.playSound(3);
                }
            }
            mCurrentTime = currentTime;
            // Zero shows empty text rather than "0".
            String time = (mCurrentTime == 0) ? "" : String.valueOf(mCurrentTime);
            mTimerText.setText(time);
        }
    }

    /**
     * Set the time.
     *
     * @param duration The duration of timer
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Stop the countdown animator.
     */
    public void stop() {
        if (isRunning()) {
            mIsRunning = false;
            mCurrentTime = 0;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }

    /**
     * To judge if the animator in run.
     *
     * @return true if animator is running
     */
    public boolean isRunning() {
        return mIsRunning;
    }
}
