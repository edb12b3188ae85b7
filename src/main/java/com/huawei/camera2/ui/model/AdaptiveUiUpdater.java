/*
 * Computes the on-screen rectangles for the tab bar, the fixed and dynamic preview placeholders,
 * the footer bar and, on fold or tablet products, the landscape box, and stores them in the UiData
 * shared with BaseUiUpdater. update runs the steps in a fixed order: it refreshes UiInfo, then
 * builds the tab bar, then the preview placeholder, then the footer bar. The footer bar is placed
 * below the fixed preview rect, so the preview step must come first. The layout type, arrow in or
 * out of the preview, is derived from the height left below a 16:9 preview. It drives
 * getDynamicPreviewTop, which positions the preview and the tab bar, and
 * getMarginBtwBottomLayouts, which spaces the footer bar.
 */
package com.huawei.camera2.ui.model;

import AppFlags.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.LayoutType;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.render.ZoomBarLayoutUpdater;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Objects;

/**
 * Adaptive UI manager, handles the layout of the tab bar, preview and footer bar.
 */
public class AdaptiveUiUpdater extends BaseUiUpdater {
    private static final String TAG = AdaptiveUiUpdater.class.getSimpleName();
    /**
     * In calculateWidth, a LAND_PAD main view at most 600dp wide uses footer_bar_width_third
     * instead of footer_bar_width.
     */
    private static final int FOOTER_BAR_SCALE_THRESHOLD = AppUtil.dpToPixel(600);
    private static final int TAB_BAR_BOTTOM_AMEND = AppUtil.dpToPixel(6);
    private static final int FIX_PREVIEW_MARGIN = AppUtil.dpToPixel(82);
    private static final int FIX_CAMERA_PREVIEW_OVERLAP = AppUtil.dpToPixel(3);
    private static final int ARROW_IN_OR_OUT_PREVIEW_THRESHOLD = AppUtil.dpToPixel(72);
    private static final int TAB_BAR_MARGIN_BOTTOM_THRESHOLD = AppUtil.dpToPixel(4);
    /**
     * Equals 16.8 / 9. calculateHeight compares the notch-free height/width ratio against it with
     * a 1e-5 tolerance.
     */
    private static final float INDEX_16_8_TO_9_RATIO = 1.8666666f;

    /**
     * Create adaptive UI manager
     *
     * @param uiData UiData
     */
    public AdaptiveUiUpdater(@NonNull UiData uiData) {
        super(uiData);
    }

    /**
     * Picks the box width by product and UI type. levelRightWidth is half of what remains of the
     * main view width after the box, the TAH_FULL zoom bar and its offset. When that is positive,
     * the box ends (width - height) / 2 from the right edge. For example, with a 2000x1600 main
     * view and a 300px box, left is 2000 - 300 - 200 = 1500, giving 1500..1800. Otherwise the box
     * sits flush with the right edge. The height is always box_bar_height_for_preview from the
     * top.
     */
    @NonNull
    private static Rect createLandscapeBoxRect(@NonNull UiInfo uiInfo) {
        int landscapeBoxWidth = AppUtil.getDimensionPixelSize(
                AppUtil.isTabletProduct() ? R.dimen.landscape_box_width_for_tablet
                        : R.dimen.landscape_box_width);
        if (uiInfo.uiType == UiType.ALT_FOLD) {
            landscapeBoxWidth = AppUtil.getDimensionPixelSize(R.dimen.landscape_box_width_for_alt);
        } else if (uiInfo.uiType == UiType.BAL_FOLD) {
            landscapeBoxWidth = DebugLogger.scaleDimension(R.dimen.landscape_box_width_for_bali,
                    2, AppUtil.getScreenWidth());
        }
        int landscapeBoxWidthMax = landscapeBoxWidth
                + ZoomBarLayoutUpdater.getZoomBarWidthByUiType(UiType.TAH_FULL)
                + ZoomBarLayoutUpdater.ZOOM_BAR_BOX_OFFSET;
        int levelRightWidth = (uiInfo.mainViewWidth - landscapeBoxWidthMax) / 2;
        int boxHeight = AppUtil.getDimensionPixelSize(R.dimen.box_bar_height_for_preview);

        Rect landscapeBoxRect;
        if (levelRightWidth > 0) {
            int left = uiInfo.mainViewWidth - landscapeBoxWidth
                    - (uiInfo.mainViewWidth - uiInfo.mainViewHeight) / 2;
            landscapeBoxRect = new Rect(left, 0, left + landscapeBoxWidth, boxHeight);
        } else {
            landscapeBoxRect = new Rect(uiInfo.mainViewWidth - landscapeBoxWidth, 0,
                    uiInfo.mainViewWidth, boxHeight);
        }
        return landscapeBoxRect;
    }

    /**
     * TAH_FULL is right-aligned inside paint_tab_bar_margin_end, and every other type is centered.
     * With a 1080px main view and a 600px bar, left is 240. The Teton fold amend only extends the
     * bottom. The ELS 2dp shift moves the whole bar, because the bottom is computed from the
     * shifted top.
     */
    @NonNull
    private static Rect createTabBarRect(Context context, @NonNull UiInfo uiInfo) {
        int tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_height);
        int tabBarBottomAmend = ProductTypeUtil.isTetonProduct()
                && ProductTypeUtil.isFoldProductWithMainDisp() ? TAB_BAR_BOTTOM_AMEND : 0;
        if (uiInfo.uiType == UiType.BAL_FOLD) {
            tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_height_for_bali);
        }
        int tabBarWidth = getTabBarWidth(uiInfo.uiType, uiInfo.mainViewWidth);
        int tabBarLeft;
        if (uiInfo.uiType == UiType.TAH_FULL) {
            tabBarLeft = uiInfo.mainViewWidth - tabBarWidth
                    - AppUtil.getDimensionPixelSize(R.dimen.paint_tab_bar_margin_end);
        } else {
            tabBarLeft = (int) ((uiInfo.mainViewWidth - tabBarWidth) * 0.5f);
        }
        int tabBarTop = getTabBarMarginTop(context, uiInfo, uiInfo.uiType);
        if (CustomConfigurationUtil.isELSProduct()) {
            tabBarTop += AppUtil.dpToPixel(2);
        }
        int tabBarRight = tabBarLeft + tabBarWidth;
        int tabBarBottom = tabBarTop + tabBarHeight + tabBarBottomAmend;
        return new Rect(tabBarLeft, tabBarTop, tabBarRight, tabBarBottom);
    }

    /**
     * A footer-width bar is used only when the type is not PHONE, the product is not a fold with a
     * main display, and either the type is not BAL_FOLD or the main view is no wider than the
     * footer width. In every other case the bar spans the full main view width.
     */
    private static int getTabBarWidth(UiType uiType, int mainViewWidth) {
        if (uiType == UiType.TAH_FULL) {
            return AppUtil.getDimensionPixelSize(R.dimen.paint_tab_bar_width);
        }
        if (uiType != UiType.PHONE && (uiType != UiType.BAL_FOLD
                || mainViewWidth <= AppUtil.getDimensionPixelSize(R.dimen.footer_bar_width))
                && !ProductTypeUtil.isFoldProductWithMainDisp()) {
            return AppUtil.getDimensionPixelSize(R.dimen.footer_bar_width);
        }
        return mainViewWidth;
    }

    /**
     * Get height difference between the 16:9 and the 4:3 preview at the main view width.
     */
    private int getHeightDifference(@NonNull UiInfo uiInfo) {
        // For a 1080px width this gives (int) (1080 * 0.4444) = 480px.
        return (int) (uiInfo.mainViewWidth * (16 / 9f - 4 / 3f));
    }

    private int calculateWidth(@NonNull UiInfo uiInfo) {
        int footerBarWidthResID = uiInfo.uiType == UiType.LAND_PAD
                && uiInfo.mainViewWidth <= FOOTER_BAR_SCALE_THRESHOLD ? R.dimen.footer_bar_width_third
                : R.dimen.footer_bar_width;
        return AppUtil.getDimensionPixelSize(footerBarWidthResID);
    }

    /**
     * The checks run in order of precedence: LAND_PAD first, then a ratio of at most 16.8:9
     * outside the fold-virtual types, then BAL_FOLD, then the default. The variable holds a
     * resource id until the last line resolves it. For example, 1080x2340 with no notch gives
     * 2.1667, which is above 1.8667, so the third-height resource is not chosen.
     */
    private int calculateHeight(@NonNull UiInfo uiInfo, float previewAreaRatio, boolean isFoldVirtual) {
        int footerBarHeight;
        if (uiInfo.uiType == UiType.LAND_PAD) {
            footerBarHeight = R.dimen.footer_bar_height_pad;
        } else if (previewAreaRatio <= INDEX_16_8_TO_9_RATIO + 1.0E-5 && !isFoldVirtual) {
            footerBarHeight = R.dimen.footer_bar_height_thread;
        } else if (uiInfo.uiType == UiType.BAL_FOLD) {
            footerBarHeight = R.dimen.footer_bar_height_second;
        } else {
            footerBarHeight = R.dimen.footer_bar_height;
        }
        return AppUtil.getDimensionPixelSize(footerBarHeight);
    }

    /**
     * previewRect must be non-null. update sets it just before this call, and updateForRapid
     * reuses the one left by the last full update. The footer is centered on the preview
     * horizontally. Its top lies below the preview bottom by the indicator bar height plus two
     * bottom-layout margins.
     */
    @NonNull
    private Rect createFooterBarRect(@NonNull UiInfo uiInfo, @NonNull Rect previewRect) {
        int notchHeight = FullscreenSizeUtil.getNotchHeightInMainView(uiInfo);
        // The notch is removed from the height so the ratio reflects the area usable below it.
        float previewRatio = (float) (uiInfo.mainViewHeight - notchHeight) / uiInfo.mainViewWidth;
        boolean isFoldVirtual =
                uiInfo.uiType == UiType.TAH_FULL || uiInfo.uiType == UiType.ALT_FOLD;

        int footerWidth = calculateWidth(uiInfo);
        int footerHeight = calculateHeight(uiInfo, previewRatio, isFoldVirtual);

        int left = (int) ((previewRect.width() - footerWidth) * 0.5f + previewRect.left);
        int top = previewRect.bottom
                + AppUtil.getDimensionPixelSize(R.dimen.indicator_bar_height)
                + 2 * getMarginBtwBottomLayouts();
        int right = left + footerWidth;
        int bottom = top + footerHeight;
        return new Rect(left, top, right, bottom);
    }

    /**
     * When the notch is inside the activity, the default case places the tab bar so that its
     * bottom ends getTabBarMarginBottom above the dynamic preview top. Without such a notch, a
     * height/width ratio above 2.1555555 on a device supporting neither wide 3:2 nor wide 16:9
     * uses tab_bar_margin_top_for_589, and anything else uses 0.
     */
    private static int getTabBarMarginTop(Context context, @NonNull UiInfo uiInfo, UiType uiType) {
        int marginTop;
        if (uiInfo.notchType == NotchType.NOTCH_IN_ACTIVITY) {
            if (ProductTypeUtil.isLandScapeProduct()) {
                marginTop = 0;
            } else {
                if (uiType == UiType.BAL_FOLD) {
                    marginTop = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_margin_top_for_bali);
                } else if (uiType == UiType.TAH_FULL) {
                    marginTop = AppUtil.getDimensionPixelSize(R.dimen.paint_tab_bar_margin_top);
                } else if (ProductTypeUtil.isTetonProduct()
                        && ProductTypeUtil.isFoldProductWithMainDisp()) {
                    marginTop = AppUtil.getDimensionPixelSize(
                            R.dimen.tab_bar_margin_top_for_handsome);
                } else {
                    marginTop = getDynamicPreviewTop(context, uiInfo)
                            - AppUtil.getDimensionPixelSize(R.dimen.tab_bar_height)
                            - getTabBarMarginBottom(context, uiInfo);
                    android.util.Log.d(TAG, "calc tab bar marginTop: " + marginTop);
                }
            }
        } else if (uiType == UiType.TAH_FULL) {
            marginTop = AppUtil.getDimensionPixelSize(R.dimen.paint_tab_bar_margin_top);
        } else if (CustomConfigurationUtilHelper.is710Product()) {
            marginTop = 0;
        } else {
            float screenRatio = (float) uiInfo.mainViewHeight / uiInfo.mainViewWidth;
            boolean is589ScreenRatio = screenRatio > 2.1555555f && !CameraUtil.isWide3to2Supported()
                    && !CameraUtil.isWideSixteenToNineSupported();
            marginTop = is589ScreenRatio ?
                    AppUtil.getDimensionPixelSize(R.dimen.tab_bar_margin_top_for_589) : 0;
        }
        return marginTop;
    }

    /**
     * Get tab bar margin bottom in pixels.
     */
    public static int getTabBarMarginBottom(Context context, UiInfo uiInfo) {
        int previewMarginBottom = getDynamicPreviewTop(context, uiInfo);
        int tabBarMarginBottomPx;
        int localIndicatorBarAreaDp;
        localIndicatorBarAreaDp = CustomConfigurationUtil.isJERProduct() ? 70 : 66;

        int marginBottom = previewMarginBottom - AppUtil.dpToPixel(localIndicatorBarAreaDp);
        if (marginBottom > TAB_BAR_MARGIN_BOTTOM_THRESHOLD) {
            tabBarMarginBottomPx = marginBottom / 2;
        } else {
            tabBarMarginBottomPx = marginBottom;
        }
        return tabBarMarginBottomPx;
    }

    /**
     * to get the dynamic Preview top
     *
     * @param context Context
     * @param uiInfo  UiInfo
     * @return top of the dynamic preview
     */
    public static int getDynamicPreviewTop(Context context, UiInfo uiInfo) {
        if (uiInfo == null) {
            Log.error(TAG, "getDynamicPreviewTop uiInfo is null");
            return 0;
        }
        LayoutType layoutType = BaseUiModel.from(context).getLayoutType();
        if (Objects.equals(layoutType, LayoutType.ARROW_IN_PREVIEW)) {
            int previousTop;
            // Only on wide 3:2 devices below density 3 is the preview pushed down by
            // FIX_CAMERA_PREVIEW_OVERLAP.
            if (CameraUtil.isWide3to2Supported() && AppUtil.getDisplayDensity() < 3) {
                previousTop = uiInfo.activityHeight
                        - (int) (uiInfo.mainViewWidth * 16 / 9f)
                        - AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height_third)
                        + FIX_CAMERA_PREVIEW_OVERLAP;
            } else {
                previousTop = uiInfo.activityHeight
                        - (int) (uiInfo.mainViewWidth * 16 / 9f)
                        - AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height_third);
            }
            return previousTop;
        } else if (Objects.equals(layoutType, LayoutType.ARROW_OUT_PREVIEW)) {
            // Arrow-out layouts reserve a further 32dp, the arrow height also subtracted in
            // getIndicatorBarPreviewMargin.
            return uiInfo.activityHeight
                    - (int) (uiInfo.mainViewWidth * 16 / 9f)
                    - AppUtil.dpToPixel(32)
                    - AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height_third);
        }
        // Any other layout type, including null, falls through to a top of 0.
        Log.error(TAG, "invalid layoutType");
        return 0;
    }

    /**
     * apply dynamic preview rect
     *
     * @param rect dynamic preview rect
     */
    private void applyDynamicPreviewRect(Rect rect) {
        uiData.setDynamicPreviewRect(rect);
    }

    /**
     * Applies the dynamic preview rect of the given updater; posted by callers that run it later.
     *
     * @param updater the updater whose ui data gets the rect
     * @param rect dynamic preview rect
     */
    public static void applyDynamicPreviewRect(AdaptiveUiUpdater updater, Rect rect) {
        updater.applyDynamicPreviewRect(rect);
    }

    private void updatePreviewPlaceHolder(@NonNull Context context, @NonNull UiInfo uiInfo) {
        updateHolderNormal(context, uiInfo);
    }

    /**
     * ALT_FOLD uses the whole main view for the dynamic rect. Its fixed rect is the main view less
     * FIX_PREVIEW_MARGIN at the bottom. Other types get a 4:3 fixed rect starting at the dynamic
     * preview top; a width of 1080 gives a height of 1440. The dynamic rect is then set from the
     * stored fixed rect.
     */
    private void updateHolderNormal(Context context, UiInfo uiInfo) {
        if (uiInfo.uiType == UiType.ALT_FOLD) {
            uiData.setFixedPreviewRect(new Rect(0, 0, uiInfo.mainViewWidth,
                    uiInfo.mainViewHeight - FIX_PREVIEW_MARGIN));
            applyDynamicPreviewRect(new Rect(0, 0, uiInfo.mainViewWidth,
                    uiInfo.mainViewHeight));
        } else {
            int top = getDynamicPreviewTop(context, uiInfo);
            uiData.setFixedPreviewRect(
                    new Rect(0, top, uiInfo.mainViewWidth,
                            top + (int) (Objects.requireNonNull(uiData.getUiInfo().get()).mainViewWidth * 4 / 3f)));
            applyDynamicPreviewRect(Objects.requireNonNull(uiData.getFixedPreviewRect().get()));
        }
    }

    /**
     * The fixed rect takes its top from the 4:3 alignment and its height from the real 3:2 preview
     * ratio. The DynamicPreviewUpdater is created once, and its callback captures the first
     * context. Rects arrive from it and are applied on the UI thread, but only when that context
     * is an Activity; otherwise they are dropped. Later calls only pass the new main view size.
     */
    private void updateHolderWithSpecialWide(Context context, UiInfo uiInfo) {
        int top = UiUtil.calcAlignTop(context, 4 / 3f);
        int bottom = top + (int) (uiInfo.mainViewWidth * CameraUtil.getReal3to2PreviewRatio());
        uiData.setFixedPreviewRect(new Rect(0, top, uiInfo.mainViewWidth, bottom));
        if (dynamicPreviewUpdater == null) {
            dynamicPreviewUpdater = new DynamicPreviewUpdater(
                    context, rect -> {
                if (context instanceof Activity) {
                    ActivityUtil.runOnUiThread((Activity) context,
                            () -> applyDynamicPreviewRect(rect));
                }
            });
        }
        dynamicPreviewUpdater.setMainViewSize(new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight));
    }

    @Override
    public int getIndicatorBarPreviewMargin(Context context) {
        if (context == null) {
            Log.error(TAG, "getIndicatorBarPreviewMargin context is null");
            return 0;
        }
        UiInfo uiInfo = uiData.getUiInfo().get();
        if (uiInfo == null) {
            Log.error(TAG, "getIndicatorBarPreviewMargin uiInfo is null");
            return 0;
        }
        Rect previewRect = BaseUiModel.from(context).getDynamicPreviewPlaceHolderRect().get();
        Rect footerBarRect = BaseUiModel.from(context).getFooterBarRect().get();
        if (previewRect == null || footerBarRect == null) {
            Log.error(TAG, "getIndicatorBarPreviewMargin rect is null");
            return 0;
        }
        int margin = uiInfo.activityHeight - previewRect.bottom
                - AppUtil.getDimensionPixelSize(R.dimen.indicator_bar_height)
                - footerBarRect.height() - 2 * getMarginBtwBottomLayouts()
                - AppUtil.dpToPixel(32)
                - AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height_third);
        android.util.Log.d(TAG, "getIndicatorBarPreviewMargin: "
                + "activityHeight: " + AppUtil.pixelToDp(uiInfo.activityHeight)
                + ", previewBottom: " + AppUtil.pixelToDp(previewRect.bottom)
                + ", indicatorBarHeight: "
                + AppUtil.getDimensionPixelSize(R.dimen.indicator_bar_height)
                + ", footerBarHeight: " + AppUtil.pixelToDp(footerBarRect.height())
                + ", 2d: " + 2 * getMarginBtwBottomLayouts()
                + ", arrowHeight: " + AppUtil.dpToPixel(32)
                + ", arrowBottomMargin: "
                + AppUtil.getDimensionPixelSize(R.dimen.footer_bar_height_third));
        android.util.Log.d(TAG, "the margin of indicator bar and preview area is " + margin);
        return margin;
    }

    @Override
    public LayoutType getLayoutType() {
        UiInfo uiInfo = uiData.getUiInfo().get();
        if (uiInfo == null) {
            Log.error(TAG, "calculateLayoutType uiInfo is null");
            // A missing UiInfo falls back to the same default the base class returns.
            return LayoutType.ARROW_OUT_PREVIEW;
        }
        int leftBottom;
        /* to check the bottom part between preview area and active area(window) */
        if (CustomConfigurationUtil.isELSProduct()) {
            leftBottom = uiInfo.activityHeight
                    - (int) (uiInfo.mainViewWidth * 16 / 9f) - AppUtil.dpToPixel(83);
        } else if (CameraUtil.isWide3to2Supported()) {
            leftBottom = uiInfo.activityHeight
                    - (int) (uiInfo.mainViewWidth * 16 / 9f) - AppUtil.dpToPixel(70);
        } else {
            leftBottom = uiInfo.activityHeight
                    - (int) (uiInfo.mainViewWidth * 16 / 9f) - AppUtil.dpToPixel(56);
        }
        if (leftBottom >= ARROW_IN_OR_OUT_PREVIEW_THRESHOLD) {
            return LayoutType.ARROW_OUT_PREVIEW;
        } else {
            return LayoutType.ARROW_IN_PREVIEW;
        }
    }

    @Override
    public int getMarginBtwBottomLayouts() {
        UiInfo uiInfo = uiData.getUiInfo().get();
        if (uiInfo == null) {
            Log.error(TAG, "getMarginBtwBottomLayouts uiInfo is null");
            return 0;
        }
        int margin = 0;
        int h = getHeightDifference(uiInfo);
        android.util.Log.d(TAG, "getMarginBtwBottomLayouts: h: " + h);
        LayoutType layoutType = getLayoutType();
        android.util.Log.d(TAG, "getMarginBtwBottomLayouts: layoutType: " + layoutType);
        if (Objects.equals(layoutType, LayoutType.ARROW_OUT_PREVIEW)) {
            margin = (h - AppUtil.dpToPixel(128)) / 3;
        } else if (Objects.equals(layoutType, LayoutType.ARROW_IN_PREVIEW)) {
            margin = (h - AppUtil.dpToPixel(160)) / 3;
        } else {
            Log.pass();
        }
        android.util.Log.d(TAG, "getMarginBtwBottomLayouts: margin: " + margin);
        return margin;
    }

    @Override
    public void update(@NonNull Context context) {
        if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode()
                == 4 && !ProductTypeUtil.isBaliProduct()) {
            Log.info(TAG, "update ignored, in collaborate mode");
            return;
        }
        UiInfo uiInfo = updateUiInfo(context);
        uiData.setTabBarRect(createTabBarRect(context, uiInfo));
        updatePreviewPlaceHolder(context, uiInfo);
        // The footer bar is computed here because it depends on the fixed preview rect set by
        // updatePreviewPlaceHolder on the line above.
        uiData.getFooterBarRect().set(createFooterBarRect(uiInfo, uiData.getFixedPreviewRect().get()));
        // On other products the landscape box is not touched, so it keeps whatever value it
        // already had.
        if (ProductTypeUtil.isFoldDispProduct() || AppUtil.isTabletProduct()) {
            uiData.setLandscapeBoxRect(createLandscapeBoxRect(uiInfo));
        }
        Log.info(TAG, "update " + uiData);
    }

    @Override
    public void updateForRapid(Context context) {
        UiInfo uiInfo = updateUiInfo(context);
        uiData.setTabBarRect(createTabBarRect(context, uiInfo));
        uiData.setFooterBarRect(createFooterBarRect(uiInfo, uiData.getFixedPreviewRect().get()));
    }
}
