/*
 * Lays a list of rendered tab items out in a bar, centering them along the bar. In orientations 0
 * and 180 the bar runs along the bottom of its parent; in the others it is a column on the left.
 * layout stores the results, parent view and view adder, registers with the context's event bus
 * once, and then calls changeOrientation. changeOrientation resizes and re-anchors the parent and
 * sets its bottom margin for the navigation bar. It then posts a task that computes a margin for
 * each item and adds each item view through the adder. Until layout has supplied a parent view,
 * changeOrientation only records the orientation.
 */
package com.huawei.camera2.uiservice.container.tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.utils.AppUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The options area is horizontally or vertically centered, this is the default layout mode
 */
public class CenterLayoutStrategy implements ILayoutStrategy {

    /** the item of width in tab bar **/
    private static final int sTabBarItemWidth = AppUtil.getDimensionPixelSize(2131361974);

    /** the item of spacing width in tab bar **/
    private static final int sTabBarItemSpacing = AppUtil.getDimensionPixelSize(2131361973);

    /** the height of the tab bar region **/
    private static final int sTabBarHeight = AppUtil.getDimensionPixelSize(2131361929);

    /** padding to the edge **/
    private static final int sTabBarPadding = AppUtil.getDimensionPixelSize(2131362935);

    /** the top padding of the tab bar**/
    private static final int STABBARTOPPADDING = AppUtil.getDimensionPixelSize(2131362057);

    /** whether register in otto bus or not **/
    private boolean mHasRegistered = false;
    /** parent view **/
    private ViewGroup mParentView;
    /** tab view container **/
    private IViewAdder mViewAdder;
    /** child views set **/
    private List<RenderResult> mResults;
    /** orientation **/
    private int mOrientation;

    @Override
    public void layout(List<RenderResult> results, ViewGroup parentView, int orientation, IViewAdder viewAdder) {
        // These fields are replaced on every call, and the posted task reads mResults and
        // mViewAdder only when it runs, so it uses whatever the latest call stored.
        mParentView = parentView;
        mResults = results;
        mViewAdder = viewAdder;

        // The flag stops a repeated layout call from registering the same instance twice.
        // Registration only happens when the parent's context is a BusController.
        if (!mHasRegistered && mParentView != null && mParentView.getContext() instanceof BusController) {
            ((BusController) mParentView.getContext()).getBus().register(this);
            mHasRegistered = true;
        }
        changeOrientation(orientation);
    }

    @Override
    public void changeOrientation(int orientation) {
        // This is stored before updateMarginToNavBar runs, because that method chooses between the
        // navigation bar margin and zero from mOrientation, not from the argument.
        mOrientation = orientation;
        if (null != mParentView) {
            updateMarginToNavBar(mParentView);
            // Orientation is in degrees: 0 and 180 give a horizontal bar, while 90, 270 or any
            // value that is not a multiple of 180 give a vertical one.
            boolean isLayoutHorizontal = orientation % 180 == 0;

            if (isLayoutHorizontal) {
                // The parent must already have layout params. They are edited in place and set
                // again so the change takes effect.
                ViewGroup.LayoutParams params = mParentView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // sTabBarHeight is the bar's thickness in both branches: here it becomes the
                // height, and in the vertical branch it becomes the width.
                params.height = sTabBarHeight;
                //add self-align to AlignRight
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_RIGHT);
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_RIGHT, 2131886867);
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                mParentView.setLayoutParams(params);
                // Padding goes on the long axis only, so it shrinks the space the items are
                // centered in; the task subtracts it again when computing parentWidth.
                mParentView.setPadding(sTabBarPadding, 0, sTabBarPadding, 0);
            } else {
                ViewGroup.LayoutParams params = mParentView.getLayoutParams();
                params.width = sTabBarHeight;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                //add self-align to AlignLeft
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_RIGHT);
                    ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                mParentView.setLayoutParams(params);
                mParentView.setPadding(0, sTabBarPadding, 0, sTabBarPadding);
            }
            // This is an effectively final copy, so the anonymous Runnable can capture it.
            final boolean horizontal = isLayoutHorizontal;
            // Sizes are read in a posted task because getWidth and getHeight still reflect the
            // previous layout right after setLayoutParams. The task runs later on the view's
            // thread.
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    int itemCount = mResults.size();
                    int parentWidth = mParentView.getWidth() - mParentView.getPaddingLeft() - mParentView.getPaddingRight();
                    int parentHeight = mParentView.getHeight() - mParentView.getPaddingTop() - mParentView.getPaddingBottom();
                    // A single square item, sTabBarItemWidth on each side, is centered in the
                    // parent. With zero items nothing is added.
                    if (itemCount == 1) {
                        RenderResult result = mResults.get(0);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sTabBarItemWidth, sTabBarItemWidth);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mViewAdder.addNewView(result.getView(), params);
                    } else if (itemCount > 1) {
                        int marginBegin;
                        if (horizontal) {
                            // marginBegin is the free space on each side of the item group. For
                            // example, with a 1000 px content width, 100 px items, 20 px spacing
                            // and 3 items: (1000 - 300 - 40) / 2 = 330.
                            marginBegin = (parentWidth - sTabBarItemWidth * itemCount - sTabBarItemSpacing * (itemCount - 1)) / 2;
                        } else{
                            marginBegin = (parentHeight- sTabBarItemWidth * itemCount - sTabBarItemSpacing * (itemCount - 1)) / 2;
                        }
                        for (int i = 0; i < itemCount; i++) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sTabBarItemWidth, sTabBarItemWidth);
                            if (horizontal) {
                                // Horizontal items are anchored to the end edge and pushed inward
                                // by their end margin, so item 0 sits nearest the end. With the
                                // numbers above, the end margins are 330, 450 and 570.
                                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                                params.addRule(RelativeLayout.CENTER_VERTICAL);
                                // setMargins sets both side margins; the next line then overrides
                                // the end margin with this item's offset.
                                params.setMargins(STABBARTOPPADDING, 0, STABBARTOPPADDING, 0);
                                params.setMarginEnd((sTabBarItemWidth + sTabBarItemSpacing) * i + marginBegin);
                            } else {
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                // Vertical items hang from the top with a top margin of (item size
                                // + spacing) * i + marginBegin, so item 0 is topmost.
                                params.setMargins(STABBARTOPPADDING, (sTabBarItemWidth + sTabBarItemSpacing) * i + marginBegin, STABBARTOPPADDING, 0);
                            }
                            // Views are only ever added through the adder; the strategy never adds
                            // children to the parent itself.
                            mViewAdder.addNewView(mResults.get(i).getView(), params);
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
    }

    /**
     * Update the margin to bottom by the settings of the navigation bar.
     *
     * @param parentView parent view
     */
    private void updateMarginToNavBar(View parentView) {
        // This uses the stored orientation, so callers must set mOrientation first, as
        // changeOrientation does.
        boolean isLayoutHorizontal = mOrientation % 180 == 0;
        ViewGroup.LayoutParams params = parentView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            // The horizontal bar sits at the bottom, so its bottom margin equals the navigation
            // bar height; the vertical bar resets it to 0. Nothing is re-laid out if the params
            // carry no margins.
            if (isLayoutHorizontal) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = AppUtil.getNavigationBarHeight(AppUtil.getContext());
            } else {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
            }
            parentView.requestLayout();
        }
    }

    @Override
    public boolean changeMargin(int offsetY) {
        // Always reports that no margin change was made; offsetY is not used.
        return false;
    }
}
