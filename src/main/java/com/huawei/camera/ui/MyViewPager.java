/*
 * A ViewPager that can be frozen and that reports a tap as a cancel. When setCanHandleTouch(false)
 * is in force, dispatchTouchEvent drops every event and scrollTo ignores every request, so the
 * page cannot move. When enabled, each event goes to ViewPager first. If ViewPager consumed it and
 * a listener is set, ACTION_DOWN records where the tap started, a move beyond the paging touch
 * slop or any other action clears the pending tap, and an ACTION_UP with the tap still pending
 * calls onCanceled.
 */
package com.huawei.camera.ui;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huawei.camera.util.Log;

/**
 * ViewPager that can ignore touches and reports taps as cancel.
 *
 */
public class MyViewPager extends ViewPager {
    /** Cancel Listener. */
    public interface OnCancelListener {
        void onCanceled();
    }

    private static final String TAG = "CAMERA3_" + MyViewPager.class.getSimpleName();
    /**
     * Position of the ACTION_DOWN that started the current tap.
     */
    private float mDownX, mDownY;
    /**
     * Pending tap: set on ACTION_DOWN and cleared by a long move, any other action, or a touch
     * arriving while disabled.
     */
    private boolean isDown;
    private OnCancelListener mOnCancelListener;
    private int mTouchSlop;
    private boolean mCanHandleTouch = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration viewConfiguration = ViewConfiguration
                .get(getContext());
        // Density-scaled paging slop, the distance a finger may move before a tap stops counting
        // as one.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
    }

    public void setCanHandleTouch(boolean enable) {
        mCanHandleTouch = enable;
        Log.d(TAG, "setCanHandleTouch: " + enable);
    }
    
    /**
     * Override scrollTo
     *
     * @param {int} x
     * @param {int} y
     * @return {void}
     */
    @Override
    public void scrollTo(int x, int y) {
        // While disabled, every scroll request is dropped, including ViewPager's own page
        // settling.
        if (mCanHandleTouch) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Process touch event.
     *
     * @param {MotionEvent} ev
     * @return {boolean}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (!mCanHandleTouch) {
            Log.d(TAG, "MyViewPager: do not handle Touch");
            // Clearing the pending tap means an ACTION_UP after touch is enabled again cannot fire
            // onCanceled for a touch that began while disabled.
            isDown = false;
        } else {
            // An exception from ViewPager's dispatch is logged and not rethrown; ret stays false,
            // so this event takes no part in tap tracking.
            try {
                ret = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                Log.e(TAG, "MyViewPager: dispatchTouchEvent error");
            }
            // Tap tracking only looks at events ViewPager consumed.
            if (mOnCancelListener != null && ret) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDown = true;
                        mDownX = ev.getX();
                        mDownY = ev.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDown) {
                            Log.d(TAG, "MyViewPager: onCanceled");
                            mOnCancelListener.onCanceled();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Straight-line distance from the down point: a down at (100,100) and a
                        // move to (106,108) give 10, which ends the tap if the slop is below 10.
                        if (Math.sqrt((ev.getX() - mDownX) * (ev.getX() - mDownX) +
                                (ev.getY() - mDownY) * (ev.getY() - mDownY)) > mTouchSlop) {
                            isDown = false;
                        }
                        break;
                    default:
                        isDown = false;
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * Set On Cancel Listener.
     *
     * @param {OnCancelListener} l
     * @return {void}
     */
    public void setOnCancelListener(OnCancelListener l) {
        this.mOnCancelListener = l;
    }
}
