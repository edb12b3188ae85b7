/*
 * Computes the car layout's footer bar, preview and tab bar rectangles from the main view size and
 * dimension resources, and stores each one in uiData. The first update also creates a
 * DynamicPreviewUpdater. Later preview rects from that updater are applied on the UI thread, and
 * the tab bar is recomputed to match.
 */
package com.huawei.camera2.ui.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import org.jetbrains.annotations.NotNull;

/**
 * ui updater for the car layout.
 */
public class CarUiUpdater extends BaseUiUpdater {
    private static final String TAG = "CarUiUpdater";

    /**
     * create an instance.
     *
     * @param uiData ui data
     */
    public CarUiUpdater(UiData uiData) {
        super(uiData);
    }

    /**
     * @param context the context
     */
    @Override
    public void update(@NonNull Context context) {
        UiInfo uiInfo = updateUiInfo(context);
        // Order matters here: updatePreviewRect reads the footer rect, and updateTabBarRect reads
        // the dynamic preview rect that updatePreviewRect sets.
        updateFooterBarRect(uiInfo);
        updatePreviewRect(uiInfo);
        updateTabBarRect();

        addDynamicPreviewUpdater(context, uiInfo);
        Log.info(TAG, "update " + uiData);
    }

    private void updateTabBarRect() {
        // The tab bar spans from x=0 to the preview's right edge. It sits below the status bar at
        // the tab layout's top offset.
        int tabBarRight = uiData.getDynamicPreviewRect().get().right;
        int tabBarTop = AppUtil.getDimensionPixelSize(R.dimen.app_mode_tab_layout_top);
        tabBarTop += AppUtil.getStatusBarHeight();
        int tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_height);
        uiData.setTabBarRect(new Rect(0, tabBarTop, tabBarRight, tabBarTop + tabBarHeight));
    }

    private void updatePreviewRect(UiInfo uiInfo) {
        // Bottom minus height is the footer bar's top, so the preview ends one margin above the
        // footer.
        int actionBarHeight =
                uiData.getFooterBarRect().get().bottom - uiData.getFooterBarRect().get().height();
        int previewBottom = actionBarHeight - AppUtil.getDimensionPixelSize(R.dimen.preview_bottom_margin);
        // The width follows the main view height at 16:9, and the rect is centred horizontally.
        // For a 1920x900 main view, the width is 1600 and left is 160.
        int previewWidth = (int) (uiInfo.mainViewHeight * (16f / 9f));
        int previewLeft = (int) (Math.abs(uiInfo.mainViewWidth - previewWidth) / 2f);
        uiData.setFixedPreviewRect(new Rect(previewLeft, 0, previewLeft + previewWidth, previewBottom));

        uiData.setDynamicPreviewRect(uiData.getFixedPreviewRect().get());
    }

    @Override
    public void updateForRapid(Context context) {
        // empty
    }

    @NonNull
    @Override
    protected UiInfo updateUiInfo(Context context) {
        return super.updateUiInfo(context);
    }

    private void updateFooterBarRect(UiInfo uiInfo) {
        int footBarWidth = AppUtil.getDimensionPixelSize(R.dimen.foot_bar_width);
        int footBarHeight = AppUtil.getDimensionPixelSize(R.dimen.bottom_area_height);
        // The bar is centred horizontally. For example, a main view width of 1920 and a bar width
        // of 600 give left = 660.
        int footBarLeft = (int) ((uiInfo.mainViewWidth - footBarWidth) * 1 / 2f);
        int footBarTop = AppUtil.getDimensionPixelSize(R.dimen.below_tab_layout_margin)
                - AppUtil.getStatusBarHeight();
        // This places the bar's bottom at (margin minus status bar height) above the main view's
        // bottom.
        footBarTop = uiInfo.mainViewHeight - footBarHeight - footBarTop;
        uiData.setFooterBarRect(new Rect(footBarLeft, footBarTop, footBarLeft + footBarWidth,
                footBarTop + footBarHeight));
    }

    private void addDynamicPreviewUpdater(@NotNull Context context, UiInfo uiInfo) {
        // Only the first update creates the updater, so its main view size is the one passed at
        // that time.
        if (dynamicPreviewUpdater != null) {
            return;
        }

        dynamicPreviewUpdater = new DynamicPreviewUpdater(context, rect -> {
            // Rects are applied only for Activity contexts, and they are posted to the UI thread.
            if (context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) context, () -> {
                    uiData.setDynamicPreviewRect(rect);
                    updateTabBarRect();
                });
            }
        });

        dynamicPreviewUpdater.setMainViewSize(new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight));
    }
}
