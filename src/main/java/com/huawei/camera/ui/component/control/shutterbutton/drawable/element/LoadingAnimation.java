/*
 * Runs the shutter's two-step timer animation: an optional 300 ms translate of the countdown
 * indicator view, then a rotating CircleDrawableElement set as the shutter background. In pro
 * mode, start skips the translate and goes straight to the circle. The listener is told when each
 * step begins, and it can take over starting the circle by returning true from
 * onCircleAnimationStart. stop cancels both steps, clears the indicator's animation and restores
 * the normal shutter background. The running flag guards against repeated start or stop calls and
 * against steps firing after stop.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;

public class LoadingAnimation {
    private static final String TAG = "CAMERA3_" + LoadingAnimation.class.getSimpleName();
    private long mDuration;
    private TranslateAnimation mIndicationMoveUpAnimation;
    private AnimationListener mListener;
    private boolean mIsRunning;
    private ShutterButton mShutterButton;
    private CircleDrawableElement mCircleElement;
    /**
     * Passed to each new circle, so it must be set before start.
     */
    private boolean mIsrepeat;

    public void setIsrepeat(boolean isrepeat) {
        mIsrepeat = isrepeat;
    }

    public LoadingAnimation(ShutterButton shutterButton) {
        mShutterButton = shutterButton;
    }

    /**
     * Circle duration in milliseconds, read when the circle starts, 200 ms after the circle step
     * begins.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            if (CameraUtil.isProMode(mShutterButton.getCameraContext())) {
                startTimerCircleAnimation();
            } else {
                startIndicationMoveUpAnimation();
            }
        }
    }

    public void stop() {
        if (isRunning()) {
            mIsRunning = false;
            if (mIndicationMoveUpAnimation != null) {
                mIndicationMoveUpAnimation.cancel();
            }

            // The indicator view is looked up from the root view each time. findViewById must find
            // it, because the result is used without a null check.
            View indicator = mShutterButton.getRootView().findViewById(R.id.timer_countdown_indicator);
            indicator.clearAnimation();
            stopCircleAnimation();
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void startIndicationMoveUpAnimation() {
        Log.d(TAG, "start indication move up animation");
        View indicator = mShutterButton.getRootView().findViewById(R.id.timer_countdown_indicator);
        // Moves only along Y, from 0 to the preview-height dimension.
        mIndicationMoveUpAnimation = new TranslateAnimation(0, 0, 0,
                mShutterButton.getResources().getDimension(R.dimen.indication_vedio_manual_preview_height));

        mIndicationMoveUpAnimation.setDuration(300);
        mIndicationMoveUpAnimation.setInterpolator(AppUtil.getInterpolator(R.attr.cameraInterpolatorX));
        mIndicationMoveUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (mListener != null) {
                    mListener.onAnimationStart(LoadingAnimation.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips the circle step when stop ran during the translate.
                if (isRunning()) {
                    Log.d(TAG, "indication move up end");
                    startTimerCircleAnimation();
                }
            }
        });

        indicator.startAnimation(mIndicationMoveUpAnimation);
    }

    private void startTimerCircleAnimation() {
        // Called on both paths, including pro mode, where no translate ran.
        if(mListener != null) {
            mListener.onIndicatorAnimationEnd(this);
        }
        // A new circle is created on each run, so the repeat setting and duration never carry over
        // from an earlier circle.
        mCircleElement = new CircleDrawableElement(mShutterButton);
        mCircleElement.setRepeat(mIsrepeat);
        mShutterButton.setBackground(mCircleElement);
        // The circle is shown at once but starts turning only after 200 ms, and only if still
        // running; a stop within that window means it never starts.
        mShutterButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                // the listener may take over the circle animation by returning true
                if (isRunning() && (mListener == null || !mListener.onCircleAnimationStart(LoadingAnimation.this, mCircleElement))) {
                    startCircleAnimation();
                }
            }
        }, 200);
    }

    private void startCircleAnimation() {
        Log.d(TAG, "start circle animation");
        mCircleElement.setDuration(mDuration);
        mCircleElement.start();
    }

    private void stopCircleAnimation() {
        Log.d(TAG, "stop circle animation");
        if (mCircleElement != null) {
            mCircleElement.stop();
        }

        // Restores the default shutter image whether or not a circle was created.
        mShutterButton.setBackground(mShutterButton.getResources().getDrawable(R.drawable.ic_capture_shutter));
    }

    public interface AnimationListener {
        public void onAnimationStart(LoadingAnimation animation);
        public void onIndicatorAnimationEnd(LoadingAnimation animation);
        public boolean onCircleAnimationStart(LoadingAnimation animation, CircleDrawableElement circleElement);
        public void onAnimationStop(LoadingAnimation animation);
    }
}
