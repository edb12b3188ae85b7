/*
 * Wraps a scrollable body child, and optionally a head child, so that dragging past the body's
 * edge scrolls this whole layout by a damped amount and springs it back to 0 when the finger
 * lifts. Touch events enter through dispatchTouchEvent: a down reads any offset still animating, a
 * move is routed by dispatchWhenBodyScrolls to the start-check or move handlers, and an up or
 * cancel starts the spring-back that computeScroll applies frame by frame. The edge flags
 * (mTopOverScrolled and the rest), the offsets mOverX/mOverY and the baselines mLastX/mLastY are
 * shared by all of these handlers. A GestureDetector feeds flings to FlingRunnable, which follows
 * an OverScroller, offers vertical deltas to a nested scrolling parent and hands leftover velocity
 * to the spring helper at an edge. An optional check listener replaces the body's own edge and
 * orientation tests, and a linkage callback limits edge over-scroll by a linked view's expanded or
 * collapsed state.
 */
package com.huawei.uikit.hwoverscrolllayout.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.uikit.hwoverscrolllayout.utils.HwSpringBackHelper;
import com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManager;
import com.huawei.uikit.hwresources.utils.HwWidgetInstantiator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * HwOverScrollLayout
 */
public class HwOverScrollLayout extends FrameLayout implements NestedScrollingChild2 {

    /**
     * 代表水平惯性滑动
     */
    public static final int OVERSCROLL_HORIZONTAL = 0; // indicate the horizontal overscroll edge

    /**
     * 代表垂直方向惯性滑动
     */
    public static final int OVERSCROLL_VERTICAL = 1; // indicate the vertical overscroll edge

    /**
     * 代表linkageView的状态，展开状态，完全展开
     */
    public static final int LINKAGEVIEW_EXPANDED = 0; // indicate the LinkageView state is expanded

    /**
     * 代表linkageView的状态，展开状态，部分展开
     */
    public static final int LINKAGEVIEW_EXPANDING = 1; // indicate the LinkageView state is expanding

    /**
     * 代表linkageView的状态，收缩状态
     */
    public static final int LINKAGEVIEW_COLLAPSED = 2; // indicate the LinkageView state is collapsed

    private static final int ONE = 1;
    private static final int TWO_A = 2;
    /**
     * Passed to the spring helper as its last argument for vertical spring-backs; horizontal
     * spring-backs pass ONE in the same place.
     */
    private static final int TWO_B = 2;
    private static final int TWO_C = 2;
    /**
     * updateBodyHitRect multiplies and then divides by this value, so each inset is simply scaled
     * by the display density.
     */
    private static final float BASE_DPI = 160.0F;
    private static final int NEGATIVE_ONE = -1;
    private static final boolean ENABLED_DEFAULT = true;
    private static final String TAG = "HwOverScrollLayout";
    private static final int DURATION_MS = 250;
    /**
     * head child
     */
    private View mHeadChild;
    /**
     * Reference height of the head; isHeadChildHidden reports true exactly when the head's current
     * height equals this value.
     */
    private int mHeadChildHeight;
    /**
     * When true, each move forces the body's own over-scroll mode to OVER_SCROLL_NEVER and routes
     * vertical moves through the head-aware dispatch paths.
     */
    private boolean mHeadChildScrollWithBody;
    /**
     * When true, top over-scroll continues only while the head is at its reference height, and the
     * linkage path passes moves straight to children while the head is not there.
     */
    private boolean mHeadChildHideAdaptation = ENABLED_DEFAULT;
    /**
     * body child
     */
    private View mBodyChild;
    /**
     * The four scroll switches gate the canOverScroll checks that start an edge drag; they do not
     * stop a drag that has already started.
     */
    private boolean mTopOverScrollEnable = ENABLED_DEFAULT;
    private boolean mBottomOverScrollEnable = ENABLED_DEFAULT;
    private boolean mLeftOverScrollEnable = ENABLED_DEFAULT;
    private boolean mRightOverScrollEnable = ENABLED_DEFAULT;
    /**
     * The four fling switches gate handleFling and notifyFlingEdge for their edge.
     */
    private boolean mTopOverFlingEnable = ENABLED_DEFAULT;
    private boolean mBottomOverFlingEnable = ENABLED_DEFAULT;
    private boolean mLeftOverFlingEnable = ENABLED_DEFAULT;
    private boolean mRightOverFlingEnable = ENABLED_DEFAULT;
    /**
     * In linkage mode top over-scroll is turned off, and top over-fling is re-enabled on every
     * down and may be disabled again on up by restoreTopOverFling.
     */
    private boolean mLinkageWithSwipe = false;
    private HwLinkageViewInfoCallBack mLinkageCallBack;
    private HwOnOverScrollListener mOverScrollListener;
    /**
     * When set, this listener answers every edge test and gives the scroll orientation instead of
     * the body child.
     */
    private HwOverScrollCheckListener mCheckListener;
    /**
     * Recomputed on each down; moves take the over-scroll path, and flings start, only when the
     * down landed inside the inset body rectangle.
     */
    private boolean mTouchInBody;
    /**
     * Insets in density-independent units that shrink the body's on-screen rectangle used for that
     * hit test.
     */
    private Rect mBodyTouchInsets = new Rect(0, 0, 0, 0);
    private int mScrollBarWide;
    /**
     * saved the last Y of the touching point
     */
    private float mLastY;
    /**
     * A value of 0 means no baseline yet: the next move only records its position and does not
     * scroll.
     */
    private float mLastX;
    /**
     * Set on down, cleared when a synthetic down is replayed to the children; if it is still false
     * when the gesture ends, the up is rewritten as a cancel.
     */
    private boolean mActionSent = ENABLED_DEFAULT;
    /**
     * for spring back : which direction to scroll
     */
    private boolean mHorizontal;
    private boolean mVertical;

    /**
     * Drives both the spring-back after release and the over-fling at an edge; computeScroll reads
     * it before the body scroller.
     */
    private HwSpringBackHelper mSpringBackHelper;

    private FlingRunnable mFlingRunner;
    private OverScrollBounceRunnable mBounceRunnable;
    private OverScroller mBodyScroller;
    /**
     * Used only as a fling simulator: FlingRunnable reads its position and velocity, and never
     * applies them to this view's scroll position.
     */
    private OverScroller mHeadFlinger;
    private GestureDetector mGestureDetector;
    /**
     * The first fling velocity seen in the gesture on the resolved axis; reset to 0 on down and
     * later read by startBounce.
     */
    private float mFlingVelocity = 0;
    private ViewConfiguration mViewConfig;
    /**
     * whether the touch has moved past the touch slop
     */
    private boolean mTopOverScrolling;
    /**
     * Both slop flags latch once set and are cleared on down only when that axis has no leftover
     * offset.
     */
    private boolean mLeftOverScrolling;

    private boolean mDownPending;

    /**
     * after the finger UP, this flag is set and handle the result in the computerScroll method
     */
    private boolean mSpringBackPending;

    /**
     * Set on a down that catches a non-zero offset; the next idle computeScroll clears it and
     * returns early, skipping the flag reset for that pass.
     */
    private boolean mScrollAnimating;

    /**
     * the direction of OverScroll
     */
    private boolean mTopOverScrolled;
    /**
     * Edge flags: top and left mean a negative offset, bottom and right a positive one, as
     * updateOverScrollFlags derives them.
     */
    private boolean mBottomOverScrolled;
    private boolean mLeftOverScrolled;
    private boolean mRightOverScrolled;
    /**
     * whether a zero over scroll has already been reported to the listener
     */
    private boolean mOverScrollNotified;
    /**
     * The body's own over-scroll mode saved by setBodyChild and restored when head
     * scroll-with-body is turned off.
     */
    private int mBodyOverScrollMode;
    private float mDownX;
    private float mDownY;
    /**
     * Current layout scroll offset built up during a drag; handleVerticalMove and
     * handleHorizontalMove pass it to scrollTo on every move.
     */
    private int mOverX;
    private int mOverY;
    private boolean mDisallowIntercept;
    private NestedScrollingChildHelper mNestedHelper;
    /**
     * Scratch arrays reused on every fling frame for the nested pre-scroll result and window
     * offset, so no array is allocated per frame.
     */
    private final int[] mNestedConsumed = new int[TWO_C];
    private final int[] mNestedOffset = new int[TWO_C];
    /**
     * The most recent event, kept so onVisibilityChanged can finish a gesture that ended while the
     * view was hidden.
     */
    private MotionEvent mCurrentEvent;
    /**
     * Set on up or cancel and cleared at the start of every dispatch, so it is true only between
     * the end of a gesture and the next event.
     */
    private boolean mPendingCancel = false;
    private float mEdgeSize;
    /**
     * Only ever set to true in this class, so the orientation found on the first qualifying down
     * is kept for the life of the view.
     */
    private boolean mOrientationResolved;
    /**
     * Finger position at the last replayed down; checkEdgeEvent compares the final up position
     * against it.
     */
    private int mLastTouchY;
    private int mLastTouchX;
    /**
     * Set by each onFling from the sign of the velocity; the fling handlers act only when the edge
     * reached matches this direction.
     */
    private FlingStartEdgeDirection mFlingStartEdge;

    public HwOverScrollLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwOverScrollLayout(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // All three constructors end here so every helper exists before the first event; the
        // one-argument form passes a null attribute set.
        initHelpers();
    }

    public HwOverScrollLayout(@NonNull Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        initHelpers();
    }

    @Nullable
    public static HwOverScrollLayout instantiate(@NonNull Context context) {
        // Creates an instance through HwWidgetInstantiator from the class name it picks for this
        // context and returns null when the result is not an HwOverScrollLayout.
        Object view = HwWidgetInstantiator.instantiate(context, HwWidgetInstantiator.getDeviceClassName(context,
                HwOverScrollLayout.class, HwWidgetInstantiator.getCurrentType(context, ONE, ONE)),
                HwOverScrollLayout.class);
        return view instanceof HwOverScrollLayout ? (HwOverScrollLayout) view : null;
    }
    private void initHelpers() {
        mViewConfig = ViewConfiguration.get(getContext());
        mSpringBackHelper = new HwSpringBackHelper();
        mBodyScroller = new OverScroller(getContext());
        mFlingRunner = new FlingRunnable();
        mBounceRunnable = new OverScrollBounceRunnable();
        mHeadFlinger = new OverScroller(getContext());
        // The null check keeps a helper that setNestedScrollingEnabled may already have created,
        // so its enabled state is not lost.
        if (mNestedHelper == null) {
            mNestedHelper = new NestedScrollingChildHelper(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            return;
        }

        if (getScrollX() != 0 || getScrollY() != 0) {
            if (mPendingCancel) {
                restoreTopOverFling();
                prepareSpringBack();
                checkEdgeEvent(mCurrentEvent);
                if (!mActionSent) {
                    mCurrentEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mActionSent = true;
                }
                mPendingCancel = false;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mSpringBackHelper.computeScrollOffset()) {
            scrollTo(mSpringBackHelper.getCurrX(), mSpringBackHelper.getCurrY());
            postInvalidate();
            if (mOverScrollListener != null) {
                notifySpringBackOverScroll();
            }
        } else if (mBodyScroller.computeScrollOffset()) {
            scrollTo(mBodyScroller.getCurrX(), mBodyScroller.getCurrY());
            postInvalidate();
            if (mOverScrollListener != null) {
                notifyOverScrollFromFling();
            }
        } else {
            if (mScrollAnimating) {
                mScrollAnimating = false;
                return;
            }

            if (mSpringBackPending) {
                mTopOverScrolled = false;
                mBottomOverScrolled = false;
                mLeftOverScrolled = false;
                mRightOverScrolled = false;
                mSpringBackPending = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            Log.w(TAG, "dispatchTouchEvent: event is null");
            return false;
        }
        if (mDisallowIntercept) {
            return super.dispatchTouchEvent(event);
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        if (mBodyChild == null) {
            return super.dispatchTouchEvent(event);
        }

        MotionEvent tempEvent = event;
        // Masking with 0xFF drops the pointer index bits, so multi-touch actions match their base
        // constants.
        int tempAction = event.getAction() & 0xFF;
        boolean isConsume = false;

        mCurrentEvent = event;
        mPendingCancel = false;
        switch (tempAction) {
            case MotionEvent.ACTION_DOWN:
                enableTopOverFling();
                // A true result means the layout is still displaced from an earlier drag, and the
                // children never see this down.
                isConsume = onTouchDown(tempEvent);
                if (isConsume) {
                    return true;
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Zeroing the baselines makes the next move set a new reference instead of jumping
                // by the distance between two different fingers.
                resetTouchPoints();
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mPendingCancel = true;
                // The linkage fling flag is settled before the spring-back starts, and
                // checkEdgeEvent may mark the action as sent; only if it stays unsent do the
                // children get a cancel instead of the up.
                restoreTopOverFling();
                prepareSpringBack();
                checkEdgeEvent(tempEvent);
                if (!mActionSent) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    mActionSent = true;
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                return dispatchWhenBodyScrolls(tempEvent);
            default:
                return super.dispatchTouchEvent(tempEvent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* return true不会走到activity ontouch event方法 */
        return true;
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        if (mNestedHelper != null) {
            return mNestedHelper.startNestedScroll(axes, type);
        }
        return false;
    }

    @Override
    public void stopNestedScroll(int type) {
        if (mNestedHelper != null) {
            mNestedHelper.stopNestedScroll(type);
        }
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        if (mNestedHelper != null) {
            return mNestedHelper.hasNestedScrollingParent(type);
        }
        return false;
    }

    @Override
    public boolean dispatchNestedScroll(
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            @Nullable int[] offsetInWindow, int type) {
        if (mNestedHelper != null) {
            return mNestedHelper.dispatchNestedScroll(
                    dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                    offsetInWindow, type);
        }
        return false;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy,
                                           @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        if (mNestedHelper != null) {
            return mNestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
        }
        return false;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Creates the helper on demand so enabling can succeed before initHelpers has run.
        if (mNestedHelper == null) {
            mNestedHelper = new NestedScrollingChildHelper(this);
        }
        mNestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        if (mNestedHelper != null) {
            return mNestedHelper.isNestedScrollingEnabled();
        }
        return false;
    }

    /**
     * APIs for adding view
     *
     * @param view overScroll body child
     */
    public void setBodyChild(View view) {
        // The body's own mode is saved before being set to OVER_SCROLL_NEVER, so the body draws no
        // edge effect of its own while this layout handles over-scroll; a null view only logs and
        // keeps the current body.
        if (view != null) {
            mBodyChild = view;
            mBodyOverScrollMode = mBodyChild.getOverScrollMode();
            mBodyChild.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            Log.w(TAG, "setBodyChild: you add a null view");
        }
    }

    /**
     * setBodyChildTouchInsets
     *
     * @param bodyChildTouchInsets body child touch insets
     */
    public void setBodyChildTouchInsets(Rect bodyChildTouchInsets) {
        if (bodyChildTouchInsets != null) {
            // The Rect is kept by reference, so the caller's later changes to it take effect at
            // the next down; null is ignored.
            mBodyTouchInsets = bodyChildTouchInsets;
        }
    }

    /**
     * setHeadChild
     *
     * @param child add head view
     */
    public void setHeadChild(View child) {
        if (child != null) {
            // measure(0, 0) passes UNSPECIFIED specs on both axes, so the stored height is the
            // head's natural height.
            mHeadChild = child;
            mHeadChild.measure(0, 0);
            mHeadChildHeight = mHeadChild.getMeasuredHeight();
        } else {
            Log.w(TAG, "setHeadChild: you add a null view");
        }
    }

    /**
     * setHeadChild
     *
     * @param child add head view
     * @param headChildHeight headChildHeight
     */
    public void setHeadChild(View child, int headChildHeight) {
        if (child != null) {
            // Uses the given height as the reference without measuring the view.
            mHeadChild = child;
            mHeadChildHeight = headChildHeight;
        } else {
            Log.w(TAG, "setHeadChild: you add a null view");
        }
    }

    /**
     * setDisallowInterceptTouchEvent true to skip the over scroll handling of touch events
     *
     * @param disallow disallow flag
     */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        // While true, dispatchTouchEvent forwards straight to the children without the gesture
        // detector or any over-scroll handling.
        mDisallowIntercept = disallow;
    }
    /**
     * setHeadChildScrollWithBodyEnable
     *
     * @param enable mHeadChildScrollWithBody
     */
    public void setHeadChildScrollWithBodyChildEnable(boolean enable) {
        // Enabling requires a body, so when the flag becomes true mBodyChild is never null;
        // disabling works without a body and restores the saved mode only if one is set.
        if (enable && mBodyChild == null) {
            Log.e(TAG, "please add a bodyView first!");
            return;
        }
        mHeadChildScrollWithBody = enable;
        if (mHeadChildScrollWithBody) {
            /* swipe the head child and pull the body child to scroll, body child is not over scroll */
            mBodyChild.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (mBodyChild != null) {
            mBodyChild.setOverScrollMode(mBodyOverScrollMode);
        }
    }

    /**
     * isHeadChildHideAdaption set flag
     *
     * @param enable mHeadChildHideAdaptation init is true;
     */
    public void isHeadChildHideAdaptationEnable(boolean enable) {
        mHeadChildHideAdaptation = enable;
    }

    /**
     * setScrollBarWide Is set and invalid.
     *
     * @param scrollBarWide set ScrollBarWide
     */
    @Deprecated
    public void setScrollBarWide(int scrollBarWide) {
        // Stored and returned by the getter; nothing else in this class reads it.
        mScrollBarWide = scrollBarWide;
    }

    /**
     * getScrollBarWide Is set and invalid.
     *
     * @return mScrollBarWide mScrollBarWide
     */
    @Deprecated
    public int getScrollBarWide() {
        return mScrollBarWide;
    }

    /**
     * setLinkageViewInfoCallBack
     *
     * @param linkageViewInfoCallBack set LinkageView Info CallBack
     */
    public void setLinkageViewInfoCallBack(HwLinkageViewInfoCallBack linkageViewInfoCallBack) {
        mLinkageCallBack = linkageViewInfoCallBack;
    }

    public HwLinkageViewInfoCallBack getLinkageViewInfoCallBack() {
        return mLinkageCallBack;
    }

    /**
     * setOnHwOverScrollListener
     *
     * @param overScrollListener set HwOnOverScrollListener
     */
    public void setOnHwOverScrollListener(HwOnOverScrollListener overScrollListener) {
        mOverScrollListener = overScrollListener;
    }

    public HwOnOverScrollListener getOnHwOverScrollListener() {
        return mOverScrollListener;
    }

    public View getHeadChild() {
        return mHeadChild;
    }

    public View getBodyChild() {
        return mBodyChild;
    }

    /**
     * getBodyChildTouchInsets
     *
     * @return mBodyTouchInsets
     */
    public Rect getBodyChildTouchInsets() {
        return mBodyTouchInsets;
    }

    public boolean getHeadChildScrollWithBodyChildEnable() {
        return mHeadChildScrollWithBody;
    }

    /**
     * setScrollCheckListener
     *
     * @param checkListener set HwOverScrollCheckListener
     */
    public void setHwOverScrollCheckListener(HwOverScrollCheckListener checkListener) {
        mCheckListener = checkListener;
    }

    public HwOverScrollCheckListener getOverScrollCheckListener() {
        return mCheckListener;
    }

    public void setTopOverScrollEnable(boolean scrollEnable) {
        mTopOverScrollEnable = scrollEnable;
    }

    public void setBottomOverScrollEnable(boolean scrollEnable) {
        mBottomOverScrollEnable = scrollEnable;
    }

    public void setLeftOverScrollEnable(boolean scrollEnable) {
        mLeftOverScrollEnable = scrollEnable;
    }

    public void setRightOverScrollEnable(boolean scrollEnable) {
        mRightOverScrollEnable = scrollEnable;
    }

    public boolean isTopOverScrollEnable() {
        return mTopOverScrollEnable;
    }

    public boolean isBottomOverScrollEnable() {
        return mBottomOverScrollEnable;
    }

    public boolean isLeftOverScrollEnable() {
        return mLeftOverScrollEnable;
    }

    public boolean isRightOverScrollEnable() {
        return mRightOverScrollEnable;
    }

    public void setTopOverFlingEnable(boolean flingEnable) {
        mTopOverFlingEnable = flingEnable;
    }

    public void setBottomOverFlingEnable(boolean flingEnable) {
        mBottomOverFlingEnable = flingEnable;
    }

    public void setLeftOverFlingEnable(boolean flingEnable) {
        mLeftOverFlingEnable = flingEnable;
    }

    public void setRightOverFlingEnable(boolean flingEnable) {
        mRightOverFlingEnable = flingEnable;
    }

    public boolean isTopOverFlingEnable() {
        return mTopOverFlingEnable;
    }

    public boolean isBottomOverFlingEnable() {
        return mBottomOverFlingEnable;
    }

    public boolean isLeftOverFlingEnable() {
        return mLeftOverFlingEnable;
    }

    public boolean isRightOverFlingEnable() {
        return mRightOverFlingEnable;
    }

    public void setLinkageWithSwipeRefreshLayoutEnable(boolean enable) {
        // Enabling also turns off top over-scroll; disabling leaves that switch as it is.
        mLinkageWithSwipe = enable;
        if (mLinkageWithSwipe) {
            setTopOverScrollEnable(false);
        }
    }

    private void startSpringBack() {
        // Vertical takes priority; the current scroll on the resolved axis goes to the spring
        // helper and invalidate makes computeScroll begin reading its positions. With neither axis
        // resolved, nothing starts.
        if (mVertical) {
            mSpringBackHelper.startScroll(getScrollY(), 0, TWO_B);
            invalidate();
        } else if (mHorizontal) {
            mSpringBackHelper.startScroll(getScrollX(), 0, ONE);
            invalidate();
        } else {
            return;
        }
    }

    private void prepareSpringBack() {
        // The pending flag is set first so computeScroll clears the edge flags only after this
        // spring-back has finished.
        mSpringBackPending = true;
        startSpringBack();
    }

    private void checkScrollSlop(float moveX, float moveY) {
        // Once either slop flag is set this returns at once, so the check latches for the rest of
        // the gesture. Example: scaled slop 24, down at y=100, a move to y=120 stays under slop, a
        // move to y=130 sets mTopOverScrolling.
        if (mTopOverScrolling || mLeftOverScrolling) {
            return;
        }
        if (mVertical) {
            mTopOverScrolling =
                    Math.abs(moveY - mDownY) >= mViewConfig.getScaledTouchSlop() ? true : false;
        } else if (mHorizontal) {
            mLeftOverScrolling =
                    Math.abs(moveX - mDownX) >= mViewConfig.getScaledTouchSlop() ? true : false;
        } else {
            Log.w(TAG, "can not scroll");
            return;
        }
    }

    private void checkEdgeEvent(MotionEvent event) {
        // At the end of a gesture, compares the final position with the last replayed down; if the
        // finger moved and the body can still scroll at the edge tested for that direction, the
        // action is marked sent so the up is left unchanged. Example: mLastTouchY 400, up at 380,
        // delta -20, so the top edge is tested.
        if (mVertical) {
            if (event.getY() - mLastTouchY < 0) {
                if (!mActionSent) {
                    if (!isTopEdgeReached()) {
                        mActionSent = true;
                    }
                }
            } else if (event.getY() - mLastTouchY > 0) {
                if (!mActionSent) {
                    if (!isBottomEdgeReached()) {
                        mActionSent = true;
                    }
                }
            } else {
                Log.w(TAG, "invalid event");
            }
        }

        if (mHorizontal) {
            if (event.getX() - mLastTouchX < 0) {
                if (!mActionSent) {
                    if (!isLeftEdgeReached()) {
                        mActionSent = true;
                    }
                }
            } else if (event.getX() - mLastTouchX > 0) {
                if (!mActionSent) {
                    if (!isRightEdgeReached()) {
                        mActionSent = true;
                    }
                }
            } else {
                Log.e(TAG, "invalid event");
            }
        }
    }

    private void updateBodyHitRect(View body, MotionEvent event) {
        int[] ary = new int[TWO_C];
        body.getLocationOnScreen(ary);
        // dens / BASE_DPI equals the density, so each inset is in density-independent units; with
        // density 3, a left inset of 10 moves the rectangle's left side 30 pixels in.
        float dens = BASE_DPI * getContext().getResources().getDisplayMetrics().density;
        RectF bodyHitRect =
                new RectF(
                        ary[0] + mBodyTouchInsets.left * dens / BASE_DPI,
                        ary[1] + mBodyTouchInsets.top * dens / BASE_DPI,
                        ary[0]
                                + body.getWidth()
                                - mBodyTouchInsets.right * dens / BASE_DPI,
                        ary[1]
                                + body.getHeight()
                                - mBodyTouchInsets.bottom * dens / BASE_DPI);

        // In right-to-left layouts the left and right insets swap sides, while top and bottom stay
        // the same.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            bodyHitRect.set(
                    ary[0] + mBodyTouchInsets.right * dens / BASE_DPI,
                    ary[1] + mBodyTouchInsets.top * dens / BASE_DPI,
                    ary[0]
                            + body.getWidth()
                            - mBodyTouchInsets.left * dens / BASE_DPI,
                    ary[1]
                            + body.getHeight()
                            - mBodyTouchInsets.bottom * dens / BASE_DPI);
        }

        // Raw screen coordinates are compared with the on-screen location, so any offset of this
        // layout inside its window does not matter.
        mTouchInBody = bodyHitRect.contains(event.getRawX(), event.getRawY());
    }

    private void handleFling(float velocity, long elapsed) {
        // The over-fling is handed to the spring helper only when the body sits at the edge the
        // fling started from and that edge's fling switch is on; invalidate runs in every case.
        if (mVertical) {
            int dirTop = (mFlingStartEdge == FlingStartEdgeDirection.TOP) ? ONE : 0;
            int dirBottom = (mFlingStartEdge == FlingStartEdgeDirection.BOTTOM) ? ONE : 0;
            boolean canhandlefling =
                    (mTopOverFlingEnable && isTopEdgeReached() && dirTop != 0)
                            || (mBottomOverFlingEnable && isBottomEdgeReached() && dirBottom != 0);
            if (canhandlefling) {
                mSpringBackHelper.overFlingY(this, 0, velocity, elapsed);
            }
        } else {
            int dirLeft = (mFlingStartEdge == FlingStartEdgeDirection.LEFT) ? ONE : 0;
            int dirRight = (mFlingStartEdge == FlingStartEdgeDirection.RIGHT) ? ONE : 0;
            boolean canhandlefling =
                    (mLeftOverFlingEnable && isLeftEdgeReached() && dirLeft != 0)
                            || (mRightOverFlingEnable && isRightEdgeReached() && dirRight != 0);
            if (canhandlefling) {
                mSpringBackHelper.overFlingX(this, 0, velocity, elapsed);
            }
        }
        invalidate();
    }

    private boolean canOverScrollLeft(float x) {
        // Once the right flag is set this stays true. Otherwise it needs right over-scroll
        // enabled, the horizontal slop crossed, the position moving left (mLastX 300 to x 290
        // gives 10 > 0) and the right edge reached.
        if (mRightOverScrolled) {
            return true;
        } else if (mRightOverScrollEnable && mLeftOverScrolling) {
            return (mLastX - x > 0 && isRightEdgeReached());
        } else {
            return false;
        }
    }

    private boolean canOverScrollBottom(float y) {
        // Called with the horizontal position: stays true once the left flag is set; otherwise
        // needs left over-scroll enabled, the horizontal slop crossed, the position moving right
        // and the left edge reached.
        if (mLeftOverScrolled) {
            return true;
        } else if (mLeftOverScrollEnable && mLeftOverScrolling) {
            return (mLastX - y < 0 && isLeftEdgeReached());
        } else {
            return false;
        }
    }

    private boolean canOverScrollTop(float y) {
        // Stays true once the bottom flag is set; otherwise needs bottom over-scroll enabled, the
        // vertical slop crossed, the finger moving up (mLastY greater than y) and the bottom edge
        // reached.
        if (mBottomOverScrolled) {
            return true;
        } else if (mBottomOverScrollEnable && mTopOverScrolling) {
            return (mLastY - y > 0 && isBottomEdgeReached());
        } else {
            return false;
        }
    }

    private boolean canOverScrollBottomFling(float y) {
        // Stays true once the top flag is set; otherwise needs top over-scroll enabled, the
        // vertical slop crossed, the finger moving down (mLastY less than y) and the top edge
        // reached.
        if (mTopOverScrolled) {
            return true;
        } else if (mTopOverScrollEnable && mTopOverScrolling) {
            return (mLastY - y < 0 && isTopEdgeReached());
        } else {
            return false;
        }
    }

    private int computeCurvedDelta(float delta, float distance) {
        // The spring helper damps the raw delta using the view height and the current offset; the
        // result is rounded away from zero so that any non-zero damped delta moves at least one
        // pixel. Example: 0.3 gives 1, -0.3 gives -1, 0 gives 0.
        float curvedDelta =
                mSpringBackHelper.getDynamicCurvedRateDelta(getHeight(), delta, distance);
        if (Float.compare(curvedDelta, 0F) >= 0) {
            return (int) Math.ceil(curvedDelta);
        }

        return -(int) Math.ceil(Math.abs(curvedDelta));
    }

    private boolean isTopEdgeReached() {
        // The four edge tests ask the check listener when one is set, otherwise the body itself,
        // where -1 means up or left and 1 means down or right; each needs a non-null body when no
        // listener is set.
        if (mCheckListener != null) {
            return mCheckListener.isTopEdgeReached();
        } else {
            return !mBodyChild.canScrollVertically(NEGATIVE_ONE);
        }
    }

    private boolean isBottomEdgeReached() {
        if (mCheckListener != null) {
            return mCheckListener.isBottomEdgeReached();
        } else {
            return !mBodyChild.canScrollVertically(ONE);
        }
    }

    private boolean isLeftEdgeReached() {
        if (mCheckListener != null) {
            return mCheckListener.isLeftEdgeReached();
        } else {
            return !mBodyChild.canScrollHorizontally(NEGATIVE_ONE);
        }
    }

    private boolean isRightEdgeReached() {
        if (mCheckListener != null) {
            return mCheckListener.isRightEdgeReached();
        } else {
            return !mBodyChild.canScrollHorizontally(ONE);
        }
    }

    private boolean canScrollHorizontally() {
        // True unless both edges are reached, that is, unless the body has nothing to scroll on
        // that axis.
        return !(isLeftEdgeReached() && isRightEdgeReached());
    }

    private boolean canScrollVertically() {
        return !(isBottomEdgeReached() && isTopEdgeReached());
    }

    private void enableTopOverFling() {
        // Only in linkage mode: top over-fling is re-enabled at each down so a value cleared by
        // restoreTopOverFling lasts for one gesture only.
        if (!mLinkageWithSwipe) {
            return;
        }
        setTopOverFlingEnable(ENABLED_DEFAULT);
    }

    private void restoreTopOverFling() {
        if (!mLinkageWithSwipe) {
            return;
        }

        if (mLinkageCallBack != null && mLinkageCallBack.isLinkageViewOverScrolled()) {
            setTopOverFlingEnable(false);
        }
    }

    private void resetLinkageState() {
        // On a down at exactly zero offset, drops a leftover top flag unless the linked view is
        // expanded and a leftover bottom flag unless it is collapsed, so a new drag starts fresh.
        if (mLinkageCallBack != null) {
            if (mLinkageCallBack.hasLinkageView()) {
                if (mLinkageCallBack.getLinkageViewState() != LINKAGEVIEW_EXPANDED
                        && getScrollY() == 0
                        && mTopOverScrolled) {
                    mTopOverScrolled = false;
                }
                if (mLinkageCallBack.getLinkageViewState() != LINKAGEVIEW_COLLAPSED
                        && getScrollY() == 0
                        && mBottomOverScrolled) {
                    mBottomOverScrolled = false;
                }
            }
        }
    }

    private boolean isHeadChildHidden() {
        // True when there is no head, otherwise only when the head's current height equals its
        // reference height.
        boolean isHidden = false;
        if (mHeadChild == null) {
            isHidden = true;
        } else {
            isHidden = (mHeadChild.getHeight() == mHeadChildHeight);
        }
        return isHidden;
    }

    private boolean isBodyAtBottomWithHeadVisible() {
        // Returns false only when a head exists, the body is at its bottom edge and the head still
        // has some height.
        if (mHeadChild == null) {
            return true;
        }

        if (!isBottomEdgeReached()) {
            return true;
        }

        if (mHeadChild.getHeight() > 0) {
            return false;
        }

        return true;
    }

    private boolean isScrolled() {
        return getScrollY() != 0;
    }

    private boolean toggleBodyOverScrollMode() {
        // Called on every move with a head: forces OVER_SCROLL_NEVER while scroll-with-body is on
        // and returns true; otherwise restores the saved mode if the body is still at NEVER and
        // returns false.
        if (mHeadChildScrollWithBody) {
            if (mBodyChild.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                mBodyChild.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            return true;
        } else if (mBodyChild.getOverScrollMode() == View.OVER_SCROLL_NEVER) {
            mBodyChild.setOverScrollMode(mBodyOverScrollMode);
        }
        return false;
    }

    private boolean dispatchHorizontalOrVertical(MotionEvent event) {
        // Without an active edge flag, the start check runs; with one, the drag continues, and
        // when the move handler gives the gesture back the children get a synthetic down followed
        // by this event as a move, so the body resumes scrolling from the current finger position.
        if (mVertical) {
            if (!(mTopOverScrolled || mBottomOverScrolled)) {
                return handleVerticalTouch(event);
            } else if (handleVerticalMove(event) || super.dispatchTouchEvent(replayAsDownVertical(event))) {
                return true;
            } else {
                return false;
            }
        } else if (mHorizontal) {
            if (!(mLeftOverScrolled || mRightOverScrolled)) {
                return handleHorizontalTouch(event);
            } else if (handleHorizontalMove(event) || super.dispatchTouchEvent(replayAsDownHorizontal(event))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean dispatchLinkageTouch(MotionEvent event) {
        // A vertical over-scroll continues only while the linked view's state allows that edge or
        // the layout is still displaced; otherwise the start check runs again. Horizontal handling
        // is the same as the plain path.
        if (mVertical) {
            if ((mLinkageCallBack.getLinkageViewState() == LINKAGEVIEW_EXPANDED
                    || isScrolled())
                    && mTopOverScrolled) {
                return handleVerticalMove(event) || super.dispatchTouchEvent(replayAsDownVertical(event));
            } else if ((mLinkageCallBack.getLinkageViewState() == LINKAGEVIEW_COLLAPSED
                    || isScrolled())
                    && mBottomOverScrolled) {
                return handleVerticalMove(event) || super.dispatchTouchEvent(replayAsDownVertical(event));
            } else {
                return handleVerticalTouch(event);
            }
        } else if (mHorizontal) {
            if (!(mLeftOverScrolled || mRightOverScrolled)) {
                return handleHorizontalTouch(event);
            } else if (handleHorizontalMove(event) || super.dispatchTouchEvent(replayAsDownHorizontal(event))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean dispatchWithHeadChild(MotionEvent event) {
        // Top over-scroll continues only while the head is at its reference height, or whenever
        // hide adaptation is off; bottom over-scroll always continues.
        if (mVertical) {
            if (((mHeadChild.getHeight() == mHeadChildHeight) ? true : !mHeadChildHideAdaptation)
                    && mTopOverScrolled) {
                return handleVerticalMove(event) || super.dispatchTouchEvent(replayAsDownVertical(event));
            } else if (mBottomOverScrolled) {
                return handleVerticalMove(event) || super.dispatchTouchEvent(replayAsDownVertical(event));
            } else {
                return handleVerticalTouch(event);
            }
        } else if (mHorizontal) {
            // Inside this branch the outer test reduces to neither horizontal flag being set, so
            // the start check runs then, and the move handler runs otherwise.
            if (!(mHorizontal && (mLeftOverScrolled || mRightOverScrolled))) {
                if (!mLeftOverScrolled && !mRightOverScrolled) {
                    return handleHorizontalTouch(event);
                }
            }
            return handleHorizontalMove(event) || super.dispatchTouchEvent(replayAsDownHorizontal(event));
        } else {
            return false;
        }
    }

    private boolean dispatchWhenBodyScrolls(MotionEvent event) {
        // Picks the handler for a move: outside the body, or with a head that does not scroll with
        // the body, the children get the event unchanged. Each handler that returns false is
        // followed by a normal dispatch so the event still reaches the children.
        if (mTouchInBody && mBodyChild != null) {
            if (mHeadChild == null) {
                if (mLinkageCallBack != null && mLinkageCallBack.hasLinkageView()) {
                    return dispatchLinkageTouch(event) || super.dispatchTouchEvent(event);
                } else {
                    return dispatchHorizontalOrVertical(event) || super.dispatchTouchEvent(event);
                }
            } else {
                if (toggleBodyOverScrollMode()) {
                    if (mLinkageCallBack != null && mLinkageCallBack.hasLinkageView()) {
                        // With hide adaptation on and the linked view expanded, vertical moves go
                        // straight to the children until the head reaches its reference height.
                        if (mVertical && mHeadChildHideAdaptation
                                && (mLinkageCallBack.getLinkageViewState() == LINKAGEVIEW_EXPANDED)
                                && !isHeadChildHidden()) {
                            return super.dispatchTouchEvent(event);
                        }
                        return dispatchLinkageTouch(event) || super.dispatchTouchEvent(event);
                    }
                    return dispatchWithHeadChild(event) || super.dispatchTouchEvent(event);
                }
                return super.dispatchTouchEvent(event);
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private void onScrollStart() {
    }

    private void startFlingScroll(int velocX, int velocY, int duration) {
        // The arguments are used as distances, not velocities: the scroller moves from its final
        // position by them over the given duration, and computeScroll applies the result to this
        // view.
        mBodyScroller.startScroll(
                mBodyScroller.getFinalX(), mBodyScroller.getFinalY(), velocX, velocY, duration);
        invalidate();
    }

    private void startBodyScroll(int velocX, int velocY) {
        // Same as startFlingScroll, but uses the scroller's default duration.
        mBodyScroller.startScroll(mBodyScroller.getFinalX(), mBodyScroller.getFinalY(), velocX, velocY);
        invalidate();
    }

    private void resetTouchPoints() {
        mLastY = 0;
        mLastX = 0;
    }

    private void scrollToAndRefresh(int x, int y) {
        // Each drag step reports the new offset to the listener right after moving.
        scrollTo(x, y);
        notifyOverScrollCurrent();
    }

    private void resetLinkageUp() {
        // During a drag, clears the top flag when the linked view is not expanded and the offset
        // is not negative, and the bottom flag when it is not collapsed and the offset is not
        // positive.
        if (mLinkageCallBack != null) {
            if (mLinkageCallBack.hasLinkageView()) {
                if (mLinkageCallBack.getLinkageViewState() != LINKAGEVIEW_EXPANDED
                        && getScrollY() >= 0) {
                    mTopOverScrolled = false;
                }
                if (mLinkageCallBack.getLinkageViewState() != LINKAGEVIEW_COLLAPSED
                        && getScrollY() <= 0) {
                    mBottomOverScrolled = false;
                }
            }
        }
    }

    private void scrollRelativeTo(int dx, int dy) {
        // Turns an absolute target into a delta from the scroller's final position, so
        // scrollRelativeTo(0, 0) animates back to the origin from wherever the last scroll was
        // headed.
        startBodyScroll(dx - mBodyScroller.getFinalX(), dy - mBodyScroller.getFinalY());
    }

    private void scrollRelative(int dx, int dy, int duration) {
        startFlingScroll(dx - mBodyScroller.getFinalX(), dy - mBodyScroller.getFinalY(), duration);
    }

    private void updateOverScrollFlags() {
        // Derives the flags from the sign of the offset caught on down: mOverY of -40 sets the top
        // flag, +40 the bottom one; a zero offset, or a flag already set, only logs.
        if (mOverY > 0 && !mBottomOverScrolled) {
            mBottomOverScrolled = true;
        } else if (mOverY < 0 && !mTopOverScrolled) {
            mTopOverScrolled = true;
        } else {
            Log.e(TAG, "scroll failed");
        }

        if (mOverX > 0 && !mRightOverScrolled) {
            mRightOverScrolled = true;
        } else if (mOverX < 0 && !mLeftOverScrolled) {
            mLeftOverScrolled = true;
        } else {
            Log.e(TAG, "invalid scroll");
        }
    }

    private void clearPendingDownFlag() {
        if (mDownPending) {
            mDownPending = false;
        }
    }

    private void notifyOverScrollCurrent() {
        // Reports the absolute scroll to each edge the body currently reports reached, so a body
        // that fits entirely gets both top and bottom calls with the same value.
        if (mOverScrollListener != null) {
            if (isLeftEdgeReached()) {
                mOverScrollListener.onLeftOverScroll(Math.abs(getScrollX()));
            }
            if (isRightEdgeReached()) {
                mOverScrollListener.onRightOverScroll(Math.abs(getScrollX()));
            }
            if (isTopEdgeReached()) {
                mOverScrollListener.onTopOverScroll(Math.abs(getScrollY()));
            }
            if (isBottomEdgeReached()) {
                mOverScrollListener.onBottomOverScroll(Math.abs(getScrollY()));
            }
        }
    }

    private void notifyOverScrollFromFling() {
        // During a body-scroller animation, reports by the edge flags instead of edge tests, using
        // the scroller's current position.
        if (mOverScrollListener != null) {
            if (mLeftOverScrolled) {
                mOverScrollListener.onLeftOverScroll(Math.abs(mBodyScroller.getCurrX()));
            }
            if (mRightOverScrolled) {
                mOverScrollListener.onRightOverScroll(Math.abs(mBodyScroller.getCurrX()));
            }
            if (mTopOverScrolled) {
                mOverScrollListener.onTopOverScroll(Math.abs(mBodyScroller.getCurrY()));
            }
            if (mBottomOverScrolled) {
                mOverScrollListener.onBottomOverScroll(Math.abs(mBodyScroller.getCurrY()));
            }
        }
    }

    private void notifySpringBackOverScroll() {
        // During spring-back, reports by edge tests, using the spring helper's current position.
        if (mOverScrollListener != null && mSpringBackHelper != null) {
            if (isLeftEdgeReached()) {
                mOverScrollListener.onLeftOverScroll(Math.abs(mSpringBackHelper.getCurrX()));
            }
            if (isRightEdgeReached()) {
                mOverScrollListener.onRightOverScroll(Math.abs(mSpringBackHelper.getCurrX()));
            }
            if (isTopEdgeReached()) {
                mOverScrollListener.onTopOverScroll(Math.abs(mSpringBackHelper.getCurrY()));
            }
            if (isBottomEdgeReached()) {
                mOverScrollListener.onBottomOverScroll(Math.abs(mSpringBackHelper.getCurrY()));
            }
        }
    }

    private void notifyOverScrollZero() {
        // Sends zero to all four edges once per over-scroll episode; the move handlers clear the
        // flag when the offset returns to 0 so the next episode can report again. Callers make
        // sure a listener is set.
        if (!mOverScrollNotified) {
            mOverScrollNotified = ENABLED_DEFAULT;
            mOverScrollListener.onLeftOverScroll(0);
            mOverScrollListener.onRightOverScroll(0);
            mOverScrollListener.onTopOverScroll(0);
            mOverScrollListener.onBottomOverScroll(0);
        }
    }

    private boolean onTouchDown(MotionEvent event) {
        int tempY;
        int tempX;
        mActionSent = true;
        // Any bounce and fling from an earlier gesture stop before the new down is recorded, and
        // the baselines are zeroed so the first move only sets a reference.
        mBounceRunnable.cancel();
        mFlingRunner.stopFling();
        mFlingVelocity = 0;
        mDownY = event.getY();
        mLastY = 0;
        mDownX = event.getX();
        mLastX = 0;
        // A finger that catches the layout mid-animation continues from where it is: the spring
        // helper's position if it is running, otherwise the body scroller's.
        if (!mSpringBackHelper.isFinished()) {
            tempY = mSpringBackHelper.getCurrY();
            tempX = mSpringBackHelper.getCurrX();
        } else {
            tempY = mBodyScroller.getCurrY();
            tempX = mBodyScroller.getCurrX();
        }
        mOverY = tempY;
        mOverX = tempX;
        updateBodyHitRect(mBodyChild, event);
        if (mOverY == 0) {
            mTopOverScrolling = false;
        }
        if (mOverX == 0) {
            mLeftOverScrolling = false;
        }
        // With a non-zero offset both animations are frozen at the caught position and the edge
        // flags are rebuilt from its sign, so the move handlers continue the drag from there.
        if (mOverX != 0 || mOverY != 0) {
            mDownPending = true;
            mScrollAnimating = true;
            mSpringBackPending = false;
            onScrollStart();
            updateOverScrollFlags();
            mSpringBackHelper.abortAnimation();
            mBodyScroller.abortAnimation();
        }
        resetLinkageState();
        // Returning true while any edge flag is set keeps this down from the children, since the
        // layout, not the body, owns the drag.
        if (mTopOverScrolled || mBottomOverScrolled) {
            return true;
        }
        if (mLeftOverScrolled || mRightOverScrolled) {
            return true;
        }
        // The orientation is resolved only on a down that does not take over the drag.
        ensureOrientation();
        return false;
    }

    private boolean handleVerticalMove(MotionEvent event) {
        float deltaY;
        clearPendingDownFlag();
        // The first move after a reset only records a baseline. Afterwards, a finger moving up
        // (mLastY 500 to y 480) gives a positive delta that, after damping, pushes mOverY toward
        // the bottom side.
        if (mLastY == 0) {
            mLastY = event.getY();
            return true;
        }
        deltaY = mLastY - event.getY();
        mOverY += computeCurvedDelta(deltaY, mOverY);
        mLastY = event.getY();
        resetLinkageUp();

        // An over-scroll cannot cross to the other side of zero: a top drag stops at 0 instead of
        // turning into a bottom offset, and a bottom drag the same way.
        if (mTopOverScrolled && mOverY > 0) {
            mOverY = 0;
        }
        if (mBottomOverScrolled && mOverY < 0) {
            mOverY = 0;
        }
        scrollToAndRefresh(mOverX, mOverY);
        // When a top drag returns to zero, the child gets a cancel and false is returned so the
        // caller replays a down and the body takes over; only a body with nothing to scroll
        // outside linkage mode keeps the gesture here by returning true.
        if (mTopOverScrolled && !mBottomOverScrolled && mOverY == 0) {
            mTopOverScrolled = false;
            mLastY = 0;
            if (mOverScrollListener != null && mOverScrollNotified) {
                mOverScrollNotified = false;
            }
            if (mLinkageCallBack != null && mLinkageCallBack.hasLinkageView()
                    && isBottomEdgeReached() && isTopEdgeReached()) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return false;
            } else if (!canScrollVertically()) {
                return true;
            } else {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return false;
            }
        } else if (mBottomOverScrolled && !mTopOverScrolled && mOverY == 0) {
            mBottomOverScrolled = false;
            mLastY = 0;
            if (mOverScrollListener != null && mOverScrollNotified) {
                mOverScrollNotified = false;
            }
            if (mLinkageCallBack != null && mLinkageCallBack.hasLinkageView()
                    && isBottomEdgeReached() && isTopEdgeReached()) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return false;
            } else if (!canScrollVertically()) {
                return true;
            } else {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return false;
            }
        }
        return true;
    }

    private boolean handleVerticalTouch(MotionEvent event) {
        boolean canOverScroll;
        // The slop check runs before the baseline test so the first move after a reset still
        // counts toward the slop.
        checkScrollSlop(event.getX(), event.getY());

        float moveY = event.getY();
        if (mLastY == 0) {
            mLastY = event.getY();
            return false;
        }
        // The loop body runs once: both edge checks run in order and the break follows.
        while (true) {
            /* check whether the top edge starts to over scroll */
            canOverScroll = canOverScrollBottomFling(moveY);
            // A layout already scrolled to the positive side cannot start a top over-scroll.
            if (getScrollY() > 0) {
                canOverScroll = false;
            }
            if (!mTopOverScrolled && canOverScroll) {
                mLastY = event.getY();
                mTopOverScrolled = canOverScroll;
                // Starting the over-scroll sends the child a cancel so it stops scrolling; if the
                // linked view is not expanded or the head is not at its reference height, the flag
                // is undone and the child gets the event as a normal move instead.
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (mLinkageCallBack != null && mLinkageCallBack.hasLinkageView()
                        && mLinkageCallBack.getLinkageViewState()
                        != LINKAGEVIEW_EXPANDED) {
                    mTopOverScrolled = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                if (!isHeadChildHidden()) {
                    mTopOverScrolled = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                super.dispatchTouchEvent(event);
                return true;
            } else {
                mTopOverScrolled = canOverScroll;
            }
            /* check whether the bottom edge starts to over scroll */
            canOverScroll = canOverScrollTop(moveY);
            if (!mBottomOverScrolled && canOverScroll) {
                mLastY = event.getY();
                mBottomOverScrolled = canOverScroll;
                // Same start logic at the bottom edge, blocked when the linked view is not
                // collapsed or, with hide adaptation on, while the head is still showing at the
                // bottom.
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (mLinkageCallBack != null && mLinkageCallBack.hasLinkageView()
                        && mLinkageCallBack.getLinkageViewState()
                        != LINKAGEVIEW_COLLAPSED) {
                    mBottomOverScrolled = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                if (mHeadChildHideAdaptation && !isBodyAtBottomWithHeadVisible()) {
                    mBottomOverScrolled = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                super.dispatchTouchEvent(event);
                return true;
            } else {
                mBottomOverScrolled = canOverScroll;
            }
            break;
        }
        // When no edge starts, the baseline moves on and false lets the caller pass the event to
        // the children.
        mLastY = event.getY();
        return false;
    }

    private boolean handleHorizontalMove(MotionEvent event) {
        clearPendingDownFlag();

        // The horizontal drag follows handleVerticalMove: baseline first, damped delta, a clamp at
        // zero, then one scrollTo with the current vertical offset.
        if (mLastX == 0) {
            mLastX = event.getX();
            return true;
        }
        float deltaX = mLastX - event.getX();
        mOverX += computeCurvedDelta(deltaX, mOverX);
        mLastX = event.getX();
        if (mLeftOverScrolled && mOverX > 0) {
            mOverX = 0;
        }
        if (mRightOverScrolled && mOverX < 0) {
            mOverX = 0;
        }
        scrollToAndRefresh(mOverX, mOverY);

        // Back at zero both horizontal flags clear; true keeps the gesture only when the body has
        // nothing to scroll horizontally, while false lets the caller replay a down to the body.
        if (mLeftOverScrolled && !mRightOverScrolled && mOverX == 0) {
            mLastX = 0;
            mRightOverScrolled = false;
            mLeftOverScrolled = false;
            if (mOverScrollListener != null && mOverScrollNotified) {
                mOverScrollNotified = false;
            }
            return !canScrollHorizontally();
        } else if (mRightOverScrolled && !mLeftOverScrolled && mOverX == 0) {
            mLastX = 0;
            mRightOverScrolled = false;
            mLeftOverScrolled = false;
            if (mOverScrollListener != null && mOverScrollNotified) {
                mOverScrollNotified = false;
            }

            return !canScrollHorizontally();
        } else {
            return true;
        }
    }

    private boolean handleHorizontalTouch(MotionEvent event) {
        checkScrollSlop(event.getX(), event.getY());
        float moveX = event.getX();
        if (mLastX == 0) {
            mLastX = event.getX();
            return false;
        }

        // Tests the left edge first (position moving right), then the right edge (position moving
        // left); whichever starts first cancels the child's gesture and consumes the event.
        boolean canOverScroll = canOverScrollBottom(moveX);
        if (!mLeftOverScrolled && canOverScroll) {
            mLastX = event.getX();
            mLeftOverScrolled = canOverScroll;
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event);
            return true;
        } else {
            mLeftOverScrolled = canOverScroll;
        }
        canOverScroll = canOverScrollLeft(moveX);
        if (!mRightOverScrolled && canOverScroll) {
            mLastX = event.getX();
            mRightOverScrolled = canOverScroll;
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event);
            return true;
        } else {
            mRightOverScrolled = canOverScroll;
        }
        mLastX = event.getX();
        return false;
    }

    private void ensureOrientation() {
        // Runs once per view; mEdgeSize is set to the height or width of the resolved axis.
        if (!mOrientationResolved) {
            boolean[] orientation = resolveScrollOrientation();
            mHorizontal = orientation[0];
            boolean vertical = orientation[1];
            mVertical = vertical;
            mOrientationResolved = true;

            if (mVertical) {
                mEdgeSize = getHeight();
            } else {
                mEdgeSize = getWidth();
            }
        }
    }

    private MotionEvent replayAsDownHorizontal(MotionEvent event) {
        // Zeroing the offset and baseline makes the next drag start fresh.
        mLastX = 0;
        mOverX = 0;
        if (mOverScrollListener != null) {
            notifyOverScrollZero();
        }

        // The synthetic down uses the event's own time for both down and event time, and is moved
        // to the event's local position because dispatch expects local coordinates; it is recycled
        // right after dispatch.
        MotionEvent tempEvent =
                MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_DOWN,
                        event.getRawX(), event.getRawY(), event.getMetaState());
        tempEvent.setLocation(event.getX(), event.getY());
        // Clearing mActionSent means the up that ends this gesture becomes a cancel unless
        // checkEdgeEvent finds the body still able to scroll.
        mActionSent = false;
        super.dispatchTouchEvent(tempEvent);
        tempEvent.recycle();
        // The original event is changed to a move and returned, so the caller's dispatch follows
        // the synthetic down with a move at the same point.
        event.setAction(MotionEvent.ACTION_MOVE);
        mLastTouchX = (int) event.getX();
        return event;
    }

    /**
     * Vertical counterpart of replayAsDownHorizontal; it records mLastTouchY for checkEdgeEvent.
     */
    private MotionEvent replayAsDownVertical(MotionEvent event) {
        mLastY = 0;
        mOverY = 0;
        if (mOverScrollListener != null) {
            notifyOverScrollZero();
        }

        MotionEvent tempEvent =
                MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_DOWN,
                        event.getRawX(), event.getRawY(), event.getMetaState());
        tempEvent.setLocation(event.getX(), event.getY());
        mActionSent = false;
        super.dispatchTouchEvent(tempEvent);
        tempEvent.recycle();
        event.setAction(MotionEvent.ACTION_MOVE);
        mLastTouchY = (int) event.getY();
        return event;
    }

    @Override
    protected void onFinishInflate() {
        int childCount = getChildCount();
        // When several children match the listed scrollable types, the last one becomes the body,
        // since each match replaces the previous one.
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            if (view instanceof AbsListView
                    || view instanceof ScrollView
                    || view instanceof RecyclerView
                    || view instanceof ViewPager
                    || view instanceof HorizontalScrollView) {
                mBodyChild = view;
            } else {
                Log.e(TAG, "invalid view");
            }
        }

        if (mBodyChild == null) {
            Log.w(
                    TAG,
                    "onFinishInflate: can't find bodyChild, if you need a bodyChild, "
                            + "please add one with method");
        } else {
            // The mode is forced to OVER_SCROLL_NEVER here without saving it into
            // mBodyOverScrollMode, which only setBodyChild fills.
            mBodyChild.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        if (mHeadChild == null) {
            Log.w(TAG, "onFinishInflate: if you need a subChild, please add one with method");
        }

        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new detector is made on each attach; until then dispatchTouchEvent skips fling
        // detection because the field is null.
        mGestureDetector = new GestureDetector(getContext(), new FlingGestureListener());
    }

    private void notifyFlingEdge(float velocity) {
        // Picks an edge from the body's edge state, returns early unless the fling started from
        // that edge and the fling switch tested for it is on, then starts the bounce toward that
        // edge.
        EdgeDirection edge = EdgeDirection.TOP;
        boolean hasLinkageView =
                mLinkageCallBack != null && mLinkageCallBack.hasLinkageView();

        if (mVertical && !hasLinkageView) {
            boolean useful = false;

            if (isTopEdgeReached()) {
                edge = EdgeDirection.TOP;
                useful = (mFlingStartEdge == FlingStartEdgeDirection.TOP) ? true : false;
                if (!mTopOverFlingEnable || !useful) {
                    return;
                }
            } else {
                edge = EdgeDirection.BOTTOM;
                useful = (mFlingStartEdge == FlingStartEdgeDirection.BOTTOM) ? true : false;
                if (!mBottomOverFlingEnable || !useful) {
                    return;
                }
            }
        } else {
            boolean useful = false;
            if (!isRightEdgeReached()) {
                edge = EdgeDirection.LEFT;
                useful = (mFlingStartEdge == FlingStartEdgeDirection.LEFT) ? true : false;
                if (!mRightOverFlingEnable || !useful) {
                    return;
                }
            } else {
                edge = EdgeDirection.RIGHT;
                useful = (mFlingStartEdge == FlingStartEdgeDirection.RIGHT) ? true : false;
                if (!mLeftOverFlingEnable || !useful) {
                    return;
                }
            }
        }
        mBounceRunnable.startBounce(velocity, edge);
    }

    private boolean[] resolveScrollOrientation() {
        // With a check listener, its direction code decides; a code that is neither constant
        // leaves both axes false, so moves take no over-scroll path and no spring-back runs.
        boolean horizontal;
        boolean vertical;
        if (mCheckListener == null) {
            // List, scroll and web views are vertical; a RecyclerView follows its layout manager;
            // horizontal scroll views and view pagers are horizontal; anything else is vertical.
            if (!(mBodyChild instanceof AbsListView)
                    && !(mBodyChild instanceof ScrollView)
                    && !(mBodyChild instanceof WebView)) {
                if (mBodyChild instanceof RecyclerView) {
                    RecyclerView.LayoutManager manager = ((RecyclerView) mBodyChild).getLayoutManager();
                    int orientation = NEGATIVE_ONE;

                    if (manager instanceof StaggeredGridLayoutManager) {
                        orientation = ((StaggeredGridLayoutManager) manager).getOrientation();
                    } else if (manager instanceof LinearLayoutManager) {
                        orientation = ((LinearLayoutManager) manager).getOrientation();
                    } else if (manager instanceof HwLinearLayoutManager) {
                        orientation = ((HwLinearLayoutManager) manager).getOrientation();
                    } else {
                        orientation = OrientationHelper.VERTICAL;
                    }
                    // An unknown or missing manager falls back to the vertical orientation.
                    horizontal = (orientation == OrientationHelper.HORIZONTAL);
                    vertical = (orientation == OrientationHelper.VERTICAL);
                } else if (mBodyChild instanceof HorizontalScrollView
                        || mBodyChild instanceof ViewPager) {
                    horizontal = true;
                    vertical = false;
                } else {
                    horizontal = false;
                    vertical = true;
                }
            } else {
                horizontal = false;
                vertical = true;
            }
        } else {
            int orientation = mCheckListener.setChildViewScrollDirection();

            horizontal = (orientation == OVERSCROLL_HORIZONTAL);
            vertical = (orientation == OVERSCROLL_VERTICAL);
        }
        return new boolean[]{horizontal, vertical};
    }

    /**
     * Static, shared by all instances: builds normalized spline tables once, then setupPhysics and
     * buildDistances scale them for the current fling's velocity.
     */
    private static class FlingSpline {
        private static final float TWO = 2.0f;
        private static final float THREE = 3.0f;
        private static final float EPSILON = 0.00001f;

        private static final float PHYSICAL_COEFFICIENT = 0.84f;
        private static final float INFLEXION = 0.78f;

        private static final float DECAY_BASE = 0.9f;
        private static final float DECAY_EXPONENT =
                (float) (Math.log(INFLEXION) / Math.log(DECAY_BASE));

        private static final float MAX_VELOCITY = 2000.0f;
        private static final float MILLIS_PER_SECOND = 1000.0f;

        private static final float INCHES_PER_METER = 39.37f;

        private static final float BASE_DPI = 160.0f;

        private static final float INCHES_GRAVITY = 386.0878f;

        private static final float START_TANGENT = 0.35f;

        private static final float END_TANGENT = 0.175f;

        private static final float START_TANGENT_ALT = 0.35000002f;

        private static final float HALF = 0.5f;

        private static final float ONE = 1.0f;

        private static final int SPLINE_SAMPLES = 100;

        private static final float[] SPLINE_POSITIONS = new float[SPLINE_SAMPLES + 1];

        private static final float[] SPLINE_DISTANCES = new float[SPLINE_SAMPLES + 1];

        /**
         * Both scales are static and rewritten by each fling, so layouts share the most recent
         * values.
         */
        private static int mVelocityScale;

        private static int mDistanceScale;

        static {
            float startPos = 0.0f;
            float endPos = 0.0f;
            // create spline
            for (int index = 0; index < SPLINE_SAMPLES; ++index) {
                float curTime = index / (float) SPLINE_SAMPLES;
                float nextTime;
                float revT;
                float tCube;
                float dropCoff;
                float beginPos = ONE;
                while (true) {
                    nextTime = startPos + (beginPos - startPos) / TWO;
                    revT = ONE - nextTime;
                    tCube = nextTime * nextTime * nextTime;
                    dropCoff = THREE * nextTime * revT;
                    float interVal = tCube + dropCoff * (nextTime * START_TANGENT_ALT + revT * END_TANGENT);
                    if (Math.abs(interVal - curTime) < EPSILON) {
                        break;
                    } else if (interVal > curTime) {
                        beginPos = nextTime;
                    } else {
                        startPos = nextTime;
                    }
                }
                SPLINE_POSITIONS[index] = tCube + dropCoff * (revT * HALF + nextTime);
                float beginDis = ONE;
                while (true) {
                    nextTime = endPos + (beginDis - endPos) / TWO;
                    revT = ONE - nextTime;
                    tCube = nextTime * nextTime * nextTime;
                    dropCoff = THREE * nextTime * revT;
                    float interVal = tCube + dropCoff * (revT * HALF + nextTime);
                    if (Math.abs(interVal - curTime) < EPSILON) {
                        break;
                    } else if (interVal > curTime) {
                        beginDis = nextTime;
                    } else {
                        endPos = nextTime;
                    }
                }
                SPLINE_DISTANCES[index] = tCube + dropCoff
                        * (nextTime * START_TANGENT_ALT + revT * END_TANGENT);
            }
            // Both tables end exactly at 1.
            SPLINE_POSITIONS[SPLINE_SAMPLES] = SPLINE_DISTANCES[SPLINE_SAMPLES] = ONE;
        }

        private static final float[] mDistanceTable = new float[SPLINE_SAMPLES + 1];

        private static final float[] mVelocityTable = new float[SPLINE_SAMPLES + 1];

        private static float mScrollFriction;

        private static float mPhysicalScale;

        static {
            // Read once when the class loads, so later changes to the platform's scroll friction
            // are not seen.
            mScrollFriction = ViewConfiguration.getScrollFriction();
        }

        private static void setupPhysics(Context context, int velocity) {
            // Sets the physical scale from the screen density, then the duration and distance for
            // this velocity; each of the first 100 table entries uses the slope between adjacent
            // spline positions as a velocity factor. Index 100 is never written here and keeps 0.
            mPhysicalScale =
                    BASE_DPI * context.getResources().getDisplayMetrics().density
                            * INCHES_GRAVITY
                            * PHYSICAL_COEFFICIENT;
            mVelocityScale = computeFlingDuration(velocity);
            mDistanceScale = computeFlingDistance(velocity);
            for (int index = 0; index < SPLINE_SAMPLES; ++index) {
                float curTime = index / (float) SPLINE_SAMPLES;
                float nextTime = (index + 1) / (float) SPLINE_SAMPLES;
                float disBetweenAdjacent = SPLINE_POSITIONS[index + 1] - SPLINE_POSITIONS[index];
                float timeBetweenAdjacent = nextTime - curTime;
                float velocityCoeff = disBetweenAdjacent / timeBetweenAdjacent;
                float interpValue =
                        ValueUtil.mapValue(curTime, curTime, velocityCoeff,
                                SPLINE_POSITIONS[index]);
                mDistanceTable[index] = interpValue * mDistanceScale;
                // The velocity table is in units per second: the factor times distance over the
                // duration in milliseconds, times 1000.
                mVelocityTable[index] = velocityCoeff * mDistanceScale / mVelocityScale * MILLIS_PER_SECOND;
            }
        }

        private static float[] getDistanceTable() {
            return mDistanceTable;
        }

        private static int findNearestIndex(int val) {
            // Adds the absolute value to a copy of the velocity table, sorts it in descending
            // order and takes the position where it lands. Example: sorted [900, 500, 300, 100]
            // with 300 the value gives index 2; both neighbours are 200 away, so 2 is returned.
            // The first position maps to 0 and the last to the table's last index.
            ArrayList<Float> tmp = new ArrayList<>(mVelocityTable.length + 1);
            for (float item : mVelocityTable) {
                tmp.add(item);
            }
            float value = Math.abs(val);
            tmp.add(value);
            Collections.sort(tmp, Collections.reverseOrder());
            int index = tmp.indexOf(value);

            if (index <= 0) {
                return 0;
            }
            if (index >= tmp.size() - 1) {
                return mVelocityTable.length - 1;
            }
            int leftIndex = index - 1;
            int rightIndex = index + 1;
            float offsetLeft = Math.abs(tmp.get(leftIndex) - value);
            float offsetRight = Math.abs(tmp.get(rightIndex) - value);

            if (offsetLeft < offsetRight) {
                return leftIndex;
            } else {
                return index;
            }
        }

        private static float[] getVelocityTable() {
            return mVelocityTable;
        }

        private static double computeLogDecay(int velocity) {
            // Zero velocity gives a log of negative infinity, which the duration and distance
            // formulas turn into 0 because DECAY_EXPONENT is greater than 1.
            return Math.log(Math.abs(velocity) * START_TANGENT / (mScrollFriction * mPhysicalScale));
        }

        private static float[] buildDistances(int velocity) {
            // Also rewrites the shared mVelocityScale; each normalized spline distance is
            // multiplied by that duration value.
            mVelocityScale = computeFlingDuration(velocity);
            float[] distances = new float[SPLINE_DISTANCES.length];
            for (int index = 0; index < SPLINE_DISTANCES.length; ++index) {
                distances[index] = mVelocityScale * SPLINE_DISTANCES[index];
            }
            return distances;
        }

        private static int computeFlingDistance(int velocity) {
            double logDecay = computeLogDecay(velocity);
            double decayExponent = DECAY_EXPONENT;
            // Distance equals friction times physical scale times exp(DECAY_EXPONENT /
            // (DECAY_EXPONENT - 1) times the log decay).
            double expLogDecay = decayExponent / (decayExponent - 1.0) * logDecay;
            return (int) (mScrollFriction * mPhysicalScale * Math.exp(expLogDecay));
        }

        private static int computeFlingDuration(int velocity) {
            double logDecay = computeLogDecay(velocity);
            // Duration in milliseconds is 1000 times exp(log decay / (DECAY_EXPONENT - 1)).
            return (int) (MILLIS_PER_SECOND * Math.exp(logDecay / (DECAY_EXPONENT - 1.0)));
        }
    }

    // fling and edge bounce related class belows
    private class OverScrollBounceRunnable implements Runnable {

        /**
         * Scales both the animated range and the duration taken from the spline distances.
         * Example: a range of 800 animates from 0 to 80, and a start offset of 1200 gives 120 ms
         * with an interpolator factor of 2.5.
         */
        private static final float DURATION_FACTOR = 0.1f;

        private EdgeDirection mEdge;

        private float mStartOffset;

        private float mRange;

        private boolean mCancelled;

        /**
         * Called directly from startBounce, not posted; the animator schedules its own frames.
         */
        @Override
        public void run() {
            ValueAnimator anim = ValueAnimator.ofInt(0, (int) (mRange * DURATION_FACTOR));
            anim.setInterpolator(new DecelerateInterpolator(mStartOffset / mRange + ONE));
            anim.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        // lastValue lives in this animation's listener, so each bounce turns the
                        // animated value into per-frame increments starting at 0.
                        int lastValue = 0;
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animation == null) {
                                Log.w(TAG, "onAnimationUpdate: animation is null");
                                return;
                            }
                            Object animatedValue = animation.getAnimatedValue();
                            if (animatedValue != null) {
                                int currentValue = (Integer) animatedValue;
                                int deltaY = currentValue - lastValue;
                                lastValue = currentValue;
                                if (deltaY > 0) {
                                    scrollBack(deltaY);
                                }
                            }
                        }
                    });
            anim.addListener(
                    new AnimatorListenerAdapter() {
                        // Once the animation ends the layout always scrolls back to the origin;
                        // this end listener does not check mCancelled.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scrollRelativeTo(0, 0);
                        }
                    });
            anim.setDuration((long) (mStartOffset * DURATION_FACTOR));
            anim.start();
        }

        private void scrollBack(int Offset) {
            // Moves the body scroller by the increment toward the edge's side: negative for top or
            // left, positive for bottom or right. After cancel, increments are ignored.
            if (!mCancelled) {
                switch (mEdge) {
                    case TOP:
                        startBodyScroll(0, -Offset);
                        break;
                    case BOTTOM:
                        startBodyScroll(0, Offset);
                        break;
                    case LEFT:
                        startBodyScroll(-Offset, 0);
                        break;
                    case RIGHT:
                        startBodyScroll(Offset, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        public void cancel() {
            mCancelled = true;
        }

        private void startBounce(float velocity, EdgeDirection edge) {
            // The start offset comes from distances for the gesture's first recorded velocity, the
            // range from the distance table's last written entry, both measured from the table
            // index nearest the given velocity. If the index check fails, the previous offset and
            // range are kept.
            mCancelled = false;
            mEdge = edge;

            float[] dStartOffset = FlingSpline.buildDistances((int) mFlingVelocity);
            float[] dRange = FlingSpline.getDistanceTable();

            int idx = FlingSpline.findNearestIndex((int) velocity);

            if (idx >= 0 && idx < dStartOffset.length && idx < dRange.length) {
                mStartOffset = dStartOffset[dStartOffset.length - ONE] - dStartOffset[idx];
                mRange = dRange[dRange.length - ONE - ONE] - dRange[idx];
            }

            run();
        }
    }

    private class FlingRunnable implements Runnable {
        /**
         * Runs once per animation frame while the head flinger moves: frames pass freely until the
         * body reports an edge, are then offered to a nested parent, and end by sending the
         * remaining velocity to the edge over-fling.
         */
        private static final long NO_TIME = -ONE;

        private boolean mFinished;

        private float mLastVelocity;

        private boolean mSwitchPending;

        private int mLastOffset;

        /**
         * NO_TIME marks both times as unset; resetFling restores that.
         */
        private long mStartTime = NO_TIME;

        private long mElapsedTime = NO_TIME;

        private void stopFling() {
            mFinished = true;
            resetFling();
            stopNestedScroll(ViewCompat.TYPE_TOUCH);
        }

        @Override
        public void run() {
            // A stopped or finished simulation ends the nested scroll and resets timing before
            // anything else runs.
            if (mFinished || !mHeadFlinger.computeScrollOffset()) {
                resetFling();
                stopNestedScroll(ViewCompat.TYPE_TOUCH);
                return;
            }
            boolean hasNoEdge = false;

            if (mVertical) {
                // hasNoEdge is true when the body reports either edge on the resolved axis.
                hasNoEdge = isBottomEdgeReached() || isTopEdgeReached();
            } else if (mHorizontal) {
                hasNoEdge = isLeftEdgeReached() || isRightEdgeReached();
            } else {
                Log.e(TAG, "invalid scroll");
            }

            float currentVelocity = mHeadFlinger.getCurrVelocity();

            // Once the simulated speed drops to the platform's minimum fling velocity the run ends
            // without an edge fling.
            if (currentVelocity <= mViewConfig.getScaledMinimumFlingVelocity()) {
                stopNestedScroll(ViewCompat.TYPE_TOUCH);
                return;
            }

            recordTime();

            // Away from the edges only the offset is tracked, so the first delta offered at an
            // edge starts from the previous frame's position.
            if (!hasNoEdge) {
                mLastOffset = mHeadFlinger.getCurrY();
                postOnAnimation(this);
                return;
            }

            int curOffset = mHeadFlinger.getCurrY();
            boolean dispatched = dispatchScrollDelta(curOffset);

            mLastOffset = curOffset;
            if (dispatched) {
                postOnAnimation(this);
                return;
            }

            // When no nested parent took the delta, the nested scroll ends and the layout
            // over-flings with the current speed and the recorded elapsed time.
            stopNestedScroll(ViewCompat.TYPE_TOUCH);
            flingEdge(currentVelocity, mElapsedTime);
        }

        private void startFling(float velocityX, float velocityY) {
            mFinished = false;

            if (mVertical) {
                // Vertical flings start at 0 on Y with unbounded limits, and mSwitchPending makes
                // the first offered delta start the nested scroll.
                mSwitchPending = true;
                mLastVelocity = velocityY;
                mLastOffset = 0;

                mHeadFlinger.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }

            if (mHorizontal) {
                mLastVelocity = velocityX;
                mHeadFlinger.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            }

            postOnAnimation(this);
        }

        private void flingEdge(float velocity, long time) {
            // The edge fling runs only when there is no head or the head scrolls with the body.
            // The speed keeps its magnitude but takes the sign of the start velocity: a start of
            // -3000 with 1200 left gives -1200.
            boolean dispatchToHeadView = ((mHeadChild != null) && !mHeadChildScrollWithBody)
                    ? false : true;

            if (dispatchToHeadView) {
                float velocityAbs = Math.abs(velocity);
                float signum = mLastVelocity;
                float velocityFinal = velocityAbs * Math.signum(signum);
                handleFling(velocityFinal, time);
            }
        }

        private void recordTime() {
            // The first frame stores the start time and the second stores the elapsed time; later
            // frames keep it, so it measures the gap between the first two timed frames.
            if (mStartTime == NO_TIME) {
                long currentTime = System.currentTimeMillis();
                mStartTime = currentTime;
            } else if (mElapsedTime == NO_TIME) {
                mElapsedTime = System.currentTimeMillis() - mStartTime;
            }
        }

        private void resetFling() {
            mSwitchPending = false;
            mStartTime = NO_TIME;
            mElapsedTime = NO_TIME;
        }

        private boolean dispatchScrollDelta(int currentOffset) {
            // Horizontal flings and disabled nested scrolling never consume.
            boolean isConsumed = false;

            if (mHorizontal) {
                isConsumed = false;
                return isConsumed;
            }

            if (!isNestedScrollingEnabled()) {
                isConsumed = false;
                return isConsumed;
            }
            if (mSwitchPending) {
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
                mSwitchPending = false;
            }
            // A positive Y velocity makes the simulated offset grow, so the delta is negative:
            // last 100 and current 130 give -30, sent as unconsumed scroll unless the linked view
            // is expanded. A positive delta goes through pre-scroll, and a zero delta counts as
            // consumed whenever a parent exists, so frames keep coming.
            int dispatchOffset = mLastOffset - currentOffset;
            if (dispatchOffset > 0) {
                mNestedConsumed[0] = 0;
                mNestedConsumed[ONE] = 0;
                isConsumed = dispatchNestedPreScroll(0, dispatchOffset,
                        mNestedConsumed, mNestedOffset, ViewCompat.TYPE_TOUCH);
            } else if (dispatchOffset < 0) {
                boolean canConsumed = false;
                if (mLinkageCallBack != null) {
                    canConsumed = mLinkageCallBack.getLinkageViewState() == LINKAGEVIEW_EXPANDED;
                }
                if (!canConsumed) {
                    isConsumed = dispatchNestedScroll(0, 0, 0, dispatchOffset, null,
                            ViewCompat.TYPE_TOUCH);
                }
            } else {
                isConsumed = hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
            }
            return isConsumed;
        }
    }

    /**
     * FlingStartEdgeDirection
     */
    public enum FlingStartEdgeDirection {
        /**
         * Set from the fling velocity's sign: positive Y is TOP, negative Y is BOTTOM, positive X
         * is LEFT, negative X is RIGHT.
         */
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    /**
     * EdgeDirection
     */
    private enum EdgeDirection {
        /**
         * Selects the scroll direction in OverScrollBounceRunnable.scrollBack.
         */
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    /**
     * FlingGestureListener
     */
    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Keeps the first velocity of the gesture, then ignores flings while any edge flag is set
         * or the body is a ViewPager. A fling counts as horizontal only when both its span and its
         * velocity are larger on X. Example: vx -2000, vy 300 with spans 400 and 50 gives RIGHT.
         * The start edge is recorded even outside the body; only flings begun in the body run. The
         * result is always false.
         */
        @Override
        public boolean onFling(
                MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
            boolean isflingVertical;
            boolean isflingHorizontal;
            FlingStartEdgeDirection startDirection = FlingStartEdgeDirection.LEFT;

            if (firstEvent == null || secondEvent == null) {
                Log.w(TAG, "onFling: event first or event second is null");
                return false;
            }
            if (mFlingVelocity == 0) {
                mFlingVelocity = mVertical ? velocityY : velocityX;
            }

            boolean canOverScrollScrollVertical = (mTopOverScrolled || mBottomOverScrolled);
            boolean canOverScrollScrollHorizontal = (mLeftOverScrolled || mRightOverScrolled);

            if (canOverScrollScrollVertical || canOverScrollScrollHorizontal) {
                return false;
            }

            if (mBodyChild instanceof ViewPager) {
                return false;
            }

            isflingVertical = Math.abs(firstEvent.getX() - secondEvent.getX())
                    > Math.abs(firstEvent.getY() - secondEvent.getY()) ? true : false;
            isflingHorizontal = Math.abs(velocityX) > Math.abs(velocityY) ? true : false;
            if (isflingVertical && isflingHorizontal) {
                if (velocityX > 0) {
                    startDirection = FlingStartEdgeDirection.LEFT;
                } else {
                    startDirection = FlingStartEdgeDirection.RIGHT;
                }
            } else {
                if (velocityY > 0) {
                    startDirection = FlingStartEdgeDirection.TOP;
                } else {
                    startDirection = FlingStartEdgeDirection.BOTTOM;
                }
            }
            mFlingStartEdge = startDirection;

            if (!mTouchInBody) {
                return false;
            }
            mFlingRunner.startFling(velocityX, velocityY);
            FlingSpline.setupPhysics(getContext(), mVertical ? (int) velocityY : (int) velocityX);
            return false;
        }
    }
}
