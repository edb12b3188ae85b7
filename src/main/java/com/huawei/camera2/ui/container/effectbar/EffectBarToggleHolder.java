package com.huawei.camera2.ui.container.effectbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.ui.element.Moveable;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds up to three effect-bar toggles and maps each toggle to the view it opens; it also reports
 * its window rect to other movable containers.
 */
public class EffectBarToggleHolder extends ConflictableRelativeLayout implements Moveable {
    private static final String TAG = EffectBarToggleHolder.class.getSimpleName();
    private OnToggleClickedListener mOnToggleClickedListener;
    /**
     * Key is the toggle added here, value is the destination view passed to addView;
     * toggleButtonItemState matches the shown scroll bar against these values.
     */
    protected Map<View, View> viewMap = new HashMap<>();
    private IToggleLayoutProcessor mToggleLayoutProcessor;
    public static final int SECOND_ITEM_MARGIN_LEFT_VALUE = AppUtil.dpToPixel(48);
    /**
     * Starts true, so a scroll bar toggle added before any setSwitcherShownState call gets no
     * highlight on scroll show.
     */
    private boolean mIsSwitcherShown = true;
    private Moveable.Refresher mMoveRefresher = null;
    private boolean mHaveCenterHorizontalChild = false;

    public EffectBarToggleHolder(Context context) {
        super(context);
    }

    public EffectBarToggleHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set the OnToggleClickedListener
     *
     * @param listener called when a toggle is clicked
     */
    public void setOnToggleClickedListener(OnToggleClickedListener listener) {
        mOnToggleClickedListener = listener;
    }

    /**
     * set the ToggleLayoutProcessor
     * @param processor lays out the added toggles
     */
    public void setToggleLayoutProcessor(IToggleLayoutProcessor processor) {
        mToggleLayoutProcessor = processor;
    }

    /**
     * add new view with rank
     *
     * @param view      the new view
     * @param rank      rank of new view
     * @param childView the destination view
     */
    public void addView(final View view, final int rank, final View childView) {
        Log.d(TAG, "addView, view=" + view + "; rank=" + rank + "; childView=" + childView
                + "; childCount=" + getChildCount());
        if (view instanceof ScrollBarToggle) {
            Log.i(TAG, "setHighlightOnScrollShow: " + !mIsSwitcherShown);
            ((ScrollBarToggle) view).setHighlightOnScrollShow(!mIsSwitcherShown);
        }
        // Reset on every add, so only an add that places a scroll bar toggle as the third child
        // sets the flag again.
        mHaveCenterHorizontalChild = false;
        if (mToggleLayoutProcessor != null) {
            // The child count before this add is passed, so the first toggle sees 0, the second 1
            // and the third 2.
            mToggleLayoutProcessor.layoutToggle(view, getChildCount());
            if (getChildCount() == 2 && view instanceof ScrollBarToggle) {
                mHaveCenterHorizontalChild = true;
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Without a processor the slots follow add order: the first goes to the end, the
            // second to the start, and the third to the center if it is a scroll bar toggle, else
            // to the start, 48dp in.
            if (getChildCount() == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else if (getChildCount() == 1) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else if (getChildCount() == 2) {
                if (view instanceof ScrollBarToggle) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mHaveCenterHorizontalChild = true;
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    // only second item need set margin start
                    layoutParams.setMarginStart(SECOND_ITEM_MARGIN_LEFT_VALUE);
                }
            } else {
                // A fourth toggle is dropped here before it is attached, mapped or given a click
                // listener.
                Log.e(TAG, "addView failed, reach max child count");
                return;
            }
            view.setLayoutParams(layoutParams);
        }
        // The view is detached from any old parent first, since addView fails on a view that
        // already has a parent.
        UIUtil.removeParentView(view);
        addView(view);
        viewMap.put(view, childView);
        // Toggles of rank 14 get no click listener from this holder.
        if (14 != rank) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so a listener must be set before any toggle is
                    // clicked.
                    mOnToggleClickedListener.onToggleClicked(rank, childView);
                }
            });
        }
        // Adding a toggle can change the rect from getShownRect, so other movable containers are
        // told.
        refreshMoveable();
    }

    private EffectBarTransientViewHolder.OnShownScrollBarChangedListener scrollBarVisibleListener = new EffectBarTransientViewHolder.OnShownScrollBarChangedListener() {
        @Override
        public void onShownScrollBarChanged(View view) {
            toggleButtonItemState(view);
        }
    };

    public EffectBarTransientViewHolder.OnShownScrollBarChangedListener getScrollBarVisibleListener() {
        return scrollBarVisibleListener;
    }

    /**
     * Updates the switcher shown state and the highlight of the scroll bar toggles
     * @param isShown switcher is shown or not
     */
    public void setSwitcherShownState(boolean isShown) {
        mIsSwitcherShown = isShown;
        notifyScrollBarToggle(isShown);
    }

    private void notifyScrollBarToggle(boolean isSwitcherShown) {
        Log.i(TAG, "notifyScrollBarToggle: " + isSwitcherShown);
        for (Map.Entry<View, View> viewEntry : viewMap.entrySet()) {
            if (viewEntry.getKey() instanceof ScrollBarToggle) {
                ((ScrollBarToggle) viewEntry.getKey()).setHighlightOnScrollShow(!isSwitcherShown);
            }
        }
    }

    /**
     * While scroll bars are shown, every toggle but the one owning the shown scroll bar is hidden;
     * a null scroll bar shows them all again. Nothing changes when the switcher is hidden or on
     * landscape products.
     */
    private void toggleButtonItemState(View scrollBar) {
        if (!mIsSwitcherShown || CustomConfigurationUtil.isLandScapeProduct()) {
            return;
        }
        //toggle other view's visibility when the scrollBar is visible
        for (Map.Entry<View, View> viewEntry : viewMap.entrySet()) {
            if (scrollBar == null || scrollBar.equals(viewEntry.getValue())) {
                //show the view when no scrollBar is shown or the view owns the shown scrollBar
                if (viewEntry.getKey() instanceof VisibleConflictable) {
                    ((VisibleConflictable) viewEntry.getKey()).setVisible(true, 10);
                } else {
                    viewEntry.getKey().setVisibility(View.VISIBLE);
                }
            } else {
                //other view need to hide incase scrollBar Visible
                if (viewEntry.getKey() instanceof VisibleConflictable) {
                    ((VisibleConflictable) viewEntry.getKey()).setVisible(false, 10);
                } else {
                    viewEntry.getKey().setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public int getPriority() {
        return 3;
    }

    /**
     * only interested in "center" toggle removal. Reset have center flag to false.
     *
     * @param view view need to removed
     */
    @Override
    public void removeView(View view) {
        // The map entry goes too, so a removed toggle is no longer shown or hidden by scroll bar
        // changes.
        super.removeView(view);
        viewMap.remove(view);
        if (view == null) {
            return;
        }
        // Only removal of the center-aligned toggle clears the flag; removing a side toggle leaves
        // it set.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(
                        RelativeLayout.CENTER_HORIZONTAL) != 0) {
            mHaveCenterHorizontalChild = false;
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "show");
        super.show();
        refreshMoveable();
    }

    @Override
    public void hide() {
        Log.d(TAG, "hide");
        super.hide();
        refreshMoveable();
    }

    @Override
    public void setVisible(boolean isVisible) {
        Log.d(TAG, "setVisible: " + isVisible);
        super.setVisible(isVisible);
    }

    /**
     * refresh move order , let other container know
     * because this may be called in draw or layout, refresh move should post an runnable
     */
    private void refreshMoveable() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mMoveRefresher != null) {
                    mMoveRefresher.refresh();
                }
            }
        });
    }


    @Override
    public void setRefresher(Moveable.Refresher refresher) {
        mMoveRefresher = refresher;
        // The tips view is looked up in the hosting activity, so the context must be an Activity;
        // the view is given the same refresher so its changes also refresh the move order.
        FairLightTextView fairLightTextView = (FairLightTextView) ((Activity)getContext()).findViewById(R.id.fair_light_tips);
        if(fairLightTextView != null) {
            fairLightTextView.setMoveRefresher(mMoveRefresher);
        }
    }

    @Override
    public int getMovePriority() {
        return 3;
    }

    /**
     * does not change the given rects
     *
     * @param moveList containing views that shall be moved
     */
    @Override
    public void moveBasedOn(List<Rect> moveList) {
    }

    /**
     * @return the rect of this container
     * 1. the fair light text view is shown
     * 2. the fair light text view is hidden but this container is shown
     * 3. neither shown
     */
    @Override
    public Rect getShownRect() {
        if (!mHaveCenterHorizontalChild) {
            return null;
        }
        FairLightTextView fairLightTextView = (FairLightTextView) ((Activity)getContext()).findViewById(R.id.fair_light_tips);
        Rect rect = null;
        if (fairLightTextView != null && fairLightTextView.getVisibility() == VISIBLE) {
            rect = UIUtil.getLocationInWindow(fairLightTextView);
            Log.d(TAG, "getShownRect, fairLightTextView shown " + rect);
            return rect;
        } else if (isShown()) {
            rect = UIUtil.getLocationInWindow(this);
            Log.d(TAG, "getShownRect, fairLightTextView hidden " + rect);
            return rect;
        }

        return null;
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }



    interface OnToggleClickedListener {
        void onToggleClicked(int rank, View childView);
    }

}
