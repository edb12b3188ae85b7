/*
 * Lays out tab bar item views centred along a bar that sits at the bottom of the parent when the
 * orientation is a multiple of 180 and at the left otherwise. layout stores the elements, parent
 * view and view adder, registers once on the context's event bus, then calls changeOrientation.
 * changeOrientation resizes and re-anchors the parent, resets its bottom margin for the navigation
 * bar, and posts a task that places every item after the parent has been measured. Navigation bar
 * events update a flag that updateMarginToNavBar reads together with the stored orientation.
 */
package com.huawei.camera2.ui.container.tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CenterLayoutStrategy implements ILayoutStrategy {

    /**
     * Items are square: this one size is used as both width and height of every item's layout
     * params.
     */
    private static final int sTabBarItemWidth = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_width);
    private static final int sTabBarItemSpacing = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_spacing_in_center_layout);
    private static final int sTabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.activity_tab_bar_height);
    private static final int sTabBarPadding = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_padding);

    private List<UiElement> mElements = null;
    private ViewGroup mParentView = null;
    private IViewAdder mViewAdder = null;
    private int mOrientation = 0;
    private boolean mNavBarShown = false;
    /**
     * Keeps repeated layout calls from registering the same instance on the bus more than once.
     */
    private boolean mHasRegistered = false;

    @Override
    public void layout(List<UiElement> elements, ViewGroup parentView, int orientation, IViewAdder viewAdder) {
        mParentView = parentView;
        mElements = elements;
        mViewAdder = viewAdder;
        // Registration happens only when the context is a BusController; otherwise navigation bar
        // events never arrive and the flag stays false, so the bottom margin stays 0.
        if (!mHasRegistered && mParentView != null && mParentView.getContext() instanceof BusController) {
            ((BusController) mParentView.getContext()).getBus().register(this);
            mHasRegistered = true;
        }
        changeOrientation(orientation);
    }

    /**
     * {@inheritDoc}
     *
     * @param orientation the orientation
     */
    @Override
    public void changeOrientation(int orientation) {
        // Stored before the null check so that a later margin update uses the newest orientation
        // even while no parent is set.
        mOrientation = orientation;
        if (mParentView == null) {
            return;
        }
        updateMarginToNavBar(mParentView);
        // 0 and 180 give a horizontal bar, 90 and 270 a vertical one; for example 270 % 180 = 90,
        // so the bar is vertical.
        boolean isLayoutHorizontal = orientation % 180 == 0;
        if (isLayoutHorizontal) {
            ViewGroup.LayoutParams params = mParentView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = sTabBarHeight;
            // Anchoring rules from the previous orientation are removed before the new ones are
            // added, so the old and new anchors are not both applied.
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_RIGHT);
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_RIGHT, R.id.main_view_preview_place_holder);
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            mParentView.setLayoutParams(params);
            mParentView.setPadding(sTabBarPadding, 0, sTabBarPadding, 0);
        } else {
            ViewGroup.LayoutParams params = mParentView.getLayoutParams();
            params.width = sTabBarHeight;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The vertical bar is anchored to the parent's left edge with the bar height used as
            // its width.
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_RIGHT);
                ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            mParentView.setLayoutParams(params);
            mParentView.setPadding(0, sTabBarPadding, 0, sTabBarPadding);
        }
        final boolean layoutHorizontal = isLayoutHorizontal;
        // Posted so that getWidth and getHeight reflect the new layout params; read now, they
        // could still hold the previous orientation's size.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                int elementSize = mElements.size();
                int parentWith = mParentView.getWidth() - mParentView.getPaddingLeft() - mParentView.getPaddingRight();
                int parentHeight = mParentView.getHeight() - mParentView.getPaddingTop() - mParentView.getPaddingBottom();

                // A single item is simply centred, and an empty list adds nothing.
                if (elementSize == 1) {
                    UiElement element = mElements.get(0);

                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            sTabBarItemWidth, sTabBarItemWidth);
                    p.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mViewAdder.addNewView(element.getView(), p);
                } else if (elementSize > 1) {
                    // Offset that centers the whole row of items in the available space
                    int paddingWidh;
                    if (layoutHorizontal) {
                        // Half the space left after all items and gaps. Example: inner width 1000,
                        // item 100, spacing 50, three items give (1000 - 300 - 100) / 2 = 300.
                        paddingWidh = (parentWith - sTabBarItemWidth * elementSize
                                - sTabBarItemSpacing * (elementSize - 1)) / 2;
                    } else {
                        paddingWidh = (parentHeight - sTabBarItemWidth * elementSize
                                - sTabBarItemSpacing * (elementSize - 1)) / 2;
                    }
                    for (int i = 0; i < elementSize; i++) {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                sTabBarItemWidth, sTabBarItemWidth);
                        if (layoutHorizontal) {
                            // Items are placed from the end edge, so index 0 sits nearest the end;
                            // with the example above the end margins are 300, 450 and 600.
                            p.addRule(RelativeLayout.ALIGN_PARENT_END);
                            p.addRule(RelativeLayout.CENTER_VERTICAL);
                            p.setMargins(0, 0, 0, 0);
                            p.setMarginEnd(i * (sTabBarItemWidth + sTabBarItemSpacing) + paddingWidh);
                        } else {
                            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // The vertical bar uses the same offsets as top margins, so index 0 is
                            // nearest the top.
                            p.setMargins(0, i * (sTabBarItemWidth + sTabBarItemSpacing) + paddingWidh,
                                    0, 0);
                        }
                        mViewAdder.addNewView(mElements.get(i).getView(), p);
                    }
                }
            }
        });
    }

    /**
     * The dialog height has no effect on this layout.
     */
    @Override
    public void changeMargin(int dialogHeight) {

    }

    /**
     * Receive the visibility of the navigation bar
     * @param event visibility event
     */
    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        // The flag is always stored, but the margin is reapplied only when the event reports a
        // status change.
        mNavBarShown = event.getVisibility() == View.VISIBLE;
        if (event.isStatusChanged() && mParentView != null) {
            updateMarginToNavBar(mParentView);
        }
    }

    private void updateMarginToNavBar(View parentView) {
        // The bottom margin equals the navigation bar height only for a horizontal bar while the
        // bar is shown; a vertical bar always gets 0.
        boolean isLayoutHorizontal = mOrientation % 180 == 0;
        ViewGroup.LayoutParams params = parentView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            if (isLayoutHorizontal && mNavBarShown) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = AppUtil.getNavigationBarHeight(AppUtil.getContext());
                parentView.requestLayout();
            } else {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
                parentView.requestLayout();
            }
        }
    }
}
