/*
 * Turns touch events into a scale gesture measured as a span and reports begin, move and end to an
 * OnScaleGestureListener. onTouchEvent first feeds the optional double-tap detector, then finds a
 * focus point and the mean pointer deviation from it. With no anchor the focus is the pointer
 * centroid; a double tap or the stylus primary button fixes the focus and uses vertical spread
 * only. Pointer count changes reset the reference span.
 */
package com.huawei.camera2.function.zoom;

import helper.LogHelper;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.huawei.camera2.utils.Log;

public final class ZoomScaleGestureDetector {
    private static final String TAG = "ZoomScaleGestureDetector";
    private final OnScaleGestureListener listener;
    private final Context context;
    private final Handler handler;
    private boolean scaleInProgress;
    private boolean twoFingerEnabled;
    private GestureDetector gestureDetector;
    private boolean doubleTapEnabled;
    /**
     * Span of the latest event; committedScaleFactor keeps the last span a move accepted, so it
     * lags when onScale returns false.
     */
    private float scaleFactor;
    private float committedScaleFactor;
    private float lastSpan;
    private float focusX;
    private float focusY;
    /**
     * Holds the ACTION_DOWN time; onScaleEnd with flag false receives this start time, while with
     * flag true it is first replaced by the elapsed milliseconds.
     */
    private long gestureStartTime = 0;
    // 0: not anchored, 1: anchored by double tap, 2: anchored by stylus button
    private int gestureState = 0;

    public ZoomScaleGestureDetector(Context context, OnScaleGestureListener listener, Handler eventHandler) {
        this.context = context;
        this.listener = listener;
        handler = eventHandler;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Double tap needs targetSdkVersion 19 or above, and stylus-button anchoring needs 23 or
        // above.
        if (targetSdkVersion > 18) {
            setDoubleTapEnabled(true);
        }
        if (targetSdkVersion > 22) {
            twoFingerEnabled = true;
        }
    }

    /**
     * get latest calculated value of scale.
     *
     * @return scale factor
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * latest committedScaleFactor.
     *
     * @return committed scale factor
     */
    public float getCommittedScaleFactor() {
        return committedScaleFactor;
    }

    /**
     * Respond to touch event.
     *
     * @param event event
     */
    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (doubleTapEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        // Stylus primary button is held; releasing it while anchored by it (state 2) counts like a
        // finger lift.
        boolean isMouseTwoFinger = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
        boolean mouseTwoFingerUp = gestureState == 2 && !isMouseTwoFinger;
        boolean touchUpOrCancel = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || mouseTwoFingerUp;
        if (action == MotionEvent.ACTION_DOWN) {
            gestureStartTime = SystemClock.elapsedRealtime();
            LogHelper.appendAndLog(new StringBuilder("twoFinger action down zoomMoveDurationTime:"),
                    gestureStartTime, TAG);
        }
        boolean handled = true;
        // A new down or any lift ends a running scale with flag false and clears the anchor; an
        // idle anchor is cleared only on lift, and a lift stops processing here.
        if (action == MotionEvent.ACTION_DOWN || touchUpOrCancel) {
            if (scaleInProgress) {
                listener.onScaleEnd(this, false, gestureStartTime);
                scaleInProgress = false;
                lastSpan = 0;
                gestureState = 0;
            } else if (gestureState != 0 && touchUpOrCancel) {
                lastSpan = 0;
                gestureState = 0;
            } else {
                Log.pass();
            }
            if (touchUpOrCancel) {
                return;
            }
        }
        // Pressing the stylus button with no scale or anchor active anchors the focus at the event
        // point.
        if (!scaleInProgress && twoFingerEnabled && gestureState == 0 && !touchUpOrCancel && isMouseTwoFinger) {
            focusX = event.getX();
            focusY = event.getY();
            gestureState = 2;
            lastSpan = 0;
        }
        boolean streamComplete = action == MotionEvent.ACTION_POINTER_UP;
        // On ACTION_POINTER_UP the lifting pointer is skipped and the divisor shrinks, so that
        // pointer no longer pulls the focus or span.
        int skipIndex = streamComplete ? event.getActionIndex() : -1;
        int count = event.getPointerCount();
        float sumX;
        float sumY;
        int div = streamComplete ? count - 1 : count;
        if (gestureState != 0) {
            sumX = focusX;
            sumY = focusY;
        } else {
            sumX = 0.0f;
            sumY = 0.0f;
            for (int i = 0; i < count; i++) {
                if (skipIndex != i) {
                    sumX += event.getX(i);
                    sumY += event.getY(i);
                }
            }
            sumX /= div;
            sumY /= div;
        }
        float devSumX = 0;
        float devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex != i) {
                float dx = Math.abs(event.getX(i) - sumX);
                devSumX += dx;
                float dy = Math.abs(event.getY(i) - sumY);
                devSumY += dy;
            }
        }
        // Doubled mean distance from the focus: fingers at x=100 and x=300 on one row give
        // centroid 200, devX=200/2*2=200, and span 200, the finger gap.
        float devX = devSumX / div * 2;
        float devY = devSumY / div * 2;
        // An anchored gesture uses vertical spread only: focusY=500 with one finger at y=600 gives
        // devY=100/1*2=200.
        float spanY = (gestureState != 0) ? devY : (float) Math.hypot(devX, devY);
        boolean initReference = action == MotionEvent.ACTION_DOWN || streamComplete
                || action == MotionEvent.ACTION_POINTER_DOWN || mouseTwoFingerUp;
        boolean wasInProgress = scaleInProgress;
        // A pointer count change ends an unanchored scale with flag true and the measured
        // duration, and the current span becomes the new reference.
        if (gestureState == 0 && wasInProgress && (spanY < 0 || initReference)) {
            gestureStartTime = SystemClock.elapsedRealtime() - gestureStartTime;
            LogHelper.appendAndLog(new StringBuilder("twoFinger action up zoomMoveDurationTime:"),
                    gestureStartTime, TAG);
            listener.onScaleEnd(this, true, gestureStartTime);
            scaleInProgress = false;
            lastSpan = spanY;
        }
        if (initReference) {
            committedScaleFactor = spanY;
            scaleFactor = spanY;
            lastSpan = spanY;
        }

        // A scale begins when the span moves off the reference, or right after a pointer change
        // ended one; onScaleBegin decides whether it is in progress.
        if (!scaleInProgress && spanY >= 0
                && (wasInProgress || Math.abs(spanY - lastSpan) > 0)) {
            committedScaleFactor = spanY;
            scaleFactor = spanY;
            scaleInProgress = listener.onScaleBegin(this);
        }

        if (action == MotionEvent.ACTION_MOVE) {
            scaleFactor = spanY;
            // With no scale in progress, a move counts as handled and still commits the span.
            handled = !scaleInProgress || listener.onScale(this);
            if (handled) {
                committedScaleFactor = scaleFactor;
            }
        }
    }

    /**
     * Set double-tap enabled.
     *
     * @param enabled double tap enabled
     */
    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
        // The GestureDetector is built once and kept when disabled, so re-enabling reuses it; it
        // runs on the given handler.
        if (enabled && gestureDetector == null) {
            GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    focusX = event.getX();
                    focusY = event.getY();
                    // Anchors the focus at the tap point; the following spread is measured
                    // vertically from there until a lift.
                    gestureState = 1;
                    return true;
                }
            };
            gestureDetector = new GestureDetector(context, gestureListener, handler);
        }
    }

    /**
     * Disable two finger zoom.
     */
    public void disableTwoFingerZoom() {
        // Stops new stylus anchors only; an anchor already set stays until the button is released.
        twoFingerEnabled = false;
    }

    /**
     * Listener for call back.
     */
    public interface OnScaleGestureListener {
        /**
         * on scale begin
         *
         * @param detector detector
         * @return true for scale begin
         */
        boolean onScaleBegin(ZoomScaleGestureDetector detector);

        /**
         * This is called while the scale gesture moves.
         *
         */
        boolean onScale(ZoomScaleGestureDetector detector);

        /**
         * This is called when the scale gesture ends.
         *
         */
        void onScaleEnd(ZoomScaleGestureDetector detector, boolean flag, long duration);
    }
}
