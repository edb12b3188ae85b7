/*
 * Turns raw touch events into the coordinate-based callbacks of Listener. onTouchEvent() feeds
 * each event to both a GestureDetector and a ScaleGestureDetector, and this object is the callback
 * target of both. It forwards down, scroll, fling, long press, single tap up and the scale
 * callbacks, and it adds an onUp call itself on ACTION_UP. The double-tap callbacks answer false
 * and are not forwarded, so Listener.onDoubleTap is never called from here. Return values reach
 * only the detectors, because onTouchEvent discards their results.
 */
package com.huawei.camera.ui.element;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.huawei.camera.util.Log;

/**
 * To recognize gestures.
 */
@TargetApi(8)
public class GestureRecognizer implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    /**
     * The interface for touch event.
     */
    public interface Listener {
        boolean onDown(float x, float y);

        boolean onDoubleTap(float x, float y);

        boolean onScroll(float dx, float dy, float totalX, float totalY);

        boolean onFling(Direction direction, MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY);

        boolean onSingleTapUp(float x, float y);

        boolean onUp(float x, float y);

        boolean onLongPressed(float x, float y);

        boolean onScale(android.view.ScaleGestureDetector detector);

        boolean onScaleBegin(android.view.ScaleGestureDetector detector);

        void onScaleEnd(android.view.ScaleGestureDetector detector);
    }

    private static final String TAG = GestureRecognizer.class.getSimpleName();
    private Listener mListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Constructor.
     *
     * @param context the activity
     * @param listener the listener
     */
    public GestureRecognizer(Context context, Listener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, this);
        // Registering as the double-tap listener makes the detector report double taps. Those are
        // answered with false here.
        mGestureDetector.setOnDoubleTapListener(this);

        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Transfer the touch event.
     *
     * @param ev the event
     */
    public void onTouchEvent(MotionEvent ev) {
        if (null != mGestureDetector) {
            mGestureDetector.onTouchEvent(ev);
        }
        if (null != mScaleGestureDetector) {
            mScaleGestureDetector.onTouchEvent(ev);
        }

        // getAction() is compared unmasked. Pointer-up events carry index bits and fall to
        // default, so onUp fires only for the final ACTION_UP of a gesture.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    Log.d(TAG, "onUp");
                    mListener.onUp(ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onScale(android.view.ScaleGestureDetector detector) {
        return (mListener == null) ? false : mListener.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
        return (mListener == null) ? false : mListener.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(android.view.ScaleGestureDetector detector) {
        if (mListener != null) {
            mListener.onScaleEnd(detector);
        }
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        boolean ret = false;
        if (mListener != null) {
            Log.d(TAG, "onDown");
            // Only the down position is passed on, not the event itself.
            ret = mListener.onDown(ev.getX(), ev.getY());
        }
        return ret;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Direction direction;
        // The fling direction follows the faster axis, and ties go to the horizontal. For example,
        // velocityX -800 and velocityY 300 give LEFT, and (0, 0) also gives LEFT.
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            if (velocityX > 0) {
                direction = Direction.RIGHT;
            } else {
                direction = Direction.LEFT;
            }
        } else {
            if (velocityY > 0) {
                direction = Direction.DOWN;
            } else {
                direction = Direction.UP;
            }
        }
        Log.d(TAG, "Fling direction = " + direction);

        return (mListener != null) ? mListener.onFling(direction, e1, e2, velocityX,
                velocityY) : false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        if (mListener != null) {
            mListener.onLongPressed(ev.getX(), ev.getY());
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // The Listener's first two arguments get e2's current position. The last two get the
        // detector's distance since the previous onScroll (old minus new), not a total from the
        // gesture start.
        return (mListener != null) ? mListener.onScroll(e2.getX(), e2.getY(),
                distanceX, distanceY) : false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return (mListener != null) ? mListener.onSingleTapUp(ev.getX(), ev.getY()) : false;
    }
}
