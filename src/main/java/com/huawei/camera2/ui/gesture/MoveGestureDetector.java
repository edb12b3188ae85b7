package com.huawei.camera2.ui.gesture;

import android.view.MotionEvent;

/**
 * Detects move gestures to handle moving move. It's similar to ScaleGestureDetector.
 */
public class MoveGestureDetector {
    /**
     * Position of the previous event, used to measure how far the pointer moved.
     */
    private int mLastFocusX;
    private int mLastFocusY;

    private final OnMoveGestureListener mOnMoveGestureListener;

    /**
     * The listener for receiving notifications when move gestures occur. If
     * a non-null reference is given to {@link #MoveGestureDetector(OnMoveGestureListener)} gesture events
     * will be delivered to the listener. onMoveBegin will be called when a move starts, returns
     * true to continue handling the current move gesture. Otherwise false should be returned.
     * If it returns true, onMove will be called repeatedly until the gesture ends,
     * followed by a call to onMoveEnd.
     */
    public interface OnMoveGestureListener {
        boolean onMoveBegin(int x, int y);

        boolean onMove(int x, int y);

        void onMoveEnd(int x, int y);
    }

    /**
     * Squared distance threshold: a move of at least 2 px² (for example 1 px in both x and y)
     * counts as movement.
     */
    private static final int IS_MOVE_ENOUGH = 2;
    private boolean mIsNeedHandleMove;

    /**
     * Construct.
     * @param listener The listener for receiving notifications when move gestures occur.
     */
    public MoveGestureDetector(OnMoveGestureListener listener) {
        mOnMoveGestureListener = listener;
    }

    /**
     * This method is used to handle touch event.
     * @param motionEvent Motion event.
     * @return True to handle successfully.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only the primary pointer's coordinates are used, whatever the pointer count.
        int pX = (int) motionEvent.getX();
        int pY = (int) motionEvent.getY();

        final int action = motionEvent.getActionMasked();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The listener's answer on DOWN decides whether later MOVE and UP events are
                // reported.
                mIsNeedHandleMove = mOnMoveGestureListener.onMoveBegin(pX, pY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsNeedHandleMove && isMoveEnough(pX, pY)) {
                    // A false return from onMove stops further moves, and then onMoveEnd is not
                    // sent on UP.
                    mIsNeedHandleMove = mOnMoveGestureListener.onMove(pX, pY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onMoveEnd is sent only for a gesture still being handled, and the flag is
                // cleared first so it fires once.
                if (mIsNeedHandleMove) {
                    mIsNeedHandleMove = false;
                    mOnMoveGestureListener.onMoveEnd(pX, pY);
                }
                break;
            default:
                break;
        }
        // Remember the move center/focus for the next event.
        mLastFocusX = pX;
        mLastFocusY = pY;
        return true;
    }

    private boolean isMoveEnough(int pX, int pY) {
        final int interval = (mLastFocusX - pX) * (mLastFocusX - pX) + (mLastFocusY - pY) * (mLastFocusY - pY);
        return interval >= IS_MOVE_ENOUGH;
    }
}
