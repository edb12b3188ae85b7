/*
 * A RelativeLayout that takes part in the moveable-overlap system. It reports its shown area,
 * using its indicator-bar child when that is visible and the activity's rotate tip container
 * otherwise. moveBasedOn pads the layout around the excluded rectangles, a zoom bar and the
 * indicator-bar height, on the sides that setOrientation selects. Visibility is controlled by a
 * set of hiding ids: the layout becomes visible only when no id still hides it. Visibility changes
 * go to a listener, and refresh requests go to the main thread.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.commonui.ConsumerRouter;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.OverlappedView;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import androidx.activity.JobById;

/**
 * intelligence scene layout
 *
 */
public class IntelligenceSceneLayout extends RelativeLayout implements OverlappedView, Moveable, VisibleConflictable {
    private static final String TAG = IntelligenceSceneLayout.class.getSimpleName();
    /**
     * A height in dp, converted to pixels and subtracted from the bottom padding in moveBasedOn.
     */
    private static final int SINGLE_EFFECT_BAR_TOGGLE_HOLDER_HEIGHT = 63;
    /**
     * A base padding set from outside and added under each side of the computed padding.
     */
    private Rect paddingRectGap = new Rect();
    private ViewGroup mRotatableContainer = null;
    /**
     * Ids of callers that currently hide this layout; as a set, hiding with the same id twice
     * stores it once.
     */
    private Set<Integer> mHideMeIds = new HashSet<>(30);
    private SetVisibilityListener mSetVisibilityListener;
    private Refresher mRefresher;
    private int mOrientation;
    private View zoomBar;

    /**
     * runRefresh
     * @param mIntelligenceSceneLayout IntelligenceSceneLayout
     */
    public static void runRefresh(final IntelligenceSceneLayout mIntelligenceSceneLayout){
        // A static entry point that forwards to the private notifyRefresher.
        mIntelligenceSceneLayout.notifyRefresher();
    }

    public IntelligenceSceneLayout(Context context) {
        super(context, null);
    }

    public IntelligenceSceneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelligenceSceneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IntelligenceSceneLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
    }


    private View getIndicatorBar() {
        // Searches only the direct children for the indicator-bar id and returns null when none
        // matches.
        View indicatorBar = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int id = R.id.scene_indicator_bar_layout;
            if (childView != null && id == childView.getId()) {
                indicatorBar = childView;
                break;
            }
        }
        return indicatorBar;
    }

    private ViewGroup getRotateTipContainer() {
        // Looked up from the activity on first need, and cached only once it is found; a
        // non-activity context leaves it null.
        if (mRotatableContainer == null) {
            Context context = getContext();
            if (context instanceof Activity) {
                mRotatableContainer = ((Activity)context).findViewById(R.id.rotate_tip_container);
            }
        }
        return mRotatableContainer;
    }

    private void notifyRefresher() {
        // Does nothing when no refresher is set.
        Optional.ofNullable(mRefresher).ifPresent(new ConsumerRouter(2));
    }


    @Override
    public int getMovePriority() {
        return 4;
    }

    @Override
    public Rect getShownRect() {
        // Returns null while the layout is not VISIBLE. Otherwise a visible indicator bar gives
        // the rectangle in window coordinates, and failing that the rotate tip container does.
        if (getVisibility() != View.VISIBLE) {
            return null;
        }
        View indicatorBar = getIndicatorBar();
        if (indicatorBar != null && indicatorBar.getVisibility() == View.VISIBLE) {
            return DevkitUiUtil.getLocationInWindow(indicatorBar);
        }
        return DevkitUiUtil.getLocationInWindow(getRotateTipContainer());
    }

    public boolean hasIndicatorBar() {
        return getIndicatorBar() != null;
    }

    @Override
    public void moveBasedOn(List<Rect> excludeRectList) {
        // Example at 0 or 180 degrees: with a base gap of 0, a computed bottom padding of 200, no
        // zoom-bar addition and an indicator height of 189 px, the bottom padding is 200 - 189 =
        // 11. The left and right padding are then the base gap alone.
        Rect padding = UiUtil.getPaddingBasedOnRects(this, excludeRectList);
        final int indicatorBarHight = AppUtil.dpToPixel(SINGLE_EFFECT_BAR_TOGGLE_HOLDER_HEIGHT);
        if (getContext() instanceof Activity) {
            // The zoom bar is looked up again on each call. Its holder height is added only when
            // it is shown and the computed bottom padding is 0.
            zoomBar = ((Activity) getContext()).findViewById(R.id.zoom_bar_layout);
        }
        // 因变焦条移位而引入的额外高度
        final int zoomBarAddHeight = (zoomBar != null && zoomBar.isShown() && padding.bottom == 0)
                ? AppUtil.getDimensionPixelSize(R.dimen.zoom_holder_height) : 0;
        // At 90 and 270 degrees the computed left and right padding are applied too; at 0 and 180
        // they are dropped.
        if (mOrientation != 0 && mOrientation != 180) {
            setPadding(paddingRectGap.left + padding.left,
                    paddingRectGap.top + padding.top,
                    paddingRectGap.right + padding.right,
                    paddingRectGap.bottom + zoomBarAddHeight + padding.bottom - indicatorBarHight);
        } else {
            setPadding(paddingRectGap.left,
                    paddingRectGap.top + padding.top,
                    paddingRectGap.right,
                    paddingRectGap.bottom + zoomBarAddHeight + padding.bottom - indicatorBarHight);
        }
    }

    public void refresh() {
        // Posts the job to the main thread, so callers on any thread may request a refresh.
        HandlerThreadUtil.runOnMainThread(new JobById(this, 12));
    }

    @Override
    public void setAlpha(float alpha) {
        // Every alpha change triggers a refresh.
        super.setAlpha(alpha);
        refresh();
    }

    @Override
    public void setOnSetVisibilityListener(SetVisibilityListener setVisibilityLis) {
        mSetVisibilityListener = setVisibilityLis;
    }

    /**
     * set orientation
     * @param orientation orientation
     */
    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * set paddingRect gap
     * @param paddingRectGap paddingRectGap
     */
    public void setPaddingRectGap(Rect paddingRectGap) {
        // Stores the given Rect as is and reads it on each moveBasedOn call.
        this.paddingRectGap = paddingRectGap;
    }

    @Override
    public void setRefresher(Refresher refresher) {
        mRefresher = refresher;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener is told after the view's own visibility has changed.
        super.setVisibility(visibility);
        IntLog.debugInt("setVisibility, visibility=", visibility, TAG);
        if (mSetVisibilityListener != null) {
            mSetVisibilityListener.onSetVisibility(visibility);
        }
    }

    @Override
    public boolean setVisible(boolean isVisible, int id) {
        Log.debug(TAG, "setVisible, visible=" + isVisible + "; id=" + id + "; mHideMeIds.size=" + mHideMeIds.size());
        if (isVisible) {
            // Example: if ids 1 and 2 have hidden the layout, setVisible(true, 1) returns false
            // and the layout stays GONE. A later setVisible(true, 2) empties the set, shows the
            // layout and refreshes it.
            mHideMeIds.remove(id);
            if (mHideMeIds.size() > 0) {
                Log.debug(TAG, "setVisible failed, I am hided by mHideMeIds:" + Arrays.toString(mHideMeIds.toArray()));
                return false;
            }
            setVisibility(View.VISIBLE);
            refresh();
            return true;
        } else {
            mHideMeIds.add(id);
            setVisibility(View.GONE);
            return true;
        }

    }

    @Override
    public boolean shouldMoveOthers() {
        // Always reports that others should be moved around it.
        return true;
    }
}
