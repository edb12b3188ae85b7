package com.huawei.camera.ui.element;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Base for receivers of the gesture recognizer's callbacks: every gesture is left unhandled
 * (false), so a receiver overrides only the gestures it handles, as the platform's simple
 * gesture listener does.
 */
public abstract class AbstractGestureReceiver implements GestureRecognizer.Listener {

    /**
     * False means the gesture is not consumed. A subclass returns true only for the gestures it
     * handles.
     */
    @Override
    public boolean onDown(float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onScroll(float dx, float dy, float totalX, float totalY) {
        return false;
    }

    @Override
    public boolean onFling(GestureRecognizer.Direction direction, MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(float x, float y) {
        return false;
    }

    @Override
    public boolean onUp(float x, float y) {
        return false;
    }

    @Override
    public boolean onLongPressed(float x, float y) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    /**
     * A subclass that handles scaling overrides onScale and onScaleBegin together. onScaleEnd has
     * no result to return.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // No scale gesture is handled here.
    }
}
