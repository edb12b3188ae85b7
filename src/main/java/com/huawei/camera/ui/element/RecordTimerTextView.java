/*
 * Drives the video-recording timer text and a blinking record icon. start() first calls
 * preDisplayTimer(). After 1000 ms it starts the inherited timer, records the start time in
 * RecorderParameter and subscribes to VideoPauseResumeParameter; 500 ms later the icon begins
 * blinking. Pause and resume events then pause or resume both the timer and the blink, and copy
 * the pause timing into RecorderParameter. stop() ends the timer and the blink, hides the icon and
 * unsubscribes.
 */
package com.huawei.camera.ui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.RecorderParameter;
import com.huawei.camera.model.parameter.VideoPauseResumeParameter;

public class RecordTimerTextView extends TimerTextView implements ParameterChangedListener {

    private ValueAnimator mTwinkleAnimation;
    private ImageView mRecordIconView;
    private RecorderParameter mRecorderParameter;

    /**
     * Runs 1000 ms after start(). If stop() came first, mIsRunning is false and nothing starts.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                _start();
                postDelayed(mAnimationRunnable, 500);
            }
        }
    };

    private CameraContext mCameraContext;

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                startRecordingAnimation();
            }
        }
    };

    /**
     * Makes repeated start() and stop() calls do nothing, and lets the delayed tasks see a stop
     * that happened before they ran.
     */
    private boolean mIsRunning;

    public RecordTimerTextView(Context context) {
        super(context);
        mCameraContext = ((CameraActivity)context).getCameraContext();
    }

    public RecordTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity)context).getCameraContext();
    }

    public RecordTimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCameraContext = ((CameraActivity)context).getCameraContext();
    }

    @Override
    public void onParameterChanged(Parameter parameter,
            boolean setToDeviceImmediately) {
        if (parameter instanceof VideoPauseResumeParameter) {
            // mTwinkleAnimation is non-null here because this listener is registered only in
            // _start(), after initTwinkleAnimation() has run.
            if (parameter.get() == VideoPauseResumeParameter.State.PAUSE) {
                this.pause();
                mTwinkleAnimation.pause();
                if (mRecorderParameter != null) {
                    // mPauseTime and mPauseTotalDuration are inherited from TimerTextView. They
                    // are copied so RecorderParameter holds the same values as this timer.
                    mRecorderParameter.setPauseTime(mPauseTime);
                }
            } else if (parameter.get() == VideoPauseResumeParameter.State.RESUME) {
                this.resume();
                mTwinkleAnimation.resume();
                if (mRecorderParameter != null) {
                    mRecorderParameter.setPauseTotalDuration(mPauseTotalDuration);
                    mRecorderParameter.setPauseTime(mPauseTime);
                }
            }
        }
    }

    public void setRecordIconView(ImageView recordingImageView) {
        mRecordIconView = recordingImageView;
    }

    @Override
    public void start() {
        if(mIsRunning){
            return;
        }
        mIsRunning = true;
        super.preDisplayTimer();
        postDelayed(mRunnable, 1000);
    }

    private void _start(){
        super.start();
        initTwinkleAnimation();
        mRecorderParameter = mCameraContext.getParameter(RecorderParameter.class);
        if (mRecorderParameter != null) {
            mRecorderParameter.setStartRecordingTime(mStartTime);
            // Pause values are zeroed so a new recording carries no paused time over from the
            // previous one.
            mRecorderParameter.setPauseTime(0);
            mRecorderParameter.setPauseTotalDuration(0);
        }
        // Subscribed only once timing has begun, so pause and resume events before that point are
        // not seen.
        mCameraContext.getParameter(VideoPauseResumeParameter.class).addParameterChangedListener(this);

    }
    private boolean startRecordingAnimation () {
        if (mRecordIconView != null) {
            mRecordIconView.setVisibility(View.VISIBLE);
            mTwinkleAnimation.start();
        }
        return false;
    }

    private boolean stopRecordingAnimation () {
        if (mTwinkleAnimation != null) {
            mTwinkleAnimation.cancel();
        }
        return false;
    }

    @Override
    public void stop() {
        if(!mIsRunning){
            return;
        }
        mIsRunning = false;
        super.stop();
        stopRecordingAnimation();
        if (mRecordIconView != null) {
            mRecordIconView.setVisibility(View.GONE);
        }
        mCameraContext.getParameter(VideoPauseResumeParameter.class).removeParameterChangedListener(this);
    }

    private void initTwinkleAnimation() {
        // A new animation is built for each recording. It cycles from 0 to 1 every 1000 ms,
        // indefinitely, until stop() cancels it.
        mTwinkleAnimation = ValueAnimator.ofFloat(0f, 1f);
        mTwinkleAnimation.setDuration(1000);
        mTwinkleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mTwinkleAnimation.setRepeatMode(ValueAnimator.RESTART);
        mTwinkleAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both restore full opacity, so the icon is not left transparent
                // mid-blink.
                onAnimationCancel(animation);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                mRecordIconView.setImageAlpha(255);
            }
        });
        mTwinkleAnimation.setInterpolator(new LinearInterpolator());
        mTwinkleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The first half of each cycle hides the icon and the second half shows it, giving
                // 500 ms off and 500 ms on.
                if (animation.getAnimatedFraction() > 0.5f) {
                    mRecordIconView.setImageAlpha(255);
                } else {
                    mRecordIconView.setImageAlpha(0);
                }
            }
        });
    }
}
