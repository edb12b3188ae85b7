/*
 * Recognizes a fast horizontal swipe by keeping a copy of the down event and a VelocityTracker for
 * the current touch. On each move it checks whether the finger has travelled more than 100 px in x
 * within 500 ms of the down. When it has, the listener receives the velocities. If the listener
 * returns true, a cancel event is dispatched through the context, which must be a CameraActivity.
 */
package com.huawei.camera.controller.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.huawei.camera.controller.CameraActivity;

public class SlideGestureDetector {
    /**
     * Non-null only between a down and the next up or cancel; the move branch relies on this to
     * know that mCurrentDownEvent is set.
     */
    private VelocityTracker vTracker = null;
    private MotionEvent mCurrentDownEvent;
    private final OnSlideGestureListener mOnSlideGestureListener;
    private Context mContext;

    public SlideGestureDetector(Context context, OnSlideGestureListener listener) {
        mContext = context;
        mOnSlideGestureListener = listener;
    }

    /**
     * Listener which must be implemented which is used by SlideGestureDetector
     * to perform callbacks to any implementing class.
     */
    public interface OnSlideGestureListener {
        boolean onSlide(float velocityX, float velocityY);
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A copy is kept because the passed event may be reused by the platform after
                // dispatch; the previous copy is recycled first.
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(event);
                if (vTracker == null) {
                    vTracker = VelocityTracker.obtain();
                } else {
                    vTracker.clear();
                }
                vTracker.addMovement(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Once the tracker is released, later moves in this touch do nothing until the
                // next down.
                if (vTracker != null) {
                    vTracker.recycle();
                    vTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (vTracker != null) {
                    vTracker.addMovement(event);
                    // This is checked on every move, so onSlide can fire several times in one
                    // touch. For example, moves at 110 px after 200 ms and 150 px after 300 ms
                    // both call it. Vertical travel is not checked.
                    if (Math.abs(event.getX() - mCurrentDownEvent.getX()) > 100
                            && (event.getEventTime() - mCurrentDownEvent.getEventTime() < 500)) {
                        // Units of 1000 ms give velocities in pixels per second.
                        vTracker.computeCurrentVelocity(1000);
                        boolean needRedirectEvent = mOnSlideGestureListener.onSlide(vTracker.getXVelocity(),
                                vTracker.getYVelocity());
                        if (needRedirectEvent) {
                            // Dispatch a cancel event to the activity to end the current touch sequence
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            ((CameraActivity) mContext).dispatchTouchEvent(cancel);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
