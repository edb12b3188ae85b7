/*
 * On platform versions above O, replaces the list's fling: init zeroes the built-in fling velocity
 * and looks up a TouchEventService, and onShow and onHide add and remove a listener that fills a
 * VelocityTracker with the activity's touch events. dispatchTouchEvent feeds a GestureDetector
 * whose onFling flings using that tracker's velocity, mapped onto the list's axis by rotation. On
 * older versions these additions stay inactive and the list behaves as a plain ListView.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * ListView that replaces the system fling: the fling velocity is computed from the
 * activity's raw touch events and mapped onto the view's axis according to the rotation
 * of the view or of its first rotated parent.
 */

public class CustomFlingListView extends ListView{
    private static final String TAG = CustomFlingListView.class.getSimpleName();
    /**
     * Read once per process; gates init, onShow, onHide and dispatchTouchEvent.
     */
    private static boolean SHOULD_REPLACE_SYSTEM_FLING =
            (Build.VERSION.SDK_INT > Build.VERSION_CODES.O);

    /**
     * Null until the first ACTION_DOWN reaches the activity listener; until then onFling sees zero
     * velocity and does not fling.
     */
    public VelocityTracker mRawVelocityTracker;
    /**
     * Only onFling is overridden, and dispatchTouchEvent does not use its return value.
     */
    private GestureDetector mDoCustomFling = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
        /** 最小滑动速度 */
        private int mMinimumVelocity =
                ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        /** 最大滑动速度 */
        private int mMaximumVelocity =
                ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        /** 允许拉超出边界的最大距离 */
        private int mOverScrollDistance =
                ViewConfiguration.get(getContext()).getScaledOverscrollDistance();

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only the first nonzero rotation found, on the view or its nearest rotated ancestor,
            // is used; rotations are not added up, and fractions of a degree are truncated.
            int rotation = (int)getRotation();
            ViewParent parent = getParent();
            while (0 == rotation && parent instanceof View) {
                // in case view's rotation is 0, but parent's rotation is not,
                // then the view's rotation judged above is actually the axis of window,
                // which doesn't equal the axis of View when parent's rotation is not zero
                rotation = (int)((View)parent).getRotation();
                parent = parent.getParent();
            }

            // there's two types of velocity to represent the moving speed of view,
            // one is the velocity corresponding to the axis of activity,
            // the other is the axis of view(this class)
            float activityVelocityX = 0;
            float activityVelocityY = 0;
            if (null != mRawVelocityTracker) {
                // Pixels per second, each axis capped at the system maximum fling velocity.
                mRawVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                activityVelocityX = mRawVelocityTracker.getXVelocity();
                activityVelocityY = mRawVelocityTracker.getYVelocity();
            }
            // With a parent rotated -90 the angle becomes 270 and the result is -X; the detector's
            // own velocityX and velocityY are only logged.
            int _velocityY = (int)transVelocityRawToView(activityVelocityX, activityVelocityY, rotation);

            Log.d(TAG, "onFling begin, rotation=" + rotation +
                    ",viewVelocity=" + _velocityY +
                    ",activityVelocityX=" + activityVelocityX +
                    ",activityVelocityY=" + activityVelocityY +
                    ",velocityX=" + velocityX +
                    ",velocityY=" + velocityY);

            // Below the system minimum nothing happens here and the touch stays with the list's
            // own handling, whose fling velocity is scaled to zero.
            if (Math.abs(_velocityY) > mMinimumVelocity) {
                final int childCount = getChildCount();
                if (childCount < 1) {
                    Log.w(TAG, "onFling end, childCount=" + childCount);
                    return true;
                }

                int firstPosition = getFirstVisiblePosition();
                int itemCount = getCount();
                int firstChildTop = getChildAt(0).getTop();
                int lastChildBottom = getChildAt(childCount - 1).getBottom();
                int contentTop = getPaddingTop();
                int contentBottom = getHeight() - getPaddingBottom();

                Log.d(TAG, "onFling childCount=" + childCount +
                        ",firstPosition=" + firstPosition +
                        ",itemCount=" + itemCount +
                        ",firstChildTop=" + firstChildTop +
                        ",lastChildBottom=" + lastChildBottom +
                        ",contentTop=" + contentTop +
                        ",contentBottom=" + contentBottom);

                // No fling when the first item sits exactly the overscroll distance above the
                // content top, or the last item exactly that distance below the content bottom.
                if ((firstPosition == 0 && firstChildTop == contentTop - mOverScrollDistance) ||
                        ((firstPosition + childCount == itemCount) && (lastChildBottom == contentBottom + mOverScrollDistance))) {
                    Log.d(TAG, "onFling end, in overscroll state");
                    return true;
                }

                // A nested scrolling parent may consume the fling first; otherwise the list flings
                // and reports it as consumed.
                if (!dispatchNestedPreFling(0, _velocityY)) {
                    Log.d(TAG, "onFling end, do fling " + _velocityY);
                    fling(_velocityY);
                    dispatchNestedFling(0, _velocityY, true);
                } else {
                    Log.d(TAG, "onFling end, dispatchNestedPreFling true");
                }
            } else {
                Log.d(TAG, "onFling end, use AbsListView event process");
            }

            return true;
        }

        // Negative angles are first brought into 0..359, and only exact multiples of 90 are
        // mapped; any other angle is handled as 0. AbsListView.fling scrolls toward the end for
        // positive values, so at angle 0 an upward finger, whose raw Y velocity is negative, gives
        // a positive result.
        private float transVelocityRawToView(float rawVelocityX, float rawVelocityY, int angle) {
            angle = (angle + 360) % 360;
            float viewVelocity = -rawVelocityY;
            switch (angle) {
                case 90:
                    viewVelocity = rawVelocityX;
                    break;
                case 180:
                    viewVelocity = rawVelocityY;
                    break;
                case 270:
                    viewVelocity = -rawVelocityX;
                    break;
                default:
                    break;
            }
            return viewVelocity;
        }
    });
    private TouchEventService mTouchEventService;
    private TouchEventService.TouchListener mActivityTouchListener = new TouchEventService.TouchListener(){
        @Override
        public void dispatchTouchEvent(MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (null == mRawVelocityTracker) {
                        mRawVelocityTracker = VelocityTracker.obtain();
                    }
                    mRawVelocityTracker.clear();
                    mRawVelocityTracker.addMovement(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (null != mRawVelocityTracker) {
                        mRawVelocityTracker.addMovement(motionEvent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CustomFlingListView(Context context) {
        super(context);
        init();
    }

    public CustomFlingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFlingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomFlingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (SHOULD_REPLACE_SYSTEM_FLING) {
            // A zero scale makes the built-in fling start with no velocity, leaving flings to the
            // detector.
            setVelocityScale(0);
            CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(getContext());
            // Without a camera environment the service stays null and onShow and onHide do
            // nothing.
            if (null != cameraEnvironment) {
                mTouchEventService = cameraEnvironment.get(PlatformService.class)
                        .getService(TouchEventService.class);
            }
        }
    }

    /**
     * Starts collecting activity touch events; onHide must follow so the listener is removed.
     */
    public void onShow() {
        if (SHOULD_REPLACE_SYSTEM_FLING && null != mTouchEventService) {
            Log.d(TAG, "onShow addListener");
            mTouchEventService.addListener(mActivityTouchListener);
        }
    }

    public void onHide() {
        if (SHOULD_REPLACE_SYSTEM_FLING && null != mTouchEventService) {
            Log.d(TAG, "onHide removeListener");
            mTouchEventService.removeListener(mActivityTouchListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (SHOULD_REPLACE_SYSTEM_FLING) {
            // The detector sees each event before the list handles it, and the list's handling
            // does not depend on its result.
            mDoCustomFling.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
