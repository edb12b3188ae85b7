/*
 * Sends each touch event to up to four detectors: the platform's GestureDetector and
 * ScaleGestureDetector, plus MoveGestureDetector and SlideGestureDetector. Each detector is
 * created only when its listener is set, and this class receives all their callbacks itself. A
 * shared GestureState decides which callbacks reach the registered listeners. Scaling blocks taps,
 * long presses, flings, slides and moves, while moving blocks taps, long presses, flings and
 * slides. A long press that the listener accepts also starts a move at the same point.
 */
package com.huawei.camera.controller.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.huawei.camera.ui.indicator.AutoFocusIndicator;
import com.huawei.camera.ui.indicator.WideApertureAutoFocusIndicator;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class GestureRecognizer implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, MoveGestureDetector.OnMoveGestureListener,
        SlideGestureDetector.OnSlideGestureListener {
    private static final String TAG = "CAMERA3_" + GestureRecognizer.class.getSimpleName();
    /**
     * Passed to every detector this class creates. When a slide listener is set it must be a
     * CameraActivity, because SlideGestureDetector casts it to one to dispatch cancel events.
     */
    private Context mContext;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private MoveGestureDetector mMoveGestureDetector;
    private SlideGestureDetector mSlideGestureDetector;
    /**
     * Stays NORMAL until a scale or move callback reports the gesture as handled; the end
     * callbacks set it back to NORMAL.
     */
    private GestureState mGestureState;
    /**
     * Uptime in ms of the last onScaleEnd that reached a listener. It starts at 0, so before any
     * scale the 100 ms gap checked in onFling and onSlide is already met.
     */
    private long mLastScaleTime;

    private OnSingleTapUpListener mOnSingleTapUpListener;
    private OnLongPressListener mOnLongPressListener;
    private OnFlingListener mOnFlingListener;
    private OnScaleListener mOnScaleListener;
    private OnMoveListener mOnMoveListener;
    private OnSlideListener mOnSlideListener;

    private static enum GestureState {
        NORMAL, SCALING, MOVING
    }

    /**
     * Constructor
     *
     * @param context The application's context
     */
    public GestureRecognizer(Context context) {
        mContext = context;
        mGestureState = GestureState.NORMAL;
    }

    /**
     * Pass the event to the related gesture detector for handle
     *
     * @param event MotionEvent contains the event data
     */
    public void onTouchEvent(MotionEvent event) {
        if (event == null) {
            Log.e(TAG, "MotionEvent is null");
            return;
        }

        // Every non-null detector sees the same event, in this order. A detector stays null until
        // its listener setter runs, so gestures without a listener are not detected.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        if (mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        // A cancel event is kept from the move detector when the move listener is an
        // AutoFocusIndicator or WideApertureAutoFocusIndicator and Util.isMotionEventEquals
        // matches the event to that indicator's getIgnoreCancelMotionEvent(). That cancel then
        // produces no onMoveEnd; every other event, other cancels included, passes through.
        if (mMoveGestureDetector != null
                && !(event.getAction() == MotionEvent.ACTION_CANCEL
                && ((mOnMoveListener instanceof AutoFocusIndicator
                && Util.isMotionEventEquals(event,
                        ((AutoFocusIndicator)mOnMoveListener).getIgnoreCancelMotionEvent()))
                || (mOnMoveListener instanceof WideApertureAutoFocusIndicator
                && Util.isMotionEventEquals(event,
                        ((WideApertureAutoFocusIndicator)mOnMoveListener)
                        .getIgnoreCancelMotionEvent()))))) {
            mMoveGestureDetector.onTouchEvent(event);
        }
        if (mSlideGestureDetector != null) {
            mSlideGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Add slide listener notification
     *
     * @param slideListener The slide listener
     */
    public void setOnSlideListener(OnSlideListener slideListener) {
        if (mSlideGestureDetector == null) {
            mSlideGestureDetector = new SlideGestureDetector(mContext, this);
        }
        mOnSlideListener = slideListener;
    }

    /**
     * Add single tap up listener notification
     *
     * @param singleTapUpListener The single tap up listener
     */
    public void setOnSingleTapUpListener(OnSingleTapUpListener singleTapUpListener) {
        // Tap, long-press and fling listeners share one GestureDetector, built by whichever of
        // these setters runs first; later setters only swap their listener.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, this);
        }
        mOnSingleTapUpListener = singleTapUpListener;
    }

    /**
     * Add long press listener notification
     *
     * @param longListener The long press listener
     */
    public void setOnLongPressListener(OnLongPressListener longListener) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, this);
        }
        mOnLongPressListener = longListener;
    }

    /**
     * Add fling listener notification
     *
     * @param flingListener The fling listener
     */
    public void setOnFlingListener(OnFlingListener flingListener) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, this);
        }
        mOnFlingListener = flingListener;
    }

    /**
     * Add scale listener notification
     *
     * @param scaleListener The scale listener
     */
    public void setOnScaleListener(OnScaleListener scaleListener) {
        Log.d(TAG, "GestureRecognizer setOnScaleListener in");
        // Each call builds a new detector, so any scale still in progress on the old one is
        // dropped.
        mScaleGestureDetector = new ScaleGestureDetector(mContext, this);
        mOnScaleListener = scaleListener;
    }

    /**
     * Add move listener notification
     *
     * @param moveListener The move listener
     */
    public void setOnMoveListener(OnMoveListener moveListener) {
        // Each call replaces the move detector, so a move begun on the old one never reports its
        // end.
        mMoveGestureDetector = new MoveGestureDetector(this);
        mOnMoveListener = moveListener;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap is passed on only in NORMAL state, with coordinates truncated to ints (e.g. 120.8
        // becomes 120).
        if (mOnSingleTapUpListener != null && mGestureState == GestureState.NORMAL) {
            Log.d(TAG, "onSingleTapUp");
            return mOnSingleTapUpListener.onSingleTapUp((int) event.getX(),
                    (int) event.getY());
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (mOnLongPressListener != null && mGestureState == GestureState.NORMAL) {
            Log.d(TAG, "onLongPress");
            // If the listener takes the long press, a copy of the event relabelled ACTION_DOWN
            // goes to the move detector. That detector then calls onMoveBegin here at the press
            // point, so a drag can follow without lifting the finger. The copy came from obtain()
            // and is recycled afterwards.
            if (mOnLongPressListener.onLongPress((int) event.getX(), (int) event.getY())
                    && mMoveGestureDetector != null) {
                MotionEvent moveEvent = MotionEvent.obtain(event);
                moveEvent.setAction(MotionEvent.ACTION_DOWN);
                mMoveGestureDetector.onTouchEvent(moveEvent);
                moveEvent.recycle();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent eventMore, float distanceX,
            float distanceY) {
        // The event arguments are passed through unchanged. The fling needs NORMAL state and at
        // least 100 ms since the last scale end; for example, a pinch that ends at uptime 5000
        // blocks flings until 5100.
        if (mOnFlingListener != null && mGestureState == GestureState.NORMAL
                && SystemClock.uptimeMillis() - mLastScaleTime >= 100) {
            Log.d(TAG, "onFling");
            return mOnFlingListener.onFling(event, eventMore, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d(TAG, "GestureRecognizer onScale in mOnScaleListener="+mOnScaleListener);
        if (mOnScaleListener != null) {
            Log.d(TAG, "onScale");
            boolean bRet = mOnScaleListener.onScale(detector);
            // The listener's answer sets the state on every scale step, so returning false in the
            // middle of a pinch drops back to NORMAL.
            mGestureState = bRet ? GestureState.SCALING : GestureState.NORMAL;
            return bRet;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d(TAG, "GestureRecognizer onScaleBegin in mOnScaleListener=" + mOnScaleListener);
        if (mOnScaleListener != null) {
            Log.d(TAG, "onScaleBegin");
            boolean bRet = mOnScaleListener.onScaleBegin(detector);
            mGestureState = bRet ? GestureState.SCALING : GestureState.NORMAL;
            return bRet;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.d(TAG, "GestureRecognizer onScaleEnd in mOnScaleListener=" + mOnScaleListener);
        if (mOnScaleListener != null) {
            Log.d(TAG, "onScaleEnd");
            mOnScaleListener.onScaleEnd(detector);
            mGestureState = GestureState.NORMAL;
            mLastScaleTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean onMoveBegin(int x, int y) {
        // Moves are refused only while SCALING. A refused begin returns false, so
        // MoveGestureDetector ignores the rest of that touch until the next down.
        if (mOnMoveListener != null && mGestureState != GestureState.SCALING) {
            Log.d(TAG, "onMoveBegin");
            boolean bRet = mOnMoveListener.onMoveBegin(x, y);
            mGestureState = bRet ? GestureState.MOVING : GestureState.NORMAL;
            return bRet;
        }
        return false;
    }

    @Override
    public boolean onMove(int x, int y) {
        if (mOnMoveListener != null && mGestureState != GestureState.SCALING) {
            Log.d(TAG, "onMove");
            // A false result stops move tracking in MoveGestureDetector with no later onMoveEnd,
            // so the state is reset here instead.
            boolean bRet = mOnMoveListener.onMove(x, y);
            mGestureState = bRet ? GestureState.MOVING : GestureState.NORMAL;
            return bRet;
        }
        return false;
    }

    @Override
    public void onMoveEnd(int x, int y) {
        // There is no state check here, so a move ending during a scale also resets SCALING to
        // NORMAL.
        if (mOnMoveListener != null) {
            Log.d(TAG, "onMoveEnd");
            mOnMoveListener.onMoveEnd(x, y);
            mGestureState = GestureState.NORMAL;
        }
    }

    @Override
    public boolean onSlide(float velocityX, float velocityY) {
        // The same NORMAL and 100 ms conditions as onFling apply. A true result makes
        // SlideGestureDetector dispatch a cancel event.
        if (mOnSlideListener != null && mGestureState == GestureState.NORMAL
                && SystemClock.uptimeMillis() - mLastScaleTime >= 100) {
            Log.d(TAG, "onSlide");
            return mOnSlideListener.onSlide(velocityX, velocityY);
        }
        return false;
    }
}
