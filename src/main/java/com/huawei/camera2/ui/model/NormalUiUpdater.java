/*
 * Computes the layout rectangles for the normal camera UI and stores them in the shared UiData.
 * update() refreshes UiInfo, then builds the tab bar, then the fixed and dynamic preview
 * rectangles, then the footer bar placed under the fixed preview, and finally the landscape box on
 * fold-display or tablet products. updateForRapid() redoes only the tab and footer bars, reusing
 * the last stored fixed preview. Sizes come from dimension resources, chosen by UiType, product
 * checks and the view's aspect ratio. When isWide3to2Supported or isWideSixteenToNineSupported is
 * true, the dynamic preview rectangle arrives later through a DynamicPreviewUpdater callback.
 */
package com.huawei.camera2.ui.model;

import AppFlags.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.render.ZoomBarLayoutUpdater;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.shortcut.ViewAnimUtil;

public class NormalUiUpdater extends BaseUiUpdater {
    /**
     * Height-to-width threshold that calculateHeight compares against after subtracting the notch
     * height.
     */
    private static final float INDEX_16_8_TO_9_RATIO = 1.8666666F;
    /**
     * On LAND_PAD, a main view at most this wide gets the narrower landscape footer width.
     */
    private static final int FOOTER_BAR_SCALE_THRESHOLD = AppUtil.dpToPixel(600);
    private static final String TAG = NormalUiUpdater.class.getSimpleName();
    /**
     * Added below the notch height to give the tab bar top margin on notched phones.
     */
    private static final int TAB_BAR_MARGIN_TOP_AMEND = AppUtil.dpToPixel(14);
    /**
     * Extra height added to the tab bar's bottom on some fold products and in ALT_MULTI_WINDOW.
     */
    private static final int TAB_BAR_BOTTOM_AMEND = AppUtil.dpToPixel(6);
    // Margin cut from the bottom of the fixed preview on ALT_FOLD devices
    private static final int FIX_PREVIEW_MARGIN = AppUtil.dpToPixel(82);

    public NormalUiUpdater(@NonNull UiData uiData) {
        super(uiData);
    }

    /**
     * The first matching branch wins, so LAND_PAD always uses bottom_bar_height whatever the
     * ratio. The 1.0E-5 tolerance keeps a ratio that lands on the threshold after float rounding
     * in the short-screen branch. Example: (2340 - 80) / 1080 ≈ 2.09 is above the threshold, so a
     * BAL_FOLD view gets the bali height and any other type gets bottom_bar_height.
     */
    private int calculateHeight(@NonNull UiInfo uiInfo, float previewHeightToWidthRatio, boolean isSpecialFoldProduct) {
        int footerBarHeightId;
        if (uiInfo.uiType == UiType.LAND_PAD) {
            footerBarHeightId = R.dimen.bottom_bar_height;
        } else if (previewHeightToWidthRatio <= INDEX_16_8_TO_9_RATIO + 1.0E-5 && !isSpecialFoldProduct) {
            footerBarHeightId = R.dimen.footer_bar_layout_height;
        } else if (uiInfo.uiType == UiType.BAL_FOLD) {
            footerBarHeightId = R.dimen.footer_bar_layout_height_bali;
        } else {
            footerBarHeightId = R.dimen.bottom_bar_height;
        }
        return AppUtil.getDimensionPixelSize(footerBarHeightId);
    }

    /**
     * The narrower width applies only to LAND_PAD views no wider than FOOTER_BAR_SCALE_THRESHOLD;
     * everything else uses the texture view surface length.
     */
    private int calculateWidth(@NonNull UiInfo uiInfo) {
        int footerBarWidthId;
        if (uiInfo.uiType == UiType.LAND_PAD && uiInfo.mainViewWidth <= FOOTER_BAR_SCALE_THRESHOLD) {
            footerBarWidthId = R.dimen.landscapeRightSurfaceLength;
        } else {
            footerBarWidthId = R.dimen.textureview_surface_length;
        }
        return AppUtil.getDimensionPixelSize(footerBarWidthId);
    }

    @NonNull
    private Rect createFooterBarRect(@NonNull UiInfo uiInfo, @NonNull Rect fixedPreviewRect, @NonNull Context context) {
        int notchHeight = FullscreenSizeUtil.getNotchHeightInMainView(uiInfo);
        // The notch is removed from the height so a notched screen is judged by its usable area;
        // integer operands are cast to float first to avoid integer division.
        float previewHeightToWidthRatio = (float) (uiInfo.mainViewHeight - notchHeight) / uiInfo.mainViewWidth;

        // TAH_FULL and ALT_FOLD are kept out of the short-screen footer height even when their
        // ratio is small.
        boolean isSpecialFoldProduct = uiInfo.uiType == UiType.TAH_FULL || uiInfo.uiType == UiType.ALT_FOLD;
        int gapHeight = UiUtil.calculateFootBarMarginTop(uiInfo, context);
        int width = calculateWidth(uiInfo);
        int height = calculateHeight(uiInfo, previewHeightToWidthRatio, isSpecialFoldProduct);

        // Centres the footer under the fixed preview. Example: preview left 0 and width 1080 with
        // a footer width of 1000 gives left 40 and right 1040. A footer wider than the preview
        // gives a negative offset.
        int left = (int) (fixedPreviewRect.left + (fixedPreviewRect.width() - width) * 0.5f);
        // The footer sits a gap below the fixed preview, so the preview rectangle must already be
        // current when this is called.
        int top = fixedPreviewRect.bottom + gapHeight;
        int right = left + width;
        int bottom = top + height;
        return new Rect(left, top, right, bottom);
    }

    @NonNull
    private static Rect createLandscapeBoxRect(@NonNull UiInfo uiInfo) {
        // Tablets start from a different base size; ALT_FOLD and BAL_FOLD then replace it below.
        int landscapeBoxPadHeightId = AppUtil.isTabletProduct()
                ? R.dimen.loc_lock_panel_bg_setting_width : R.dimen.landscapeBoxLength;
        int size = AppUtil.getDimensionPixelSize(landscapeBoxPadHeightId);
        if (uiInfo.uiType == UiType.ALT_FOLD) {
            size = AppUtil.getDimensionPixelSize(R.dimen.alt_landscape_box_height);
        } else if (uiInfo.uiType == UiType.BAL_FOLD) {
            size = DebugLogger.calculateScaledDimension(R.dimen.height_first_link_label, 2, AppUtil.getScreenWidth());
        }
        // The zoom bar width is always looked up for TAH_FULL, whatever this view's type is.
        // halfRealSpace is used only as a sign test, so it is positive only when realSpace is at
        // least 2.
        int realSpace = uiInfo.mainViewWidth - size - ZoomBarLayoutUpdater.getZoomBarWidthByUiType(UiType.TAH_FULL)
                - ZoomBarLayoutUpdater.ZOOM_BAR_BOX_OFFSET;
        int halfRealSpace = realSpace / 2;
        int left;
        int top = 0;
        int right;
        int bottom = AppUtil.getDimensionPixelSize(R.dimen.shutterbutton_related_previewsize_16_9_portrait_view_length);
        if (halfRealSpace > 0) {
            // When there is room, the box's right edge is inset by half the width-height
            // difference. Example: width 2200 and height 1600 give a gap of 300, so right is 1900
            // and left is 1900 minus size. Otherwise the box sits flush against the right edge.
            int rightGap = (uiInfo.mainViewWidth - uiInfo.mainViewHeight) / 2;
            right = uiInfo.mainViewWidth - rightGap;
            left = right - size;
        } else {
            right = uiInfo.mainViewWidth;
            left = uiInfo.mainViewWidth - size;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Gets the rectangle for tab bar according to given UI information.
     *
     * @param uiInfo The information about ui.
     * @return The retangle for tab bar.
     */
    @NonNull
    private static Rect createTabBarRect(@NonNull UiInfo uiInfo) {
        // The top comes from the notch and product rules in getTabBarMarginTop, and the height is
        // the surface length plus any bottom amend.
        int topOffset = getTabBarMarginTop(uiInfo, uiInfo.uiType);
        int tabBarWidth = getTabBarWidth(uiInfo.uiType, uiInfo.mainViewWidth);
        int tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.tabbarview_surface_length);
        int fallProductBottomOffset = (ProductTypeUtil.isTetonProduct() && ProductTypeUtil.isFoldProductWithMainDisp()) ||
                uiInfo.uiType == UiType.ALT_MULTI_WINDOW ? TAB_BAR_BOTTOM_AMEND : 0;
        if (uiInfo.uiType == UiType.BAL_FOLD) {
            tabBarHeight = AppUtil.getDimensionPixelSize(R.dimen.tabbarview_surface_height);
        }
        int leftOffset = 0;
        // TAH_FULL right-aligns the bar inside a padding and ALT_MULTI_WINDOW keeps it at x = 0.
        // Every other type is centred, so width 1080 with a bar of 1000 gives left 40.
        if (uiInfo.uiType == UiType.TAH_FULL) {
            leftOffset = uiInfo.mainViewWidth - tabBarWidth - AppUtil.getDimensionPixelSize(R.dimen.scan_code_padding_right);
        } else if (uiInfo.uiType != UiType.ALT_MULTI_WINDOW) {
            leftOffset = (int) ((uiInfo.mainViewWidth - tabBarWidth) * 0.5f);
        }
        return new Rect(leftOffset, topOffset, leftOffset + tabBarWidth, topOffset + tabBarHeight + fallProductBottomOffset);
    }

    private static int getTabBarMarginTop(UiInfo uiInfo, UiType uiType) {
        // Notched activities place the tab bar from the notch or from per-type dimensions. Other
        // screens use a fixed margin only for TAH_FULL, or for tall views without a wide mode.
        if (uiInfo.notchType == NotchType.NOTCH_IN_ACTIVITY) {
            if (ProductTypeUtil.isLandScapeProduct()) {
                return 0;
            } else if (uiType == UiType.BAL_FOLD) {
                return AppUtil.getDimensionPixelSize(R.dimen.tab_bar_bali_margin_top);
            } else if (uiType == UiType.TAH_FULL) {
                return AppUtil.getDimensionPixelSize(R.dimen.tabbar_margin_top);
            } else if (uiType == UiType.ALT_MULTI_WINDOW) {
                return AppUtil.getDimensionPixelSize(R.dimen.tab_bar_alta_multi_window_margin_top);
            } else {
                if (ProductTypeUtil.isTetonProduct() && ProductTypeUtil.isFoldProductWithMainDisp()) {
                    return AppUtil.getDimensionPixelSize(R.dimen.tab_bar_alta_multi_window_margin_top);
                } else {
                    return uiInfo.notchHeight + TAB_BAR_MARGIN_TOP_AMEND;
                }
            }
        } else {
            if (uiType == UiType.TAH_FULL) {
                return AppUtil.getDimensionPixelSize(R.dimen.tabbar_margin_top);
            } else {
                if (CustomConfigurationUtilHelper.is710Product()) {
                    return 0;
                } else {
                    // Example: a 2400 × 1080 view has a ratio of about 2.22, above 2.1555555, so
                    // it gets top_bar_margin unless a wide mode is supported.
                    boolean isNoNotchScreen = (float) uiInfo.mainViewHeight / uiInfo.mainViewWidth > 2.1555555f;
                    return isNoNotchScreen && !CameraUtil.isWide3to2Supported() && !CameraUtil.isWideSixteenToNineSupported()
                            ? AppUtil.getDimensionPixelSize(R.dimen.top_bar_margin)
                            : 0;
                }
            }
        }
    }

    private static int getTabBarWidth(UiType uiType, int mainViewWidth) {
        if (uiType == UiType.TAH_FULL) {
            return AppUtil.getDimensionPixelSize(R.dimen.tabbar_width);
        } else if ((uiType == UiType.PHONE || uiType == UiType.BAL_FOLD)
                && mainViewWidth > AppUtil.getDimensionPixelSize(R.dimen.textureview_surface_length)
                || ProductTypeUtil.isFoldProductWithMainDisp()) {
            return mainViewWidth;
        } else if (uiType == UiType.ALT_MULTI_WINDOW) {
            return AppUtil.getDimensionPixelSize(R.dimen.multi_window_main_panel_height);
        } else {
            return AppUtil.getDimensionPixelSize(R.dimen.textureview_surface_length);
        }
    }

    /**
     * Example: a width of 1080 at a base ratio of 1.3333334 gives a preview 1440 high. BAL_FOLD
     * replaces the height with the activity height minus a fixed margin and resets the top to 0.
     * The pad and bali shifts below are applied after that, so they also move the BAL_FOLD top.
     */
    private void updateHolderNormal(Context context, UiInfo uiInfo) {
        int primaryPreviewTop = UiUtil.calcAlignTop(context, 1.3333334f);
        float previewHeightToWidthRatio = LandscapeUtil.getBasePreviewLayoutRatio();
        int previewHeight = (int) (uiInfo.mainViewWidth * previewHeightToWidthRatio);
        if (uiInfo.uiType == UiType.BAL_FOLD) {
            previewHeight = uiInfo.activityHeight - AppUtil.dpToPixel(178);
            primaryPreviewTop = 0;
        }
        if (ProductTypeUtil.isPortraitPad()) {
            primaryPreviewTop -= AppUtil.getNavigationBarHeight(AppUtil.getContext());
        }
        if (ViewAnimUtil.isBaliNormalMode()) {
            primaryPreviewTop += AppUtil.dpToPixel(37);
        }

        // ALT_FOLD ignores the computed top and height. Its fixed preview is the whole view minus
        // a bottom strip, and its dynamic preview is the whole view.
        if (uiInfo.uiType == UiType.ALT_FOLD) {
            uiData.setFixedPreviewRect(new Rect(0, 0, uiInfo.mainViewWidth, uiInfo.mainViewHeight - FIX_PREVIEW_MARGIN));
            uiData.setDynamicPreviewRect(new Rect(0, 0, uiInfo.mainViewWidth, uiInfo.mainViewHeight));
        } else {
            uiData.setFixedPreviewRect(new Rect(0, primaryPreviewTop, uiInfo.mainViewWidth, primaryPreviewTop + previewHeight));
            // Both fields now hold the same Rect object, so changing one in place also changes the
            // other.
            uiData.setDynamicPreviewRect(uiData.getFixedPreviewRect().get());
        }
    }

    private void updateHolderWithSpecialWide(Context context, UiInfo uiInfo) {
        int primaryPreviewTop = UiUtil.calcAlignTop(context, 1.3333334f);
        float previewHeightToWidthRatio = CameraUtil.getReal3to2PreviewRatio();
        int previewHeight = (int) (uiInfo.mainViewWidth * previewHeightToWidthRatio);
        uiData.setFixedPreviewRect(new Rect(0, primaryPreviewTop, uiInfo.mainViewWidth, primaryPreviewTop + previewHeight));
        // The updater is created once and reused, so its callback keeps the context from the first
        // call. A non-Activity context drops every rectangle the updater reports.
        if (dynamicPreviewUpdater == null) {
            dynamicPreviewUpdater = new DynamicPreviewUpdater(context, rect -> {
                if (context instanceof Activity) {
                    // Post the rectangle renewal transaction to the ui thread
                    ActivityUtil.runOnUiThread((Activity) context, () -> uiData.setDynamicPreviewRect(rect));
                }
            });
        }
        // Each call passes the current view size; the dynamic preview rectangle is set later from
        // the callback, not here.
        dynamicPreviewUpdater.setMainViewSize(new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight));
    }

    private void updatePreviewPlaceHolder(@NonNull Context context, @NonNull UiInfo uiInfo) {
        if (!CameraUtil.isWide3to2Supported() && !CameraUtil.isWideSixteenToNineSupported()) {
            updateHolderNormal(context, uiInfo);
        } else {
            updateHolderWithSpecialWide(context, uiInfo);
        }
    }

    @Override
    public void update(@NonNull Context context) {
        if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4
                && !ProductTypeUtil.isBaliProduct()) { // when in Collaborate mode, we have nothing to do
            Log.info(TAG,"update ignored, in collaborate mode");
            return;
        }
        UiInfo uiInfo = updateUiInfo(context);
        // The tab bar is set first, then the previews, then the footer bar. The footer reads the
        // fixed preview that updatePreviewPlaceHolder has just stored.
        uiData.setTabBarRect(createTabBarRect(uiInfo));
        updatePreviewPlaceHolder(context, uiInfo);
        // Sets the value through the field directly, so UiData's footer bar log line is skipped,
        // unlike in updateForRapid.
        uiData.getFooterBarRect().set(createFooterBarRect(uiInfo, uiData.getFixedPreviewRect().get(), context));
        // Other products keep whatever landscape box was stored before.
        if (ProductTypeUtil.isFoldDispProduct() || AppUtil.isTabletProduct()) {
            uiData.setLandscapeBoxRect(createLandscapeBoxRect(uiInfo));
        }
        Log.info(TAG, "update " + uiData);
    }

    @Override
    public void updateForRapid(Context context) {
        // Previews are not recomputed here, so the footer bar is placed under the fixed preview
        // from the last full update.
        UiInfo uiInfo = updateUiInfo(context);
        uiData.setTabBarRect(createTabBarRect(uiInfo));
        uiData.setFooterBarRect(createFooterBarRect(uiInfo, uiData.getFixedPreviewRect().get(), context));
    }

}
