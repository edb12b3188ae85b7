package seldalix;

import ui.treasurebox.TextViewUtil;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.tab.LayoutStrategyInterface;
import com.huawei.camera2.uiservice.container.tab.ViewAdderInterface;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.SeldaLixBarIconUtil;

import java.util.List;

/**
 * Layout strategy for treasure tab used in one dynamic layout case, more info see below description.
 */
public final class SeldaLixLayoutStrategy implements LayoutStrategyInterface {
    /**
     * Extra margin added to both side margins on the next layout. It starts at 0.
     */
    private int margin = 0;

    /**
     * Change the margin left and right
     *
     * @param deltaX margin displacement
     * @return true, if the margin changed, false, if the margin unchanged
     */
    @Override
    public boolean changeMargin(int deltaX) {
        // The return value tells the caller whether a new layout is needed.
        if (margin != deltaX) {
            margin = deltaX;
            return true;
        }
        return false;
    }

    /**
     * Lays out the features aligned to the end of the tab bar. When the fps size item is shown
     * together with at least five items, the space between the icons is reduced.
     *
     * @param rendererItemInfoList all features to be added
     * @param layoutWidth  tab bar feature container width
     * @param viewAdder adds the views to the tab bar feature container
     * @param uiService Ui service
     */
    @Override
    public void layout(@NonNull List<RendererItemInfo> rendererItemInfoList, int layoutWidth
            , @NonNull ViewAdderInterface viewAdder, UiServiceImpl uiService) {
        final int maxIconNum = 5;
        final int maxItemsNumWithExposureFunc = 4;
        final int secondaryNum = 3;
        LinearLayout linearLayout;
        boolean hasFunctionExposure = rendererItemInfoList.stream().anyMatch(new FpsSizePredicate());
        int iconSize = AppUtil.getDimensionPixelSize(2131167342);
        int marginSE = margin + AppUtil.getDimensionPixelSize(2131167345);
        int itemNum = rendererItemInfoList.size();
        int iconSpace;
        // The fps item together with at least five items in all makes the fps item take up
        // secondaryNum icon widths. The space is then split over maxIconNum gaps instead of
        // maxIconNum - 1. Integer division drops the remainder, and a narrow layout can make the
        // space negative.
        if (hasFunctionExposure && itemNum >= maxItemsNumWithExposureFunc + 1) {
            iconSpace = (layoutWidth - marginSE * 2 - (maxIconNum + secondaryNum) * iconSize) / maxIconNum;
        } else {
            iconSpace = (layoutWidth - marginSE * 2 - maxIconNum * iconSize) / (maxIconNum - 1);
        }
        // With system back present, the fps item is placed from the end instead of pinned to the
        // start.
        boolean hasSystemBack = rendererItemInfoList.stream().anyMatch(new SystemBackPredicate());
        for (int i = 0; i < itemNum; i++) {
            RelativeLayout.LayoutParams lp;
            if (rendererItemInfoList.get(i).getFeatureId() == FeatureId.FPS_SIZE_SHOW) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, iconSize);
                if (!hasSystemBack) {
                    lp.setMarginStart(marginSE);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                    lp.setMarginEnd(marginSE);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                    // Example: iconSpace 10 and iconSize 40 give (50 * 3) - 40 = 110 before
                    // marginSE is added.
                    int rightRtFps = (iconSpace + iconSize) * secondaryNum - iconSize;
                    lp.setMarginEnd(rightRtFps + marginSE);
                }
            } else {
                ImageView primaryIcon = (ImageView) rendererItemInfoList.get(i).getPrimaryView();
                primaryIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SeldaLixBarIconUtil.setTreasureBoxTabBarIconPadding(primaryIcon, primaryIcon.getDrawable());
                lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                // System back is always put in the fifth slot from the end. Other items count back
                // from the end by list position, so the last item sits flush at marginSE.
                int iconPosition = rendererItemInfoList.get(i).getFeatureId() == FeatureId.SYSTEM_BACK
                        ? maxIconNum : itemNum - i;
                int rightRtIcon = (iconPosition - 1) * (iconSpace + iconSize);
                lp.setMarginEnd(rightRtIcon + marginSE);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Effect box items never take the stacked layout, even with a secondary view.
            boolean isSecond = FeatureUiConfig.isTreasureBoxFeature(rendererItemInfoList.get(i).getFeatureId())
                    && rendererItemInfoList.get(i).getSecondaryView() != null
                    && (rendererItemInfoList.get(i).getFeatureId() != FeatureId.FILTER_EFFECT_BOX);
            if (isSecond) {//secondary layout
                RendererItemInfo function = rendererItemInfoList.get(i);
                // Both views are detached first, because addView throws if a view still has a
                // parent.
                UiUtil.removeParentView(function.getPrimaryView());
                UiUtil.removeParentView(function.getSecondaryView());

                Context context = AppUtil.getContext();
                // Reading the field triggers the static initialization of TextViewUtil.
                int value = TextViewUtil.ZERO_VALUE;
                linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.BOTTOM);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(function.getPrimaryView());
                // A secondary view that is not a TextView is left detached and not shown.
                if (function.getSecondaryView() instanceof TextView) {
                    TextView second = (TextView) function.getSecondaryView();
                    linearLayout.addView(second);
                }
                viewAdder.addNewView(linearLayout, lp);
            } else {
                viewAdder.addNewView(rendererItemInfoList.get(i).getPrimaryView(), lp);
            }

        }
    }
}
