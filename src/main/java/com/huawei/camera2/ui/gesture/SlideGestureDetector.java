/*
 * Recognizes a quick one-finger slide and reports its velocity to a listener. onTouchEvent keeps a
 * copy of the down event and a VelocityTracker from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
 * Each move is passed to processMoveEvent, which asks isBreakingThreshold whether distance, time
 * and direction qualify. When the listener reports the slide as handled, a cancel is dispatched
 * through the CameraActivity so other touch handling stops for that gesture. The direction field,
 * fixed at construction, selects the horizontal axis, the vertical axis or either.
 */
package com.huawei.camera2.ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.shortcut.ViewAnimUtil;

import app.mode2.ModeEnvironment;

public class SlideGestureDetector {
    public static final int ONLY_HORIZONTAL = 0;
    public static final int ONLY_PORTRAIT = 1;
    public static final int HORIZONTAL_AND_PORTRAIT = 2;
    /**
     * Minimum travel in pixels, converted from the configured slide distance in dp; both axes are
     * compared against it.
     */
    private static final int SLIDE_THRESHOLD = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getSlideDistance());
    /**
     * Units for computeCurrentVelocity: 1000 gives velocities in pixels per second.
     */
    private static final int DELAY_TIME = 1000;
    /**
     * Largest angle in degrees from the x axis that ONLY_HORIZONTAL still accepts.
     */
    private static final int ANGLE_THRESHOLD = 45;
    private final OnSlideGestureListener mOnSlideGestureListener;
    private VelocityTracker velocityTracker = null;
    private Context mContext;
    private MotionEvent mCurrentDownEvent;
    private boolean isMultifingeredOperation;
    /**
     * One of ONLY_HORIZONTAL, ONLY_PORTRAIT or HORIZONTAL_AND_PORTRAIT; any other value behaves
     * like HORIZONTAL_AND_PORTRAIT in isBreakingThreshold.
     */
    private int direction;

    public SlideGestureDetector(Context context, OnSlideGestureListener onSlideGestureListener) {
        this(context, onSlideGestureListener, ONLY_HORIZONTAL);
    }

    public SlideGestureDetector(Context context, OnSlideGestureListener onSlideGestureListener,int direction) {
        this.mContext = context;
        this.mOnSlideGestureListener = onSlideGestureListener;
        this.direction = direction;
    }

    private boolean processMoveEvent(MotionEvent event) {
        velocityTracker.addMovement(event);

        if (isBreakingThreshold(event)) {
            velocityTracker.computeCurrentVelocity(DELAY_TIME);
            // The velocity covers the movement since the down event, because the tracker is
            // cleared on each ACTION_DOWN.
            boolean handled = mOnSlideGestureListener.onSlide(velocityTracker.getXVelocity(),
                    velocityTracker.getYVelocity());
            if (handled) {
                // A copy is turned into ACTION_CANCEL so the caller's event is left intact; the
                // copy is recycled after dispatch.
                MotionEvent motionEvent = MotionEvent.obtain(event);
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                if (mContext instanceof CameraActivity) {
                    ((CameraActivity) mContext).dispatchTouchEvent(motionEvent);
                }
                motionEvent.recycle();
                return true;
            }
        }

        return false;
    }

    private boolean isBreakingThreshold(@NonNull MotionEvent event) {
        float deltaXRaw = Math.abs(event.getX() - mCurrentDownEvent.getX());
        float deltaYRaw = Math.abs(event.getY() - mCurrentDownEvent.getY());
        if (ViewAnimUtil.isBaliDisplayMode()) {
            boolean isMatchRoundMode = false;
            if (ActivityUtil.getCameraEnvironment(mContext) != null) {
                ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(mContext).get(ModeEnvironment.class);
                String curModeName = modeEnvironment != null ? modeEnvironment.getModeName() : "";
                isMatchRoundMode = "com.huawei.camera2.mode.round.RoundVideoMode".equals(curModeName);
            }
            if (isMatchRoundMode) {
                // Scaling both deltas by 1.3 lowers the physical travel needed: with a 100 px
                // threshold, about 77 px of movement now suffices.
                deltaXRaw = 1.3F * deltaXRaw;
                deltaYRaw = 1.3F * deltaYRaw;
            }
        }
        long deltaTime = event.getEventTime() - mCurrentDownEvent.getEventTime();
        // An axis counts only when its delta is strictly larger than the other, so an exact
        // diagonal reaches neither; both also require crossing within 500 ms of the down event
        // time.
        boolean isBKReached = deltaXRaw > SLIDE_THRESHOLD && (deltaXRaw > deltaYRaw) && deltaTime < 500;
        boolean isVDReached = deltaYRaw > SLIDE_THRESHOLD && (deltaYRaw > deltaXRaw) && deltaTime < 500;
        if (this.direction == ONLY_HORIZONTAL) {
            // Angle in degrees of the raw displacement: a purely vertical move gives atan of
            // infinity, 90 degrees, and no movement gives NaN, so both fail the 45 degree test.
            double tanAngle = Math.atan((event.getY() - mCurrentDownEvent.getY())
                    / (event.getX() - mCurrentDownEvent.getX()));
            return Math.abs(tanAngle * 180.0D / Math.PI) < ANGLE_THRESHOLD ? isBKReached : false;
        } else if (this.direction == ONLY_PORTRAIT) {
            return isVDReached;
        } else {
            return isBKReached || isVDReached;
        }
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getActionMasked();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Recycle the previous gesture's copy before replacing it.
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();

                }
                mCurrentDownEvent = MotionEvent.obtain(event);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // No tracker means no down was seen since the last up or cancel; mCurrentDownEvent
                // is set together with the tracker, so processMoveEvent can rely on it.
                if (velocityTracker == null) {
                    break;
                }
                // On car products a second finger disables slides until the gesture ends;
                // elsewhere the flag has no effect.
                if (!(ProductTypeUtil.isCarProduct() && isMultifingeredOperation)) {
                    return processMoveEvent(event);
                } else {
                    return false;
                }
            case MotionEvent.ACTION_POINTER_DOWN:// if press the two finger , don't show the Menu in Car mode
                isMultifingeredOperation = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Reset here rather than on ACTION_DOWN, so the multi-finger state lasts for the
                // whole gesture.
                isMultifingeredOperation = false;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * OnSlideGestureListener Interface.
     */
    public interface OnSlideGestureListener {
        /**
         * Receives x and y velocity in pixels per second; returning true consumes the slide and
         * triggers the cancel dispatch.
         */
        boolean onSlide(float vx, float vy);
    }
}
