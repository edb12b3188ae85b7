/*
 * Turns touches on a view into horizontal slides that move a switcher left or right, except while
 * a capture timer is running. Every touch goes to a slide gesture detector, which calls back
 * onSlide. The timer callbacks, registered on the camera context when the object is built, set and
 * clear the flag that onSlide checks.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.controller.gesture.SlideGestureDetector;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.ui.component.control.SwitcherSlide;

public class WindowTouchEventProcessor implements View.OnTouchListener, SlideGestureDetector.OnSlideGestureListener,
        TimerEventListener {
    private static final String TAG = "CAMERA3_" + WindowTouchEventProcessor.class.getSimpleName();

    private SlideGestureDetector mGestureDetector;
    private SwitcherSlide mSwitcherSlide;
    private boolean mIsTiming = false;

    public WindowTouchEventProcessor(Context context, SwitcherSlide switcherSlide) {
        mSwitcherSlide = switcherSlide;
        mGestureDetector = new SlideGestureDetector(context, this);
        // The context must be a CameraActivity whose camera context also implements
        // CameraListener, or these casts throw ClassCastException.
        CameraListener cameraListener = (CameraListener) ((CameraActivity) context).getCameraContext();
        cameraListener.addTimerEventListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returns true so the view keeps getting the rest of the touch sequence, whatever the
        // detector does with it.
        return true;
    }

    @Override
    public boolean onSlide(float velocityX, float velocityY) {
        // Only horizontal slides switch, and not while the capture timer runs
        if (Math.abs(velocityX) < Math.abs(velocityY) || mIsTiming) {
            return false;
        }
        // A positive x velocity, for example 800 against a y of 100, picks slideRight; zero or
        // negative goes to slideLeft.
        if (velocityX > 0.0f) {
            return mSwitcherSlide.slideRight();
        } else {
            return mSwitcherSlide.slideLeft();
        }
    }

    @Override
    public void onTimerStart() {
        mIsTiming = true;
    }

    @Override
    public void onTimerStop() {
        mIsTiming = false;
    }

    @Override
    public void onTimerCancel() {
        mIsTiming = false;
    }
}
