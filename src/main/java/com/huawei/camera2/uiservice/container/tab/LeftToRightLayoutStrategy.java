/*
 * Lays out tab bar items as equal squares in a row from the start edge, with a fixed gap before
 * each one. changeMargin records a side margin and reports whether the value changed.
 */
package com.huawei.camera2.uiservice.container.tab;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

public class LeftToRightLayoutStrategy implements LayoutStrategyInterface {
    /**
     * Both sizes are read once when the class loads and are reused for every layout.
     */
    private static final int TAB_BAR_ITEM_MARGIN = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_margin_in_left_to_right);
    private static final int TAB_BAR_ITEM_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_width);
    private int sideMargin = 0;

    @Override // com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface
    public boolean changeMargin(int margin) {
        // Returns false for an unchanged value, so a caller can tell that nothing new was stored.
        if (this.sideMargin == margin) {
            return false;
        }
        this.sideMargin = margin;
        return true;
    }

    @Override // com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface
    public void layout(@NonNull List<RendererItemInfo> sortedRenderResultList, int barWidth, @NonNull ViewAdderInterface viewAdder,
            UiServiceImpl uiService) {
        int itemCount = sortedRenderResultList.size();
        for (int i = 0; i < itemCount; i++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TAB_BAR_ITEM_WIDTH, TAB_BAR_ITEM_WIDTH);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            // Item i follows i items and i + 1 gaps; with width 100 and gap 20, items start at 20,
            // 140 and 260.
            layoutParams.setMarginStart((TAB_BAR_ITEM_WIDTH * i) + (TAB_BAR_ITEM_MARGIN * (i + 1)));
            viewAdder.addNewView(sortedRenderResultList.get(i).getPrimaryView(), layoutParams);
        }
    }
}
