/*
 * Places tab bar items as equal squares aligned to the bar's end, spaced as if five slots filled
 * the width between the side margins. changeMargin stores an extra side margin and reports whether
 * it changed, and layout adds it to the resource margin.
 */
package com.huawei.camera2.uiservice.container.tab;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

public class EvenlyLayoutStrategy implements LayoutStrategyInterface {
    private int sideMargin = 0;

    @Override // com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface
    public boolean changeMargin(int margin) {
        if (this.sideMargin == margin) {
            return false;
        }
        this.sideMargin = margin;
        return true;
    }

    @Override // com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface
    public void layout(@NonNull List<RendererItemInfo> sortedRenderResultList, int barWidth, @NonNull ViewAdderInterface viewAdder,
            UiServiceImpl uiService) {
        int selfWidth = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_item_width);
        int sideMarginToUse = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_margin_left_right) + this.sideMargin;
        // Four gaps between five slots: barWidth 1000, side margin 50 and item 100 give (1000 -
        // 100 - 500) / 4 = 100, and integer division drops any remainder.
        int itemSpan = ((barWidth - (sideMarginToUse * 2)) - (selfWidth * 5)) / 4;
        int itemCount = sortedRenderResultList.size();
        for (int i = 0; i < itemCount; i++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(selfWidth, selfWidth);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Item i of n sits n - 1 - i slots from the end edge, so the last item touches the end
            // margin, while SYSTEM_BACK always takes slot 4; with the numbers above, slot k gets k
            // * 200 + 50, so SYSTEM_BACK gets 850.
            layoutParams.setMarginEnd(((sortedRenderResultList.get(i).getFeatureId() == FeatureId.SYSTEM_BACK ? 5 : itemCount - i) - 1) * (selfWidth + itemSpan) + sideMarginToUse);
            viewAdder.addNewView(sortedRenderResultList.get(i).getPrimaryView(), layoutParams);
        }
    }
}
