/*
 * Hosts a titled HwSeekBar that appears when used and fades away after a period without input,
 * telling registered listeners each time it is shown or hidden. The constructor inflates the
 * layout, makes this the seek bar's change listener, and needs its context to be a CameraActivity.
 * onShow runs initializeBar, which gives the alpha animation its timing and hide listener, before
 * show. After that, each progress change or end of a touch restarts the animation, and its end
 * calls hide.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

public class AbstractHwFadeSeekBarPlus extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, UiElement {

    protected RelativeLayout mTitleLayout;
    protected HwSeekBar mSeekBar;
    protected RelativeLayout mSeekBarLayout;
    protected TextView mTitle;
    /**
     * Opaque to transparent; initializeBar gives it a 4000 ms delay and 4000 ms duration, so the
     * bar goes about 8 s after the last restart.
     */
    protected Animation mAlphaAnimation = new AlphaAnimation(1f, 0f);
    protected Animation mTitleFadeOutAnimation;
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Ending the fade hides the bar, disabling the seek bar and notifying listeners.
            hide();
        }
    };
    protected CameraContext mCameraContext;
    private List<OnBarStatusChangedListener> mStatusChangedListeners;

    public AbstractHwFadeSeekBarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        LayoutInflater.from(context).inflate(2130903141, this, true);
        mTitleLayout = (RelativeLayout) findViewById(2131624229);
        mTitle = (TextView) findViewById(2131624231);
        mSeekBar = (HwSeekBar) findViewById(2131624234);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBarLayout = (RelativeLayout) findViewById(2131624230);
        mStatusChangedListeners = new ArrayList<OnBarStatusChangedListener>();
    }

    protected void initializeBar() {
        mAlphaAnimation.setAnimationListener(mAnimationListener);
        mAlphaAnimation.setDuration(4000);
        mAlphaAnimation.setStartOffset(4000);
        fadeOutTitle();
    }

    public void fade() {
        // Setting and starting the same animation again replaces any pending run, restarting the
        // countdown.
        setAnimation(mAlphaAnimation);
        startAnimation(mAlphaAnimation);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change restarts the countdown, whether or not it came from the user.
        setProgressByValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The title is removed while the user drags; show does nothing if the bar is already
        // visible.
        mTitleLayout.setVisibility(GONE);
        show();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mSeekBarLayout != null) {
            updateContentDescription();
            mSeekBarLayout.requestFocus();
            mSeekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            fade();
        }
    }

    protected void updateContentDescription() {
    }

    public void show() {
        // Acts only on the move to visible: a pending fade is cancelled and alpha restored to 1
        // before listeners hear of it, so repeated calls notify once.
        if (getVisibility() != View.VISIBLE) {
            mSeekBar.setEnabled(true);
            setVisibility(View.VISIBLE);
            cancelFade();
            setAlpha(1f);
            onFadeSeekBarShow();
            if (mSeekBarLayout != null) {
                updateContentDescription();
            }
        }
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            // Disabled so a faded bar takes no input until show enables it again.
            mSeekBar.setEnabled(false);
            setVisibility(View.GONE);
            cancelFade();
            onFadeSeekBarHide();
        }
    }

    private void cancelFade() {
        clearAnimation();
        mAlphaAnimation.cancel();
    }

    protected void fadeOutTitle() {
        // The title layout is made visible, the fade plays on the title, and the title is set
        // INVISIBLE so it stays hidden once the animation ends.
        mTitleLayout.setVisibility(VISIBLE);
        mTitleFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), 2130968576);
        mTitle.startAnimation(mTitleFadeOutAnimation);
        mTitle.setVisibility(INVISIBLE);
    }

    public void setProgressByValue(int scale) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(scale);
        }
        fade();
    }

    @Override
    public void onShow() {
        initializeBar();
        show();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
    }

    public void addBarStatusChangedListener(
            OnBarStatusChangedListener onBarStatusChangedListener) {
        if (mStatusChangedListeners != null) {
            mStatusChangedListeners.add(onBarStatusChangedListener);
        }
    }

    public void removeBarStatusChangedListener(
            OnBarStatusChangedListener onBarStatusChangedListener) {
        if (mStatusChangedListeners != null) {
            mStatusChangedListeners.remove(onBarStatusChangedListener);
        }
    }

    public interface OnBarStatusChangedListener {
        void onFadeSeekBarShow(View view);

        void onFadeSeekBarHide(View view);
    }

    public void onFadeSeekBarShow() {
        // Called from show with this view, so listeners can tell which bar changed.
        for (OnBarStatusChangedListener listener : mStatusChangedListeners) {
            listener.onFadeSeekBarShow(this);
        }
    }

    public void onFadeSeekBarHide() {
        for (OnBarStatusChangedListener listener : mStatusChangedListeners) {
            listener.onFadeSeekBarHide(this);
        }
    }
}
