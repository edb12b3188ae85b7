/*
 * Sends touch events to as many as four detectors (tap/long-press/fling, scale, move, slide),
 * splitting them by pointer count, and passes the recognised gestures on to the listeners that
 * were registered. Each detector exists only after its listener setter has been called. Events
 * that arrive before then are dropped for that gesture. A shared NORMAL/SCALING/MOVING state lets
 * taps, long presses, flings and slides fire only in NORMAL, and blocks moves while scaling. The
 * time a scale ends is recorded, and any fling or slide within 100 ms of it is ignored.
 */
package com.huawei.camera2.ui.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.huawei.camera2.utils.Log;

/**
 * GestureRecognizer{@link GestureRecognizer}.
 */
public class GestureRecognizer
        implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener,
        MoveGestureDetector.OnMoveGestureListener,
        SlideGestureDetector.OnSlideGestureListener {
    /**
     * Minimum gap in milliseconds between the end of a scale and an accepted fling or slide.
     */
    private static final int SCALE_FLING_INTERVAL_THRESHOLD = 100;
    private static final String TAG = "OSGI_NCAM_" + GestureRecognizer.class.getSimpleName();
    private Context mContext;
    private GestureState mGestureState;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private MoveGestureDetector mMoveGestureDetector;
    private SlideGestureDetector mSlideGestureDetector;
    /**
     * Uptime of the last onScaleEnd. It starts at 0, so before any scale the gap is the whole
     * uptime.
     */
    private long mLastScaleTime = 0;

    private OnSingleTapUpListener mOnSingleTapUpListener;
    private OnLongPressListener mOnLongPressListener;
    private OnFlingListener mOnFlingListener;
    private OnScaleListener mOnScaleListener;
    private OnMoveListener mOnMoveListener;
    private OnSlideListener mOnSlideListener;
    private static final int POINT_NUMS = 2;

    /**
     * NORMAL allows taps, long presses, flings and slides. SCALING blocks moves. MOVING and
     * SCALING both block taps, long presses, flings and slides.
     */
    private enum GestureState {
        NORMAL, SCALING, MOVING
    }

    /**
     * GestureRecognizer constructed with the baseContext activity.
     * 
     * @param context the context.
     */
    public GestureRecognizer(Context context) {
        mContext = context;
        mGestureState = GestureState.NORMAL;
    }

    /**
     * Called when a motionEvent occurs.
     * 
     * @param motionEvent The motion event.
     */
    public void onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Log.e(TAG, "MotionEvent is null");
            return;
        }
        // if two fingers touch the screen, it won't handle mGestureDetector.
        if (null != mGestureDetector && motionEvent.getPointerCount() < POINT_NUMS) {
            mGestureDetector.onTouchEvent(motionEvent);
        }
        // if only one finger touch the screen, it won't handle mScaleGestureDetector.
        if (null != mScaleGestureDetector && motionEvent.getPointerCount() >= POINT_NUMS) {
            mScaleGestureDetector.onTouchEvent(motionEvent);
        }
        // The move detector gets every event whatever the pointer count, and it reads the
        // coordinates of the first pointer.
        if (null != mMoveGestureDetector) {
            mMoveGestureDetector.onTouchEvent(motionEvent);
        }
        if (null != mSlideGestureDetector) {
            // if two fingers touch the screen, it won't handle mSlideGestureDetector.
            if (motionEvent.getPointerCount() < POINT_NUMS) {
                mSlideGestureDetector.onTouchEvent(motionEvent);
            } else {
                // Once a second finger is down, the slide detector gets a copy of the event turned
                // into ACTION_CANCEL, which ends any slide in progress. The copy is recycled and
                // the original event is left unchanged.
                MotionEvent motionCancelEvent = MotionEvent.obtain(motionEvent);
                motionCancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                mSlideGestureDetector.onTouchEvent(motionCancelEvent);
                motionCancelEvent.recycle();
            }
        }
    }

    /**
     * Sets the OnSlideListener.
     * 
     * @param listener {@link OnSlideListener#onSlide}
     */
    public void setOnSlideListener(OnSlideListener listener) {
        // The detector is created only once. Later calls just replace the listener.
        if (mSlideGestureDetector == null) {
            // 初始化手势识别器
            mSlideGestureDetector = new SlideGestureDetector(mContext, this);
        }
        mOnSlideListener = listener;
    }

    /**
     * Sets the OnSingleTapUpListener.
     *
     * @param listener {@link OnSingleTapUpListener#onSingleTapUp}
     */
    public void setOnSingleTapUpListener(OnSingleTapUpListener listener) {
        if (mGestureDetector == null) {
            // 初始化手势识别器
            mGestureDetector = new GestureDetector(mContext == null ? null : mContext.getApplicationContext(), this);
        }
        mOnSingleTapUpListener = listener;
    }

    /**
     * Sets the OnLongPressListener.
     *
     * @param listener {@link OnLongPressListener#onLongPress}
     */
    public void setOnLongPressListener(OnLongPressListener listener) {
        if (mGestureDetector == null) {
            // 初始化手势识别器
            mGestureDetector = new GestureDetector(mContext == null ? null : mContext.getApplicationContext(), this);
        }
        mOnLongPressListener = listener;
    }

    /**
     * Sets the OnFlingListener.
     *
     * @param listener {@link OnFlingListener#onFling}
     */
    public void setOnFlingListener(OnFlingListener listener) {
        if (mGestureDetector == null) {
            // 初始化手势识别器
            mGestureDetector = new GestureDetector(mContext == null ? null : mContext.getApplicationContext(), this);
        }
        mOnFlingListener = listener;
    }

    /**
     * Sets the OnScaleListener.
     *
     * @param listener {@link OnScaleListener#onScale}
     */
    public void setOnScaleListener(OnScaleListener listener) {
        Log.d(TAG, "GestureRecognizer setOnScaleListener in");
        // 初始化缩放手势识别器
        mScaleGestureDetector = new ScaleGestureDetector(mContext, this);
        mOnScaleListener = listener;
    }

    /**
     * Sets the OnMoveListener.
     *
     * @param listener {@link OnMoveListener#onMove}
     */
    public void setOnMoveListener(OnMoveListener listener) {
        // 初始化移动手势识别器
        mMoveGestureDetector = new MoveGestureDetector(this);
        mOnMoveListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Coordinates are truncated to int. A tap during a scale or a move is not reported.
        if (mOnSingleTapUpListener != null && mGestureState == GestureState.NORMAL) {
            Log.d(TAG, "onSingleTapUp");
            return mOnSingleTapUpListener.onSingleTapUp((int) e.getX(), (int) e.getY());
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mOnLongPressListener != null && mGestureState == GestureState.NORMAL) {
            Log.d(TAG, "onLongPress");
            // When the listener accepts the long press, a copy of the event sent as ACTION_DOWN
            // makes the move detector call onMoveBegin at the press point. This lets a drag
            // continue without lifting the finger.
            if (mOnLongPressListener.onLongPress((int) e.getX(), (int) e.getY()) && mMoveGestureDetector != null) {
                MotionEvent newEvent = MotionEvent.obtain(e);
                newEvent.setAction(MotionEvent.ACTION_DOWN);
                mMoveGestureDetector.onTouchEvent(newEvent);
                newEvent.recycle();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // prevent fling gesture be detected right after scale gesture
        boolean isIntervalBigEnough =
                SystemClock.uptimeMillis() - mLastScaleTime >= SCALE_FLING_INTERVAL_THRESHOLD ? true : false;
        if (mOnFlingListener != null && mGestureState == GestureState.NORMAL && isIntervalBigEnough) {
            Log.d(TAG, "onFling");
            return mOnFlingListener.onFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        Log.d(TAG, "GestureRecognizer onScale in mOnScaleListener=" + mOnScaleListener);
        if (mOnScaleListener == null) {
            return false;
        }
        Log.d(TAG, "onScale");
        boolean result = mOnScaleListener.onScale(scaleGestureDetector);
        // The state follows the listener's answer, so a false return drops back to NORMAL even in
        // the middle of a pinch.
        mGestureState = result ? GestureState.SCALING : GestureState.NORMAL;
        return result;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        Log.d(TAG, "GestureRecognizer onScaleBegin in mOnScaleListener=" + mOnScaleListener);
        if (mOnScaleListener == null) {
            return false;
        }
        Log.d(TAG, "onScaleBegin");
        boolean result = mOnScaleListener.onScaleBegin(scaleGestureDetector);
        mGestureState = result ? GestureState.SCALING : GestureState.NORMAL;
        return result;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        Log.d(TAG, "GestureRecognizer onScaleEnd in mOnScaleListener=" + mOnScaleListener);
        if (mOnScaleListener != null) {
            Log.d(TAG, "onScaleEnd");
            mOnScaleListener.onScaleEnd(scaleGestureDetector);
            mGestureState = GestureState.NORMAL;
            // This timestamp is the one that onFling and onSlide compare against.
            mLastScaleTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean onMoveBegin(int x, int y) {
        // A begin that is refused while scaling returns false. The move detector then ignores the
        // moves that follow until the next ACTION_DOWN.
        if (mOnMoveListener != null && mGestureState != GestureState.SCALING) {
            Log.d(TAG, "onMoveBegin");
            boolean irResult = mOnMoveListener.onMoveBegin(x, y);
            if (irResult) {
                mGestureState = GestureState.MOVING;
            } else {
                mGestureState = GestureState.NORMAL;
            }
            return irResult;
        }
        return false;
    }

    @Override
    public boolean onMove(int x, int y) {
        if (mOnMoveListener != null && mGestureState != GestureState.SCALING) {
            // A false result makes the move detector stop handling the gesture and skip onMoveEnd
            // on release, so the state is reset to NORMAL here instead.
            boolean irResult = mOnMoveListener.onMove(x, y);
            if (irResult) {
                mGestureState = GestureState.MOVING;
            } else {
                mGestureState = GestureState.NORMAL;
            }
            return irResult;
        }
        return false;
    }

    @Override
    public void onMoveEnd(int x, int y) {
        // The move end is not gated on the state and always returns it to NORMAL.
        if (mOnMoveListener != null) {
            Log.d(TAG, "onMoveEnd");
            mOnMoveListener.onMoveEnd(x, y);
            mGestureState = GestureState.NORMAL;
        }
    }

    @Override
    public boolean onSlide(float speedX, float speedY) {
        // prevent slide gesture be detected right after scale gesture
        boolean isIntervalBigEnough =
                SystemClock.uptimeMillis() - mLastScaleTime >= SCALE_FLING_INTERVAL_THRESHOLD ? true : false;
        if (mOnSlideListener != null && mGestureState == GestureState.NORMAL && isIntervalBigEnough) {
            Log.d(TAG, "onSlide");
            return mOnSlideListener.onSlide(speedX, speedY);
        }
        return false;
    }
}
