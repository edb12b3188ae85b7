/*
 * Computes the pixel top margin at which the camera preview is placed in the main view, plus
 * half-height offsets between preview ratios. The public calculateMarginTop resolves a BaseUiModel
 * and picks one branch: 0 in bali display mode, a centering formula on full-display fold products,
 * the 1:1 placeholder path, or, when the screen is clearly taller than the preview, a per-ratio
 * helper that places the preview at the top or bottom of the tab bar rectangle. The other static
 * methods derive offsets from screen width and dimension resources, and no mutable state is kept.
 */
package com.huawei.camera2.utils;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

/**
 * calculate the value of topMargin for preview surface. <br>
 */
public class PreviewMarginCalculator {
    private static final int PREVIEW_OFFSETS = 12;

    private static final String TAG = PreviewMarginCalculator.class.getSimpleName();

    /**
     * Height-over-width screen ratio from which 4:3 and 16:9 previews go below the tab bar instead
     * of at its top.
     */
    public static final float THRESHOLDS_PREVIEW_UNDER_TAB_BAR = 1.99F;

    /**
     * Halves a leftover height so it is split evenly above and below the preview.
     */
    private static final float RATIO_OF_PREVIEW_DIFF = 0.5F;

    private PreviewMarginCalculator() {
    }

    /**
     * calculate the topmargin of preview surface for MainWindow by previewRatio and screenRatio
     *
     * @param context      Context
     * @param previewRatio previewRatio
     * @return topMargin
     */
    public static int calculateMarginTop(Context context, float previewRatio) {
        // Only an Activity yields a model; any other context gives 0.
        if (context instanceof Activity) {
            return calculateMarginTop(BaseUiModel.from(context), previewRatio);
        }
        return 0;
    }

    /**
     * calculate the topmargin of preview surface for MainWindow by previewRatio and screenRatio
     *
     * @param previewRatio previewRatio
     * @param uiModel      BaseUiModel
     * @return topMargin
     */
    public static int calculateMarginTop(BaseUiModel uiModel, float previewRatio) {
        if (uiModel == null || uiModel.getUiInfo().get() == null) {
            return 0;
        }
        UiInfo uiInfo = uiModel.getUiInfo().get();
        if (ViewAnimUtil.isBaliDisplayMode()) {
            return 0;
        }
        if (ProductTypeUtil.isFoldProductWithFullDisp() && !AltProductUtil.isSplitScreenFlag()) {
            // Example: height 2000, width 2200, ratio 0.5 gives 2000 - 1100 - (2000 - 1237.5) *
            // 0.5 = 518. Ratios at or above 0.5625, with a small tolerance, return 1.
            if (previewRatio < 0.56251) {
                return (int) (uiInfo.mainViewHeight
                        - uiInfo.mainViewWidth * previewRatio
                        - (uiInfo.mainViewHeight
                        - uiInfo.mainViewWidth * 0.5625F) * RATIO_OF_PREVIEW_DIFF);
            }
            return 1;
        }

        // A square preview is placed from the placeholder rectangle, not from ratios.
        if (MathUtil.floatEqual(1.0F, previewRatio)) {
            return calculateOneToOneMarginTop(uiModel);
        }

        // Example: a 1080x2340 view gives 2.1667; a 4:3 preview at 1.3333 leaves 0.83, and a gap
        // under the fullscreen threshold means margin 0.
        float screenRatio = uiInfo.mainViewHeight / (float) uiInfo.mainViewWidth;
        if (screenRatio - previewRatio < FullscreenSizeUtil.getFullscreenThresholds()) {
            return 0;
        }

        // because we calculate the margin in the main according to the screenRatio,
        // we need to subtract the NotchHeight here
        float fullScreenRatio = (uiInfo.mainViewHeight - FullscreenSizeUtil.getNotchHeightInMainView(uiInfo))
            / (float) uiInfo.mainViewWidth;
        // The ratio passed on excludes the notch height, so the helpers compare against the usable
        // height only.
        return calculateMarginTop(previewRatio, fullScreenRatio, uiModel);
    }

    /**
     * calculateMarginTop.
     *
     * @param previewRatio previewRatio
     * @param screenRatio  screenRatio
     * @param uiModel      BaseUiModel
     * @return topMargin
     */
    private static int calculateMarginTop(float previewRatio, float screenRatio, BaseUiModel uiModel) {
        // Anything within 0.05 of 1.5, so 1.45 to 1.55, is handled as 3:2.
        if (Math.abs(previewRatio - 1.5F) < 0.05F) {
            return calculateStandardRatioMarginTop(uiModel, screenRatio);
        }
        if (SizeUtil.isPictureRatio4To3(previewRatio)) {
            return calculateThirteenToTenMarginTop(uiModel, screenRatio);
        }
        if (MathUtil.floatEqual(previewRatio, 1.7777778F)) {
            return calculateSixteenToNineMarginTop(uiModel, screenRatio);
        }
        // This ratio sits at the tab bar top only on an exact 16:9 screen, and below the bar
        // otherwise; any unmatched ratio falls back to the top.
        if (MathUtil.floatEqual(previewRatio, 1.2222222F)) {
            if (MathUtil.floatEqual(screenRatio, 1.7777778F)) {
                return uiModel.getTabBarRect().get().top;
            }
            return uiModel.getTabBarRect().get().bottom;
        }
        return uiModel.getTabBarRect().get().top;
    }

    // margin top for a 3:2 preview
    private static int calculateStandardRatioMarginTop(BaseUiModel uiModel, float screenRatio) {
        if (CameraUtil.isWide3to2Supported()) {
            if (CustomConfigurationUtil.isAdaptiveUiEnabled()) {
                float topHeight = uiModel.getFixedPreviewPlaceHolderRect().get().top;
                float fullScreenWidth = uiModel.getUiInfo().get().mainViewWidth;
                // Moves up by the extra height 3:2 has over 4:3 at full width. Example: real ratio
                // 1.5, width 1080 gives 180, so a placeholder top of 400 yields 220.
                return (int) (topHeight - (CameraUtil.getReal3to2PreviewRatio() - 1.3333334F) * fullScreenWidth);
            }
            return uiModel.getTabBarRect().get().top;
        }
        // Without wide 3:2 support, only screens at least 2:1 tall put the preview below the bar.
        if (screenRatio >= 2.0F) {
            return uiModel.getTabBarRect().get().bottom;
        }
        return uiModel.getTabBarRect().get().top;
    }

    private static int calculateThirteenToTenMarginTop(BaseUiModel uiModel, float screenRatio) {
        if (CameraUtil.isWide3to2Supported()) {
            if (CustomConfigurationUtil.isAdaptiveUiEnabled()) {
                return uiModel.getFixedPreviewPlaceHolderRect().get().top;
            }
            return uiModel.getTabBarRect().get().top;
        }
        if (screenRatio >= THRESHOLDS_PREVIEW_UNDER_TAB_BAR) {
            return uiModel.getTabBarRect().get().bottom;
        }
        // A main view rotated 90 degrees anticlockwise gets a margin one pixel lower.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            return uiModel.getTabBarRect().get().top + 1;
        }
        return uiModel.getTabBarRect().get().top;
    }

    private static int calculateSixteenToNineMarginTop(BaseUiModel uiModel, float screenRatio) {
        if (CameraUtil.isWide3to2Supported()) {
            return uiModel.getTabBarRect().get().bottom;
        }
        // Tall screens go below the bar only when wide 16:9 is not supported; wide 3:2 support
        // above always does.
        if (screenRatio >= THRESHOLDS_PREVIEW_UNDER_TAB_BAR && !CameraUtil.isWideSixteenToNineSupported()) {
            return uiModel.getTabBarRect().get().bottom;
        }
        return uiModel.getTabBarRect().get().top;
    }

    /**
     * calculate the topmargin of preview surface when preview ratio of uiinfo is 1:1
     *
     * @param uiModel BaseUiModel
     * @return topMargin
     */
    public static int calculateOneToOneMarginTop(BaseUiModel uiModel) {
        // Returns 0 when the model, placeholder rectangle or UI info is absent.
        if (uiModel == null
                || uiModel.getFixedPreviewPlaceHolderRect().get() == null
                || uiModel.getUiInfo().get() == null) {
            return 0;
        }
        float lastChildMarginTop = CustomConfigurationUtil.isAdaptiveUiEnabled()
                ? uiModel.getFixedPreviewPlaceHolderRect().get().bottom
                : uiModel.getFixedPreviewPlaceHolderRect().get().bottom
                - WideSensorUiUtil.getPreviewMarginTopOffset(1.3333334F);
        // A square preview is as tall as the view is wide, so subtracting the width and toolbar
        // height puts its bottom at the toolbar top. Example: bottom 1900, toolbar 150, width 1080
        // gives 670.
        return (int) lastChildMarginTop - AppUtil.getDimensionPixelSize(R.dimen.feature_toolbar_height)
                - uiModel.getUiInfo().get().mainViewWidth;
    }

    /**
     * get the half difference(height!) of 16:9 height and 4:3 height
     *
     * @return half difference
     */
    public static float get16to9Diff4to3HeightHalf() {
        if (CameraUtil.isWideSixteenToNineSupported()) {
            float tabBarHeight = (float) AppUtil.
                    getDimensionPixelSize(R.dimen.sixteen_to_nine_top_tab_bar_height);
            float bottomBarHeight = (float) AppUtil.
                    getDimensionPixelSize(R.dimen.sixteen_to_nine_bottom_bar_height);
            // 0.44444442 is 16/9 minus 4/3, the extra height per unit width. Example: width 1080
            // gives 480; bars of 100 and 80 leave 300, halved to 150.
            float difTemp = AppUtil.getScreenWidth() * 0.44444442F
                    - (tabBarHeight + bottomBarHeight);
            return difTemp * 0.5F;
        }
        return 0;
    }

    /**
     * get the half difference of 16:9 height and 4:3 height for HD
     *
     * @return half difference
     */
    public static float get16to9Diff4to3HeightHalfForHd() {
        if (CameraUtil.isWideSixteenToNineSupported()) {
            float tabBarHeight = (float) AppUtil.
                    getDimensionPixelSize(R.dimen.sixteen_to_nine_top_tab_bar_height);
            float pictureHeight = AppUtil.getScreenWidth() * 0.44444442F;
            // Half the extra 16:9 height minus only the top tab bar height.
            return pictureHeight / 2.0F - tabBarHeight;
        }
        return 0;
    }

    /**
     * get the half difference of 3to2 height and 4to3 height
     */
    public static float get3to2Diff4to3HeightHalf() {
        if (CameraUtil.isWide3to2Supported()) {
            // Example: width 1080 and a real ratio of 1.5 give 1080 * 0.1667 * 0.5 = 90.
            return AppUtil.getScreenWidth() * (CameraUtil.getReal3to2PreviewRatio() - 1.3333334F)
                    * RATIO_OF_PREVIEW_DIFF;
        }
        return 0;
    }

    /**
     * get the half difference of other ratio's height and 4to3 height
     */
    public static float getNormalDifWideHeightHalf(float ratio) {
        // Ratios below 4:3 produce a negative value.
        return AppUtil.getScreenWidth() * (ratio - 1.3333334F)
                * RATIO_OF_PREVIEW_DIFF;
    }

    public static int getStatusBarHeight(BaseUiModel uiModel) {
        if (uiModel == null || uiModel.getTabBarRect().get() == null) {
            return 0;
        }
        // The tab bar top stands for the status bar height; 0 when the model or rectangle is
        // missing.
        return uiModel.getTabBarRect().get().top;
    }

    /**
     * calculate the TopMargin for full preview on tab.
     *
     * @param uiModel BaseUiModel
     * @return TopMargin
     */
    public static int getTahFullPreviewMarginTop(BaseUiModel uiModel) {
        if (uiModel == null || uiModel.getUiInfo().get() == null) {
            return 0;
        }
        UiInfo uiInfo = uiModel.getUiInfo().get();
        // Centers a 9:16 preview vertically. Example: height 1600, width 2560 leaves 160, giving
        // 80.
        return (int) ((uiInfo.mainViewHeight - uiInfo.mainViewWidth * 0.5625F)
                * RATIO_OF_PREVIEW_DIFF);
    }
}
