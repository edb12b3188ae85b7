package seldalix;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface;
import com.huawei.camera2.uiservice.container.tab.ViewAdderInterface;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

/**
 *  Layout strategy for treasure tab which has a fixed space among the functions
 */
public final class FixedSpacingLayoutStrategy implements LayoutStrategyInterface {
    /**
     * These dimensions are read once, when the class is loaded, so they do not follow later
     * configuration changes.
     */
    private static final int startOffset = AppUtil.getDimensionPixelSize(2131167331);
    private static final int itemSize = AppUtil.getDimensionPixelSize(2131167341);
    private static final int itemSpacing = AppUtil.getDimensionPixelSize(2131167338);
    private int margin = 0;

    /**
     * Change the margin left and right
     * @param deltaX margin displacement
     * @return true, if the margin changed, false, if the margin unchanged
     */
    @Override
    public boolean changeMargin(int deltaX) {
        // The return value tells the caller whether a new layout is needed. This strategy's layout
        // never reads margin.
        if (margin != deltaX) {
            margin = deltaX;
            return true;
        }
        return false;
    }

    /**Adds the features in a row from the start of the container with a fixed spacing.
     * @param rendererItemInfoList all features to be added
     * @param layoutWidth  tab bar feature container width
     * @param viewAdder adds the views to the tab bar feature container
     * @param uiService Ui service
     */
    @Override
    public void layout(@NonNull List<RendererItemInfo> rendererItemInfoList, int layoutWidth
            , @NonNull ViewAdderInterface viewAdder, UiServiceImpl uiService) {
        final int count = rendererItemInfoList.size();
        for (int i = 0; i < count; i++) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize, itemSize);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            // Example: itemSize 40, itemSpacing 8 and startOffset 12 put item 2 at 2 * 48 + 12 =
            // 108. layoutWidth is ignored, so items past the width are not wrapped.
            lp.setMarginStart((itemSize + itemSpacing) * i + startOffset);
            viewAdder.addNewView(rendererItemInfoList.get(i).getPrimaryView(), lp);
        }
    }
}
