/*
 * A ListView that replaces the platform's fling with its own. init turns off the built-in fling
 * and looks up the activity-wide TouchEventService, and attaching or detaching the view adds or
 * removes a listener on it. That listener feeds raw activity touch events into a VelocityTracker.
 * Touches reaching this view go to a GestureDetector whose onFling converts that raw velocity into
 * this view's scroll axis, allowing for rotation. doFling then starts the scroll unless the list
 * is already over-scrolled or a nested parent consumes it. setSupportScroll can switch off the
 * list's own touch handling.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

/**
 * Custom ListView.
 */
public class CustomFlingListView extends ListView {
    // indicate whether system original fling should be replaced by the custom fling
    private static final boolean SHOULD_REPLACE_SYSTEM_FLING = true;

    private static final String TAG = CustomFlingListView.class.getSimpleName();

    /**
     * Units for computeCurrentVelocity: 1000 gives pixels per second.
     */
    private static final int UNIT_DEFAULT_VALUE = 1000;
    /**
     * These field initializers run after the super constructor returns but before init(), so the
     * context is already available.
     */
    private int minimumVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    private int maximumVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
    private int overScrollDistance = ViewConfiguration.get(getContext()).getScaledOverscrollDistance();

    /**
     * Stays null without a camera environment; then no listener is registered, rawVelocityTracker
     * is never created, and every fling velocity computes as 0.
     */
    private TouchEventService touchEventService;
    /**
     * Holds activity-level coordinates, not view-local ones, which is why transVelocityRawToView
     * must map them onto this view's axis.
     */
    private VelocityTracker rawVelocityTracker;

    /**
     * Create a new {@link CustomFlingListView} instance and initialize some variable of ListView.
     * @param context Context
     */
    public CustomFlingListView(Context context) {
        super(context);
        // Must follow super() so getContext() and setVelocityScale work on a constructed view.
        init();
    }

    /**
     * Create a new {@link CustomFlingListView} instance and initialize some variable of ListView.
     * @param context Context
     * @param attrs Attrs
     */
    public CustomFlingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Create a new {@link CustomFlingListView} instance and initialize some variable of ListView.
     * @param context Context
     * @param attrs Attrs
     * @param defStyleAttr DefStyleAttr
     */
    public CustomFlingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Create a new {@link CustomFlingListView} instance and initialize some variable of ListView.
     * @param context Context
     * @param attrs Attrs
     * @param defStyle DefStyle
     * @param defStyleRes DefStyleRes
     */
    public CustomFlingListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void doFling(final int viewVelocityY) {
        int childCount = getChildCount();
        // With no children there are no edges to test and no getChildAt(0) to read.
        if (childCount < 1) {
            Log.warn(TAG, "onFling end, childCount=" + childCount);
            return;
        }
        int firstChildPosition = getFirstVisiblePosition();
        int firstChildTop = getChildAt(0).getTop();
        int lastChildBottom = getChildAt(childCount - 1).getBottom();
        int contentTopY = getPaddingTop();
        int contentBottomY = getHeight() - getPaddingBottom();
        Log.debug(TAG, new StringBuilder().append("onFling childCount=").append(childCount)
                .append(",firstPosition=").append(firstChildPosition)
                .append(",itemCount=").append(getCount())
                .append(",firstChildTop=").append(firstChildTop)
                .append(",lastChildBottom=").append(lastChildBottom)
                .append(",contentTop=").append(contentTopY)
                .append(",contentBottom=").append(contentBottomY)
                .toString());
        // Top over-scroll is matched exactly: adapter item 0 is first and its top sits exactly
        // overScrollDistance above the top padding.
        boolean isOverScrollTop = (firstChildPosition == 0) && (firstChildTop == contentTopY - overScrollDistance);
        // With height 800, no bottom padding and overScrollDistance 20, this is true only when the
        // last adapter item is visible and its bottom is exactly 820.
        boolean isOverScrollBottom = (firstChildPosition + childCount == getCount()) && (lastChildBottom == contentBottomY + overScrollDistance);
        if (isOverScrollTop || isOverScrollBottom) {
            Log.debug(TAG, "onFling end, in overScroll state");
            return;
        }
        // A nested-scrolling parent that consumes the pre-fling takes over the gesture entirely.
        if (dispatchNestedPreFling(0, viewVelocityY)) {
            Log.debug(TAG, "onFling end, dispatchNestedPreFling true");
            return;
        }

        Log.debug(TAG, "onFling end, do fling " + viewVelocityY);
        fling(viewVelocityY);
        // Reported as consumed because this list has already started flinging.
        dispatchNestedFling(0, viewVelocityY, true);
    }

    /**
     * The velocityX and velocityY passed in are only logged; the fling speed comes from
     * rawVelocityTracker instead.
     */
    private GestureDetector doCustomFling = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
            // The first non-zero rotation found, starting at this view and walking up the parents,
            // is taken; casting to int drops any fractional degrees.
            int totalDegree = (int) getRotation();
            ViewParent parent = getParent();
            while (totalDegree == 0 && parent instanceof View) {
                totalDegree = (int) ((View) parent).getRotation();
                parent = parent.getParent();
            }

            float activityVelocityX = 0;
            float activityVelocityY = 0;
            // With no tracker the velocity stays 0, which never exceeds minimumVelocity, so no
            // custom fling starts.
            if (rawVelocityTracker != null) {
                rawVelocityTracker.computeCurrentVelocity(UNIT_DEFAULT_VALUE, maximumVelocity);
                activityVelocityX = rawVelocityTracker.getXVelocity();
                activityVelocityY = rawVelocityTracker.getYVelocity();
            }
            int viewVelocity = (int) transVelocityRawToView(activityVelocityX, activityVelocityY, totalDegree);
            Log.debug(TAG, "onFling begin, rotation=" + totalDegree + ",viewVelocity=" + viewVelocity
                    + ",activityVelocityX=" + activityVelocityX + ",activityVelocityY=" + activityVelocityY
                    + ",velocityX=" + velocityX + ",velocityY=" + velocityY);
            // Slower gestures do nothing here: velocity scale 0 has disabled the list's own fling,
            // so AbsListView finishes the gesture without one.
            if (Math.abs(viewVelocity) > minimumVelocity) {
                doFling(viewVelocity);
            } else {
                Log.debug(TAG, "onFling end, use AbsListView event process");
            }
            // The return value is true whether or not a fling was started.
            return true;
        }
    });

    private TouchEventService.TouchListener activityTouchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(@NonNull MotionEvent ev) {
            // Only DOWN and MOVE are recorded, so UP and CANCEL never enter the tracker.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (rawVelocityTracker == null) {
                        rawVelocityTracker = VelocityTracker.obtain();
                    }
                    // Clearing on each DOWN keeps a previous gesture's samples out of the new
                    // velocity.
                    rawVelocityTracker.clear();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A MOVE arriving before any DOWN has created the tracker is ignored.
                    if (rawVelocityTracker == null) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            rawVelocityTracker.addMovement(ev);
        }
    };

    private void init() {
        if (SHOULD_REPLACE_SYSTEM_FLING) {
            // SetVelocityScale 0 dis-able original fling system.
            setVelocityScale(0.0f);
            // TouchEventService is needed only for the custom fling, so it is looked up only
            // inside this branch.
            CameraEnvironment environment = ActivityUtil.getCameraEnvironment(getContext());
            if (environment != null) {
                touchEventService = environment.get(PlatformService.class).getService(TouchEventService.class);
            }
        }
    }

    // Convert the speed of Activity to the speed of View
    private float transVelocityRawToView(float velocityX, float velocityY, int totalDegree) {
        // For example, with the main view rotated 90 degrees anticlockwise and no view rotation:
        // -90 + 0 gives (270) % 360 = 270, so -velocityX is returned.
        int rotationAngle = (LandscapeUtil.isMainViewRotate90Acw() ? -90 : 0) + totalDegree;
        int totalAngle = (rotationAngle + 360) % 360;
        // The result is negated where needed because ListView.fling takes positive values to
        // scroll toward later items, the opposite sign to finger velocity. Angles that are not
        // multiples of 90 fall to the default.
        switch (totalAngle) {
            case 90:
                return velocityX;
            case 180:
                return velocityY;
            case 270:
                return -velocityX;
            case 0:
            default:
                return -velocityY;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (SHOULD_REPLACE_SYSTEM_FLING) {
            // The detector sees every event before the superclass handles it, even when the list
            // itself ignores touches.
            doCustomFling.onTouchEvent(ev);
        }
        //we need to call this one to let system deal with as well
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration mirrors onDetachedFromWindow, so the listener is active only while
        // attached.
        if (!SHOULD_REPLACE_SYSTEM_FLING || touchEventService == null) {
            return;
        }
        Log.debug(TAG, "onShow addListener");
        touchEventService.addListener(activityTouchListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal uses the same listener instance that was added on attach.
        if (!SHOULD_REPLACE_SYSTEM_FLING || touchEventService == null) {
            return;
        }
        Log.debug(TAG, "onHide removeListener");
        touchEventService.removeListener(activityTouchListener);
    }

    /**
     * When false, the list neither intercepts touches from its children nor handles touches
     * itself.
     */
    private boolean isSupportScroll = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSupportScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSupportScroll && super.onTouchEvent(ev);
    }

    /**
     * The ListView supports rolling.
     * @param supportScroll Supports rolling.
     */
    public void setSupportScroll(boolean supportScroll) {
        // Takes effect from the next touch event the list receives.
        isSupportScroll = supportScroll;
    }
}
