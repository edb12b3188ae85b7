/*
 * Sizes and places the watermark category list inside a RelativeLayout parent, and sets its show
 * type to 1. setLayoutParams works out the width the items need from the category count held by
 * WMFileProcessor. It compares that width with a preset border; the result is used as the width
 * only on landscape products. It then chooses a top margin or bottom alignment by device mode
 * before applying the params to the view.
 */
package com.huawei.camera2.function.watermark.wm;

import android.content.Context;
import android.widget.RelativeLayout;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.watermark.ui.watermarklib.WMCategoryListView;
import com.huawei.watermark.wmdata.WMFileProcessor;

/**
 * The CategoryListView for watermark
 */
public class CameraWMCategoryListView extends WMCategoryListView {
    private static final String TAG = CameraWMCategoryListView.class.getSimpleName();

    /**
     * @param context The Context the view is running in, through which it can
     *         access the current theme, resources, etc.
     */
    public CameraWMCategoryListView(Context context) {
        super(context);
    }

    @Override
    public void setLayoutParams() {
        // The needed width is the item count times the per-item width plus a start margin derived
        // from 2 dp; e.g. 5 items of 60 px with a 4 px margin need 304 px.
        int categoryListViewItemCount = WMFileProcessor.getInstance().getTypeNameListCount();
        int categoryListViewItemWidth = this.getContext().getResources().getDimensionPixelSize(
                2131361873);
        int categoryMarginStart = AppUtil.toBaseDimension(AppUtil.dpToPixel(2));
        int categoryRightBorder = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(2131361917));
        int categoryListPreviewWidth = categoryListViewItemCount * categoryListViewItemWidth + categoryMarginStart;
        /*use the needed width when it is close to the preset width, otherwise the smaller one*/
        if (Math.abs(categoryListPreviewWidth - categoryRightBorder) < 20) {
            categoryRightBorder = categoryListPreviewWidth;
        } else {
            categoryRightBorder = MathUtil.min(categoryListPreviewWidth, categoryRightBorder);
        }
        int bottombar_height = AppUtil.getNavigationBarHeight(AppUtil.getContext());
        // Only landscape products use the computed width; other products stretch to the parent
        // width. The height is always a fixed dimension resource.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                CustomConfigurationUtil.isLandScapeProduct()
                        ? categoryRightBorder : RelativeLayout.LayoutParams.MATCH_PARENT,
                this.getContext().getResources().getDimensionPixelSize(2131362152));
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            rl.topMargin = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(2131362153));
        } else if (CustomConfigurationUtil.isLandScapeProduct()) {
            rl.topMargin = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(2131361863));
        } else {
            // The default placement pins the list to the parent bottom and lifts it by the
            // navigation bar height, so it sits above that bar.
            rl.bottomMargin = bottombar_height;
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(rl);
    }

    @Override
    public void setShowType() {
        // mShowType is a field of the WMCategoryListView base; this subclass always reports 1.
        mShowType = 1;
    }
}
