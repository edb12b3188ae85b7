/*
 * Places the views of a list of UI elements in a bar as square items, each one tab-bar item width
 * on a side. A single item is pinned to one edge. Several items are spread evenly across the bar.
 * The side margin comes from changeMargin and is used on the next layout call.
 */
package com.huawei.camera2.ui.container.tab;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

/**
 * Class AverageLayoutStrategy
 */
public class AverageLayoutStrategy implements ILayoutStrategy {
    /**
     * This is read once, when the class loads, and serves as both width and height of every item.
     */
    private static final int sTabBarItemWidth = AppUtil.getDimensionPixelSize(R.dimen.layout_bottombar_item_width);
    /**
     * This starts at 0 and is replaced only by changeMargin.
     */
    private int sideMargin = 0;

    @Override
    public void layout(List<UiElement> entries, ViewGroup layout, int width, IViewAdder viewAdder) {
        int totalSize = entries.size();
        // The usable width is the screen width less the container's left and right padding; the
        // width argument plays no part.
        int barWidth = AppUtil.getScreenWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
        if (totalSize == 1) {
            UiElement item = entries.get(0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sTabBarItemWidth,
                    sTabBarItemWidth);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // An item of rank 25 sits at the end edge, inset by the side margin. Any other rank
            // sits at the start edge with no margin.
            switch (item.getRank()) {
                case 25:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.setMarginEnd(sideMargin);
                    break;
                default:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    break;
            }

            viewAdder.addNewView(item.getView(), layoutParams);
        } else if (totalSize > 1) {
            // For example, with a bar of 1000, items of 100, three items and a margin of 50, the
            // gap is (1000 - 300 - 100) / 2 = 300.
            float spaceLength = (barWidth - sTabBarItemWidth * totalSize - sideMargin * 2)
                    / (float) (totalSize - 1);
            for (int index = 0; index < totalSize; index++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sTabBarItemWidth,
                        sTabBarItemWidth);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // In that example the items start at 50, 450 and 850, so the last one ends 50
                // short of the bar end. The cast drops any fraction.
                layoutParams.setMarginStart((int) (sideMargin + (sTabBarItemWidth + spaceLength) * index));
                viewAdder.addNewView(entries.get(index).getView(), layoutParams);
            }
        }
    }

    @Override
    public void changeOrientation(int orientation) {
        // No orientation change support here.
    }

    @Override
    public void changeMargin(int margin) {
        sideMargin = margin;
    }
}
