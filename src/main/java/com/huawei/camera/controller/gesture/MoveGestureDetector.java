package com.huawei.camera.controller.gesture;

import android.view.MotionEvent;

/**
 * Detects single move gesture
 */
public class MoveGestureDetector {
    private final OnMoveGestureListener mOnMoveGestureListener;
    private boolean mIsNeedHandleMove;
    private int mLastFocusX;
    private int mLastFocusY;

    /**
     * Constructor
     *
     * @param listener The callbacks will be executed
     */
    public MoveGestureDetector(OnMoveGestureListener listener) {
        mOnMoveGestureListener = listener;
    }

    /**
     * Tracks only the primary pointer; extra pointers going down or up do not end the move. Always
     * returns true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        final int action = event.getActionMasked();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The listener's answer on down decides whether later moves and the end are reported
            // for this touch.
            mIsNeedHandleMove = mOnMoveGestureListener.onMoveBegin(x, y);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mIsNeedHandleMove) {
                mIsNeedHandleMove = false;
                // The flag is cleared first, so a second up or cancel reports no second end.
                mOnMoveGestureListener.onMoveEnd(x, y);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIsNeedHandleMove && isMoveEnough(x, y)) {
                // A false result stops further move reports until the next down; onMoveEnd still
                // fires on up.
                mIsNeedHandleMove = mOnMoveGestureListener.onMove(x, y);
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
        default:
            break;
        }

        // Updated on every event, so the distance check compares consecutive events and not the
        // start point.
        mLastFocusX = x;
        mLastFocusY = y;
        return true;
    }

    private boolean isMoveEnough(int x, int y) {
        // Squared distance of at least 2 means a step of at least 2 px on one axis, or 1 px on
        // both; a 1 px step on one axis (squared 1) is ignored.
        return (mLastFocusX - x) * (mLastFocusX - x)
                + (mLastFocusY - y) * (mLastFocusY - y) >= 2;
    }

    /**
     * Interface definition for a callback to be invoked when a move gesture
     * have started, in progress, or ended
     */
    public interface OnMoveGestureListener {
        /**
         * Called when a move gesture have started
         *
         * @param x position indicate where the event happens
         * @param y position indicate where the event happens
         * @return True if handle the event, false otherwise
         */
        public boolean onMoveBegin(int x, int y);

        /**
         * Called when a move gesture in progress
         *
         * @param x position indicate where the event happens
         * @param y position indicate where the event happens
         * @return True if handle the event, false otherwise
         */
        public boolean onMove(int x, int y);

        /**
         * Called when a move gesture ended
         *
         * @param x position indicate where the event happens
         * @param y position indicate where the event happens
         */
        public void onMoveEnd(int x, int y);
    }
}
