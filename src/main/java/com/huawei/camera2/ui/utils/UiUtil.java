package com.huawei.camera2.ui.utils;

import app.mode22.TypefaceUtil;

import app.camera.halffold.StreamMapper;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.BigTextArea;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.ui.element.drawable.layer.PreviewActionDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArCaptureDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArGifDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArVideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.SuperSlowVideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.TimeLapseVideoDrawable;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public class UiUtil {
    public static final int COMMON_ACTIVABLE_LINE_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.common_activable_line_width);
    public static final int COMMON_ACTIVABLE_LINE_COLOR_ACTIVE = AppUtil.getColor(R.color.common_activable_line_color_active);
    public static final int COMMON_ACTIVABLE_LINE_COLOR_NORMAL = AppUtil.getColor(R.color.common_activable_line_color_normal);

    private static final String TAG = UiUtil.class.getSimpleName();
    private static final int SCREEN_WIDTH_PIXEL_LION = AppUtil.dpToPixel(376);
    private static final float VP2PX_NUMBER = 160L;
    private static final String GERMAN_LANGUAGE = "de";
    private static final int ALPHA_255 = 255;
    private static final int DRAWABLE_TYPE_AR = 2;
    private static final int DRAWABLE_TYPE_CAPTURE = 0;
    private static final int DRAWABLE_TYPE_VIDEO = 1;
    private static final int INT_2 = 2;
    private static final int INT_4 = 4;
    private static final int INT_5 = 5;
    private static final int INT_6 = 6;
    private static final int INT_24 = 24;
    // animator duration
    private static final int DURATION_150 = 150;
    private static final String BURMA_LANGUAGE = "my";

    private static final String THAI_LANGUAGE = "th";
    private static final int INIT_VALUE = -1;
    private static final int MINUS_ONE = -1;

    private static final int INT_1 = 1;

    private static final int INT_16 = 16;
    private static final int MORE_MENU_ITEM_WIDTH = 100;
    private static final int MORE_MENU_OFFSET_FOR_PAD = 22;
    private static Boolean supportNewZoom = null;

    /**
     * definition of manual rect edge
     */
    public enum RectEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private UiUtil() {

    }

    /**
     * calculate the preview margin top.
     *
     * @param context etc
     * @param ratio   ratio
     * @return margin top
     */
    public static int calcAlignTop(Context context, float ratio) {
        return PreviewMarginCalculator.calculateMarginTop(context, ratio);
    }

    public static int calculateFootBarMarginTop(@NonNull UiInfo uiInfo, @NonNull Context context) {
        int footbarMargin = 0;
        if (uiInfo == null || context == null) {
            return footbarMargin;
        }

        UiType uiType = uiInfo.uiType;
        // Full and alt-fold UI types skip the aspect-specific margin entirely and only get the
        // product move-up and adaptive adjustments below.
        boolean isFullOrAltFold = uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD;
        if (!isFullOrAltFold) {
            if (CameraUtil.isWideSixteenToNineSupported()) {
                int dimenId;
                boolean useHd = CameraUtil.isCurrentPreviewUsingHd();
                if (useHd) {
                    dimenId = R.dimen.footbar_margin_top_1360;
                } else {
                    dimenId = R.dimen.footbar_margin_top_1320;
                }
                footbarMargin = AppUtil.getDimensionPixelSize(dimenId);
            } else if (CameraUtil.isWide3to2Supported()) {
                // On 3:2 screens narrower than 376dp, the 3:2 dimens are used; wider screens fall
                // back to the 16:9 dimens.
                if (AppUtil.getScreenWidth() < SCREEN_WIDTH_PIXEL_LION) {
                    boolean useHd = CameraUtil.isCurrentPreviewUsingHd();
                    if (useHd) {
                        footbarMargin = AppUtil.getDimensionPixelSize(R.dimen.footbar_margin_top_1292_3to2);
                    } else {
                        footbarMargin = AppUtil.getDimensionPixelSize(R.dimen.footbar_margin_top_1260_3to2);
                    }
                } else {
                    boolean useHd = CameraUtil.isCurrentPreviewUsingHd();
                    int tem;
                    if (useHd) {
                        tem = R.dimen.footbar_margin_top_1360;
                    } else {
                        tem = R.dimen.footbar_margin_top_1320;
                    }
                    footbarMargin = AppUtil.getDimensionPixelSize(tem);
                }
            } else {
                Log.pass();
            }
            int footerBarMarginTopAdjust = CameraUtilHelper.getFooterBarMarginTopCust();
            int mgnTmp = DevkitUiUtil.getModeSwitcherHeight(uiInfo);
            if (!isNewZoomSupported()) {
                // A zero custom adjust means the margin is the mode switcher height minus the
                // chosen dimen. A non-zero adjust, in dp, replaces the margin outright.
                if (footerBarMarginTopAdjust == 0) {
                    footbarMargin = mgnTmp - footbarMargin;
                } else {
                    footbarMargin = AppUtil.dpToPixel(footerBarMarginTopAdjust);
                }
            } else {
                if (footerBarMarginTopAdjust == 0) {
                    footbarMargin = mgnTmp - footbarMargin;
                    // With new zoom, the footer also makes room for the zoom bar shown inside pro
                    // mode.
                    footbarMargin = footbarMargin + AppUtil.getDimensionPixelSize(R.dimen.pro_mode_inside_zoom_bar_up);
                } else {
                    footbarMargin = AppUtil.dpToPixel(footerBarMarginTopAdjust);
                }
            }

        }
        // A product-specific move-up, in dp, is subtracted from whatever margin was computed,
        // including the full and alt-fold case, which starts from zero.
        Integer moveUpDistance = ConstantValue.FOOTBAR_MOVEUP_WHEN_BOX_CLOSE.get(CustomConfigurationUtil.getBuildProduct());
        if (moveUpDistance != null) {
            footbarMargin = footbarMargin - AppUtil.dpToPixel(moveUpDistance);
        }
        // The adaptive UI updater overrides every earlier result: the margin is rebuilt from the
        // switcher height plus the indicator and model margins.
        if (BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
            int modeSwitchHeight = DevkitUiUtil.getModeSwitcherHeight(uiInfo);
            footbarMargin = modeSwitchHeight + BaseUiModel.from(context).getIndicatorBarPreviewMargin(context) + BaseUiModel.from(context).getMargin();
        }
        return footbarMargin;
    }

    private static boolean isnNewZoomSupport() {
        if (ProductTypeUtil.isSupportedFrontCameraDisplayFull()) {
            return true;
        }

        // Full-display front camera products always use the new zoom, and car products otherwise
        // do not.
        return !ProductTypeUtil.isCarProduct();
    }

    /**
     * check view, and rect list
     *
     * @param view  the view
     * @param rects the rect
     * @return boolean
     */
    private static boolean checkBasedRectAttributes(View view, List<Rect> rects) {
        if (view == null) {
            return false;
        }

        if (rects == null || rects.size() == 0) {
            return false;
        }

        Rect rect = DevkitUiUtil.getLocationInWindow(view);
        // Rejects views with no on-window area, such as views not yet laid out.
        if (rect.width() <= 0 || rect.height() <= 0 || rect.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * calculate item move offset.
     *
     * @param itemPadding   the padding
     * @param menuItemCount count
     */
    public static void calcModeMenuItemOffset(Rect itemPadding, int menuItemCount) {
        if (itemPadding == null) {
            return;
        }
        int menuWidth = AppUtil.getScreenWidth();
        int menuItemWidth = AppUtil.dpToPixel(MORE_MENU_ITEM_WIDTH) * 3;
        int menuPadding = AppUtil.dpToPixel(INT_16);
        float ratio = 0.5f;
        // Half of the screen width left over after three 100dp items and 16dp of padding. This is
        // the outer padding for items in the first or last group of a page. On 1080px at density 3
        // it is (1080 - (900 + 48)) / 2 = 66.
        int lrBound = (int) ((menuWidth - (menuItemWidth + menuPadding)) * ratio);
        // The position within a page decides the padding. An index below the row count takes the
        // left bound, an index at twice the row count or above takes the right bound, and the rest
        // get 4dp on both sides.
        int itemMenuIndex = menuItemCount % ModeCustomUtils.getPageItemNum();
        int left = 0;
        int right = 0;
        if (itemMenuIndex <= ModeCustomUtils.getRows() - 1) {
            left = lrBound;
            right = AppUtil.dpToPixel(INT_4);
        } else if (itemMenuIndex >= ModeCustomUtils.getRows() * INT_2) {
            left = AppUtil.dpToPixel(INT_4);
            right = lrBound;
        } else {
            left = AppUtil.dpToPixel(INT_4);
            right = AppUtil.dpToPixel(INT_4);
        }
        itemPadding.left = left;

        itemPadding.right = right;

        itemPadding.top = AppUtil.dpToPixel(INT_4);

        itemPadding.bottom = AppUtil.dpToPixel(INT_4);


        // In right-to-left layouts the horizontal sides are mirrored after being computed.
        if (AppUtil.isLayoutDirectionRtl()) {
            int temp = itemPadding.left;
            itemPadding.left = itemPadding.right;
            itemPadding.right = temp;
        }
    }

    /**
     * calcModeMenuItemOffsetForAltaPhone
     *
     * @param menuMargin menuMargin
     */
    public static void calcModeMenuItemOffsetForAltaPhone(Rect menuMargin) {
        if (menuMargin == null) {
            return;
        }
        menuMargin.left = AppUtil.dpToPixel(INT_4);
        menuMargin.right = AppUtil.dpToPixel(INT_4);
        menuMargin.top = AppUtil.dpToPixel(INT_1);
        menuMargin.bottom = AppUtil.dpToPixel(INT_1);
    }

    /**
     * calc mode menu item offset for alta phone edit.
     *
     * @param itemPadding   item padding
     * @param menuItemCount menu item
     */
    public static void calcModeMenuItemOffsetForAltaPhoneEdit(Rect itemPadding, int menuItemCount) {
        if (itemPadding == null) {
            return;
        }
        int menuWidth = AppUtil.getScreenWidth();
        int menuItemWidth = AppUtil.dpToPixel(MORE_MENU_ITEM_WIDTH) * 3;
        int menuPadding = AppUtil.dpToPixel(INT_16);
        float ratio = 0.5f;
        // Same outer bound as the regular menu; only the vertical padding differs, at 1dp instead
        // of 4dp.
        int lrBound = (int) ((menuWidth - (menuItemWidth + menuPadding)) * ratio);
        int itemMenuIndex = menuItemCount % ModeCustomUtils.getPageItemNum();
        int left = 0;
        int right = 0;
        if (itemMenuIndex <= ModeCustomUtils.getRows() - 1) {
            left = lrBound;
            right = AppUtil.dpToPixel(INT_4);
        } else if (itemMenuIndex >= ModeCustomUtils.getRows() * INT_2) {
            left = AppUtil.dpToPixel(INT_4);
            right = lrBound;
        } else {
            left = AppUtil.dpToPixel(INT_4);
            right = AppUtil.dpToPixel(INT_4);
        }
        itemPadding.left = left;

        itemPadding.right = right;

        itemPadding.top = AppUtil.dpToPixel(INT_1);

        itemPadding.bottom = AppUtil.dpToPixel(INT_1);


        if (AppUtil.isLayoutDirectionRtl()) {
            int temp = itemPadding.left;
            itemPadding.left = itemPadding.right;
            itemPadding.right = temp;
        }
    }

    /**
     * for foldable product.
     *
     * @param itemPadding map item padding
     */
    public static void calcModeMenuItemOffsetForAltFold(Rect itemPadding) {
        if (itemPadding == null) {
            Log.warn(TAG, "view is null");
            return;
        }

        int left = AppUtil.dpToPixel(INT_6);
        int right = AppUtil.dpToPixel(INT_6);
        int top = AppUtil.dpToPixel(INT_6);
        int bottom = AppUtil.dpToPixel(INT_6);

        itemPadding.left = left;

        itemPadding.right = right;

        itemPadding.top = top;

        itemPadding.bottom = bottom;
    }

    /**
     * calculate item move offset for more pad.
     *
     * @param itemPadding the padding
     */
    public static void calcModeMenuItemOffsetForPad(Rect itemPadding) {
        if (itemPadding == null) {
            return;
        }

        int left = AppUtil.dpToPixel(INT_4);
        int right = AppUtil.dpToPixel(INT_4);
        int top = AppUtil.dpToPixel(INT_4);
        int bottom = AppUtil.dpToPixel(INT_4);

        itemPadding.left = left;

        itemPadding.right = right;

        itemPadding.top = top;

        itemPadding.bottom = bottom;
    }

    /**
     * get left and right offset for dock more mode more pad.
     *
     * @param offset      mode item offset.
     * @param type        ui type.
     * @param rotateAngle orientation.
     */
    public static void calcDockModesMenuItemOffset(Rect offset, UiType type, int rotateAngle) {
        if (offset == null) {
            return;
        }
        offset.left = AppUtil.dpToPixel(INT_6);

        offset.right = AppUtil.dpToPixel(INT_6);

        // Only 0 and 180 degrees give zero here. The extra bottom offset applies to a landscape
        // pad in those two orientations; negative angles such as -180 also give zero.
        int rotateDegree = rotateAngle % 180;
        if (type == UiType.LAND_PAD && Objects.equals(rotateDegree, 0)) {
            offset.bottom = AppUtil.dpToPixel(MORE_MENU_OFFSET_FOR_PAD);
        }
    }

    /**
     * find the biggest match data in data' collection to input field
     *
     * @param data the data what to match
     * @param src  the data collection to match
     * @return int the best match data
     */
    public static String findNearestValue(String data, List<String> src) {
        String result = data;
        float srcData = MathUtil.toBasicFloat(result);
        // The closest numeric value wins, and on ties the first item in the list is kept. For a
        // null or empty list, the input itself is returned.
        float minG = Float.MAX_VALUE;
        if (src != null) {
            for (String item : src) {
                float itemData = MathUtil.toBasicFloat(item);
                float g = Math.abs(itemData - srcData);
                if (g < minG) {
                    result = item;
                    minG = g;
                }
            }
        }
        return result;
    }

    /**
     * find all visible view group in root view by give screen rect
     *
     * @param rootView     the root
     * @param screenRect   the screen rect
     * @param visibleViews the visible view set
     */
    public static void findVisibleViewsInRect(ViewGroup rootView, Rect screenRect, List<View> visibleViews) {
        if (rootView == null) {
            return;
        }

        // The root must itself be shown and overlap the rect before any child is tested. Only
        // direct children are collected, not deeper descendants.
        if (!rootView.isShown() || !Util.isRectOverlapped(DevkitUiUtil.getLocationOnScreen(rootView), screenRect)) {
            return;
        }

        if (visibleViews == null) {
            return;
        }

        int count = rootView.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = rootView.getChildAt(index);
            if (view.isShown() && Util.isRectOverlapped(DevkitUiUtil.getLocationOnScreen(view), screenRect)) {
                visibleViews.add(view);
            }
        }
    }

    /**
     * get animator from res
     *
     * @param resID            the animator resource
     * @param interPolatorType the interpolator
     * @return the animator set, or null if the resource is not an animator set
     */
    public static AnimatorSet getAnimatorSetWithInterpolate(int resID, int interPolatorType) {
        Animator animator = AnimatorInflater.loadAnimator(AppUtil.getContext(), resID);
        // Returns null when the resource inflates to a single animator rather than a set.
        if (!(animator instanceof AnimatorSet)) {
            return null;
        }
        AnimatorSet animatorSet = (AnimatorSet) animator;

        animatorSet.setInterpolator(DevkitUiUtil.getInterpolator(interPolatorType));

        return animatorSet;
    }

    /**
     * get theme's background color
     *
     * @param isDepth the color theme
     * @return the background color
     */
    public static int getBackgroundColor(boolean isDepth) {
        return isDepth ? AppUtil.getContext().getColor(R.color.theme_color_depth) : AppUtil.getContext().getColor(R.color.theme_color_default);
    }

    /**
     * get style bitmap
     *
     * @param context     the context
     * @param drawbleResId id
     * @return the style bitmap
     */
    public static Bitmap getBitmap(Context context, int drawbleResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawbleResId);
        return ShadowUtil.createShadowedBitmap(drawable);
    }

    /**
     * getBitmap for drawable with states array
     * @param context context
     * @param drawableResId drawable res id
     * @param states state array
     * @return bitmap
     */
    public static Bitmap getBitmapWithState(Context context, int drawableResId, int[] states) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) {
            return null;
        }
        if (states != null) {
            drawable.setState(states);
        }
        return ShadowUtil.createShadowedBitmap(drawable);
    }

    /**
     * convert source to target class
     *
     * @param view       the source view
     * @param viewClazz  the target class
     * @param <V>        template
     * @return V, or null if the view is not of the target class
     */
    public static <V> V getCastedView(View view, Class<V> viewClazz) {
        try {
            return viewClazz.cast(view);
        } catch (ClassCastException e) {
            Log.error(TAG, "deliver error Class type to convert view , " + CameraUtil.getExceptionMessage(e));
            return null;
        }
    }

    /**
     * convert the layout params of the view to target class
     *
     * @param view         the source view
     * @param paramsClazz  the target class
     * @param <T>          template
     * @return T, or null if the layout params are not of the target class
     */
    public static <T> T getLayoutParams(View view, Class<T> paramsClazz) {
        try {
            return paramsClazz.cast(view.getLayoutParams());
        } catch (ClassCastException e) {
            Log.error(TAG, "deliver error Class type to convert layoutParams , " + CameraUtil.getExceptionMessage(e));
            return null;
        }
    }

    /**
     * get alert dialog theme。
     * @return theme
     */
    public static int getDialogTheme(@NonNull Context context) {
        String dialogStyle = ProductTypeUtil.isCarProduct()
                ? "androidhwext:style/Theme.Emui.Dialog.Alert.Small.Spacious" : "androidhwext:style/Theme.Emui.Dialog.Alert";
        // Looks the style up by name at runtime. A zero id, meaning the style was not found, falls
        // back to the app's own dialog theme.
        int dialogTheme = context.getResources().getIdentifier(dialogStyle, null, null);
        return dialogTheme > 0 ? dialogTheme : R.style.EMUI_Light_Theme_Dialog_Alert;
    }

    /**
     * Get draw text base line position.
     * @param paint Text paint
     * @param maxContentHeight Text on the maximum height
     * @return Text baseline position
     */
    public static float getDrawTextBaseLine(Paint paint, float maxContentHeight) {
        if (paint == null) {
            Log.error(TAG, "paint is null");
            return 0;
        }
        Paint.FontMetrics paintFm = paint.getFontMetrics();
        float burrContentHeight = (paintFm.bottom - paintFm.top) / 2;
        // Places the text's vertical center at the given height: half the top-to-bottom span is
        // subtracted and the negative top is added back. With top -20, bottom 6 and a height of
        // 50, the result is 50 - 13 + 20 = 57.
        return maxContentHeight - burrContentHeight - paintFm.top;
    }

    /**
     * get the theme color flag of the camera
     *
     * @return the color
     */
    public static int getHwCameraThemeColorFlag() {
        return AppUtil.getContext().getResources().getColor(2131100418);
    }

    /**
     * get Recorder timer text height
     *
     * @return int the timer text high
     */
    public static int getRecorderTimerTextHeight() {
        // The chosen dimen depends on the display mode and is converted back to base units.
        return AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(ViewAnimUtil.isBaliDisplayMode() ?
                R.dimen.mode_recorder_top_layout_height : R.dimen.mode_recorder_top_layout_height_beauty_folded));
    }

    public static int getZalnoRiaModeTitleId() {
        return R.string.super_night_mode_title_ahpu;
    }

    /**
     * @param rootView rootView
     * @param rects    rects
     */
    public static void getViewGroupRects(View rootView, List<Rect> rects) {
        if (rootView == null) {
            return;
        }
        if (rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Recursion records only the screen rects of leaf views. Any view that is not VISIBLE,
        // together with its whole subtree, is skipped.
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (rects != null) {
                    getViewGroupRects(vg.getChildAt(i), rects);
                }
            }
        } else {
            Rect rect = DevkitUiUtil.getLocationOnScreen(rootView);
            if (rects != null) {
                rects.add(rect);
            }
        }
    }

    /**
     * get the screen rect of a visible view; a view group needs at least one visible child
     *
     * @param activity activity
     * @param viewId   view id
     * @return the rect, or null if the view is not visible
     */
    public static Rect getViewRect(Activity activity, int viewId) {
        if (activity == null) {
            return null;
        }
        View view = activity.findViewById(viewId);
        if (view == null) {
            return null;
        }
        // A view that is not a ViewGroup needs no visible child, so the flag starts true. An empty
        // ViewGroup is never reported.
        boolean hasVisibleChild = true;
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            hasVisibleChild = false;
            for (int i = 0; i < count; i++) {
                if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                    hasVisibleChild = true;
                    break;
                }
            }
        }
        if (view.getVisibility() == View.VISIBLE && hasVisibleChild) {
            return DevkitUiUtil.getLocationOnScreen(view);
        }
        return null;
    }

    /**
     * get corner with input point and rect
     *
     * @param rect the rect
     * @param src  the point
     * @return the edge
     */
    public static RectEdge getNearestEdgeInRect(Rect rect, PointF src) {
        if (rect == null || src == null) {
            return null;
        }
        // A zero width would divide by zero in the diagonal tests, so no edge is reported.
        if (rect.width() == 0) {
            return null;
        }
        RectEdge leftTop2RightBottom;
        // Tests the point against the diagonal from the top-left to the bottom-right corner:
        // points on or above it count as RIGHT, points below as LEFT. The point is compared in the
        // rect's own scale, so it is treated as relative to the rect's origin.
        float k = rect.height() * src.x / rect.width();
        if (src.y <= k) {
            leftTop2RightBottom = RectEdge.RIGHT;
        } else {
            leftTop2RightBottom = RectEdge.LEFT;
        }

        RectEdge rightTop2LeftBottom;
        // Tests against the other diagonal, from the top-right to the bottom-left corner. Together
        // the two diagonals split the rect into four triangles, one for each edge.
        k = rect.height() - rect.height() * src.x / rect.width();
        if (src.y <= k) {
            rightTop2LeftBottom = RectEdge.LEFT;
        } else {
            rightTop2LeftBottom = RectEdge.RIGHT;
        }

        // Each pair of diagonal sides maps to one edge. Below both diagonals is BOTTOM, above both
        // is TOP, and the mixed cases give LEFT or RIGHT.
        if (leftTop2RightBottom == RectEdge.LEFT) {
            if (rightTop2LeftBottom == RectEdge.LEFT) {
                return RectEdge.LEFT;
            } else if (rightTop2LeftBottom == RectEdge.RIGHT) {
                return RectEdge.BOTTOM;
            }
        } else if (leftTop2RightBottom == RectEdge.RIGHT) {
            if (rightTop2LeftBottom == RectEdge.LEFT) {
                return RectEdge.TOP;
            } else if (rightTop2LeftBottom == RectEdge.RIGHT) {
                return RectEdge.RIGHT;
            }
        } else {
            Log.error(TAG, "Direction of edge is error");
            return null;
        }

        Log.error(TAG, "Please check the direction of edge");
        return null;
    }

    /**
     * get padding offset to move view outside rect[]
     * padding use same space.
     *
     * @param target view to be moved
     * @param rects  the rectangles
     * @return the offset
     */
    public static Rect getPaddingBasedOnRects(View target, @NonNull List<Rect> rects) {
        // An all-zero offset is returned when the target or the list fails the checks.
        Rect offsetRect = new Rect(0, 0, 0, 0);
        if (!checkBasedRectAttributes(target, rects)) {
            return offsetRect;
        }
        Rect rect = DevkitUiUtil.getLocationInWindow(target);
        for (Rect item : rects) {
            // Empty rects and rects whose center yields no edge add nothing to the offset.
            if (item == null || item.isEmpty()) {
                continue;
            }
            RectEdge edge;
            edge = UiUtil.getNearestEdgeInRect(rect,
                    new PointF(item.exactCenterX() - rect.left, item.exactCenterY() - rect.top));
            if (edge == null) {
                continue;
            }
            int offset;
            // For each rect, only the side facing its center grows. Every side keeps the largest
            // overlap found, so the result clears all rects at once.
            switch (edge) {
                case LEFT:
                    offset = item.right - rect.left;
                    if (offset > offsetRect.left) {
                        offsetRect.left = offset;
                    }
                    break;
                case TOP:
                    offset = item.bottom - rect.top;
                    if (offset > offsetRect.top) {
                        offsetRect.top = offset;
                    }
                    break;
                case RIGHT:
                    offset = rect.right - item.left;
                    if (offset > offsetRect.right) {
                        offsetRect.right = offset;
                    }
                    break;
                case BOTTOM:
                    // Only the bottom offset is taken as an absolute value; the other sides can
                    // come out negative and are then simply not used, since an offset only
                    // replaces the current one when it is larger.
                    offset = Math.abs(item.top - rect.bottom);
                    if (offset > offsetRect.bottom) {
                        offsetRect.bottom = offset;
                    }
                    break;
                default:
                    break;
            }
        }

        return offsetRect;
    }

    /**
     * get pause bar visibility
     *
     * @param context context
     * @return pause bar visibility
     */
    public static int getPausedBarVisibility(Context context) {
        if (context == null) {
            return View.GONE;
        }
        // Assumes the context is an Activity; any other non-null context throws a
        // ClassCastException.
        View barView = ((Activity) context).findViewById(R.id.paused_bar);
        return (barView != null) ? barView.getVisibility() : View.GONE;
    }

    /**
     * get product theme color
     *
     * @return the color
     */
    public static int getProductThemeColor() {
        return DevkitUiUtil.getProductThemeColor();
    }

    /**
     * set the option image scroll bar text to the normal style on the main thread
     */
    public static void setOptionImageScrollBarTextNormal(TextView view) {
        if (view == null) {
            return;
        }
        // The style is applied on the main thread, so callers on other threads are allowed.
        HandlerThreadUtil.runOnMainThread(() -> applyNormalTextStyleNow(view));

    }

    public static void setOptionImageScrollBarTextSelect(TextView view, ColorStateList colorStateList) {
        if (view == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> applySelectedTextStyleNow(view, colorStateList));
    }

    private static void applyNormalTextStyleNow(TextView view) {
        view.setTextColor(Color.WHITE);
        view.getPaint().setFakeBoldText(false);
        view.invalidate();
    }

    private static void applySelectedTextStyleNow(TextView view, ColorStateList colorStateList) {
        view.setTextColor(colorStateList);
        view.getPaint().setFakeBoldText(true);
        view.invalidate();
    }

    /**
     * set view height
     * @param view view
     * @param height height
     */
    public static void setViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Throws when the view has no layout params yet.
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * set view top padding
     * @param view view
     * @param padding padding
     */
    public static void setViewTopPadding(View view, int padding) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Calculate the distance of a text control from the left boundary.
     * <p>
     * {@link #measureMaxLinesTextX}
     *
     * @param singleText textView
     * @return float
     */
    public static float measureSingleLineTextX(TextView singleText) {
        if (singleText == null) {
            return 0;
        }
        float textMarginLeft = 0.0F;
        ViewParent firstParent = singleText.getParent();
        View childSingleText = null;
        if (firstParent instanceof ViewGroup) {
            // The view with this id is counted by its layout-param width instead of by measured
            // text; the cast assumes LinearLayout params.
            childSingleText = ((View) firstParent).findViewById(R.id.tv_high_definition_text);
            ViewGroup parent = (ViewGroup) firstParent;
            int childCount = parent.getChildCount();
            // Sums, for every child up to and including the target, the left margins of visible
            // children. Children before the target also add their text width and right margin; the
            // target contributes only its left margin. Invisible text views still add their width.
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams && childView.getVisibility() == View.VISIBLE) {
                    textMarginLeft += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                }
                if (singleText == childView) {
                    break;
                }
                if (childView instanceof TextView) {
                    TextView childTextView = (TextView) childView;
                    textMarginLeft += measureSingleLineTextWidthForHighAbstractText(childTextView);
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        textMarginLeft += ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin;
                    }
                }
                if (childView == childSingleText && childSingleText.getVisibility() == View.VISIBLE) {
                    textMarginLeft += ((LinearLayout.LayoutParams) layoutParams).width;
                }
            }
        }

        return textMarginLeft;
    }

    /**
     * Measure single text width, upper-cased when the text view is all caps
     *
     * @param singleText textView
     * @return float
     */
    public static float measureSingleLineTextWidth(@NonNull TextView singleText) {
        return measureSingleLineTextWidth(singleText, singleText.isAllCaps());
    }

    /**
     * Measure single text width with allCaps
     *
     * @param singleText textView
     * @param allCaps    textView.isAllCaps()
     * @return float
     */
    public static float measureSingleLineTextWidth(TextView singleText, boolean allCaps) {
        if (singleText == null) {
            return 0.0F;
        }

        CharSequence singleTextContent = singleText.getText();
        // Empty text measures as zero, padding included.
        if (singleTextContent == null || singleText.length() == 0) {
            return 0.0F;
        }
        // Measures with a copy of the paint so the heavy typeface does not change the view's own
        // paint. Padding start and padding right are both added, which differ in right-to-left
        // layouts.
        Paint textPaint = new Paint(singleText.getPaint());
        textPaint.setTypeface(TypefaceUtil.getHeavyTypeface());
        return textPaint.measureText(allCaps ? singleTextContent.toString().toUpperCase(Locale.ENGLISH) : singleTextContent.toString()) +
                singleText.getPaddingStart() + singleText.getPaddingRight();
    }

    /**
     * measureSingleLineTextWidthForHighAbstractText
     *
     * @param highText textView
     * @return float
     */
    public static float measureSingleLineTextWidthForHighAbstractText(TextView highText) {
        float drawTextW = 0.0F;
        if (highText == null) {
            return drawTextW;
        }
        // On folded devices the width excludes the round-shape badge; otherwise the badge width is
        // added.
        if (AltProductUtil.isAltaFolded()) {
            drawTextW = measureSingleLineTextWidth(highText, true);
        } else {
            int abstractHighW = highText.getResources().getDimensionPixelSize(R.dimen.mode_settings_covershow_highdefined_roundshape_width);
            drawTextW = measureSingleLineTextWidth(highText, true) + abstractHighW;
        }

        return drawTextW;
    }

    /**
     * Calculate the distance of a multiline text control from the left.
     * <p>
     * The difference with {@link #measureSingleLineTextX} is the calculation of the width of TextView
     *
     * @param maxLinesText textView
     * @return float
     */
    public static float measureMaxLinesTextX(TextView maxLinesText) {
        if (maxLinesText == null) {
            return 0.0F;
        }
        float textMarginLeft = 0;
        ViewParent firstParent = maxLinesText.getParent();
        View childMaxLinesText = null;
        if (firstParent instanceof ViewGroup) {
            childMaxLinesText = ((View) firstParent).findViewById(R.id.tv_high_definition_text);
            ViewGroup parent = (ViewGroup) firstParent;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams && childView.getVisibility() == View.VISIBLE) {
                    textMarginLeft += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                }
                if (maxLinesText == childView) {
                    break;
                }
                if (childView instanceof TextView) {
                    TextView childTextView = (TextView) childView;
                    textMarginLeft += measureTextWidthForLandScapMode(childTextView);
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        textMarginLeft += ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin;
                    }
                }
                if (childView == childMaxLinesText && childMaxLinesText.getVisibility() == View.VISIBLE) {
                    textMarginLeft += ((LinearLayout.LayoutParams) layoutParams).width;
                }
            }
        }

        return textMarginLeft;
    }

    /**
     * measureTextWidthForLandScapMode
     *
     * @param multiText textView
     * @return float
     */
    public static float measureTextWidthForLandScapMode(TextView multiText) {
        int expectWidth = 0;
        if (multiText == null) {
            return (float) expectWidth;
        }

        int dimenId;
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            dimenId = R.dimen.more_mode_number_mixing_max_shot_text_width_full_disp;
        } else {
            dimenId = R.dimen.more_mode_number_mixing_max_shot_text_width;
        }
        int maxWidth = AppUtil.getDimensionPixelSize(dimenId);
        int modeSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        // The width spec is AT_MOST the max width and the height spec is unspecified, so the text
        // is capped at the dimen width.
        multiText.measure(itemWidthSpec, modeSpec);
        return (float) multiText.getMeasuredWidth();
    }

    /**
     * measure the text height of the shown lines, limited by max lines
     *
     * @param textView textView
     * @return int
     */
    public static int measureTextHeight(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // Shown lines are capped by max lines only when max lines is positive; a max of 2 with 5
        // laid-out lines counts 2, and a non-positive max counts every laid-out line.
        int lineCount = textView.getMaxLines() > 0 && textView.getLineCount() > textView.getMaxLines()
                ? textView.getMaxLines() : textView.getLineCount();
        float bottom;
        float top;
        // With font padding included the line spans top to bottom of the font metrics; without it,
        // only ascent to descent, which is the smaller span.
        if (textView.getIncludeFontPadding()) {
            bottom = textView.getPaint().getFontMetrics().bottom;
            top = textView.getPaint().getFontMetrics().top;
        } else {
            bottom = textView.getPaint().getFontMetrics().descent;
            top = textView.getPaint().getFontMetrics().ascent;
        }
        // The cast to int applies to (bottom - top) before the multiply, so the per-line height is
        // truncated first: a 17.6px line over 3 lines gives 17 * 3 = 51, not 52.
        return (int) (bottom - top) * lineCount;
    }

    /**
     * whether the current language is burmese, thai or german
     *
     * @return boolean
     */
    public static boolean isHighLanguage() {
        return BURMA_LANGUAGE.equals(Locale.getDefault().getLanguage())
                || THAI_LANGUAGE.equals(Locale.getDefault().getLanguage())
                || GERMAN_LANGUAGE.equals(Locale.getDefault().getLanguage());
    }


    /**
     * measure text width
     *
     * @param create textView
     * @return float
     */
    public static float measureTextWidth(@NonNull TextView create) {
        String text = create.getText().toString();
        TextPaint paint = create.getPaint();
        return paint.measureText(text);
    }

    /**
     * start value animator
     *
     * @param act      from
     * @param req      to
     * @param duration animate duration
     * @param listener animate listener
     * @return ValueAnimator
     */
    public static ValueAnimator startValueAnimator(float act, float req, int duration,
                                                   @NonNull ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(act, req);
        valueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.interpolator_extra_fast_out_slow_in));
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * measure text size
     *
     * @param paint  textPaint
     * @param texts  text
     * @param wrap   TextSizeWrap
     * @param width  max width
     * @return int
     */
    public static int refitTextSize(Paint paint, String[] texts, int width, TextSizeWrap wrap) {
        int textPadding = wrap.textPadding;
        int textBaseSize = wrap.textBaseSize;
        int sizeStep = wrap.sizeStep;
        int minTextSize = wrap.textSizeLimit;
        int textLineSpace = wrap.textLineSpace;
        // The wrap fields are read before this check, so a null wrap throws even when paint or
        // texts are null.
        if (paint == null || texts == null) {
            return 0;
        }
        // Padding is applied on both sides, and the same content size bounds both width and
        // height, so the fit is checked against a square area.
        int contentSize = width - textPadding * 2;
        Rect bounds = new Rect();
        int textWidth = 0;
        int textHeight = 0;
        // Starts one step above the base size because the loop subtracts a step before its first
        // measurement, so the first size tried is exactly the base size.
        int res = textBaseSize + sizeStep;
        do {
            res -= sizeStep;
            paint.setTextSize(res);
            textWidth = 0;
            textHeight = 0;
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                paint.getTextBounds(text, 0, text.length(), bounds);
                if (textWidth < bounds.width()) {
                    textWidth = bounds.width();
                }
                textHeight += (bounds.height() + textLineSpace);
            }
            // Line spacing is added after every line, so one gap is taken back when there are
            // several lines; a single line keeps its one gap.
            if (texts.length > 1) {
                textHeight -= textLineSpace;
            }
        } while ((textWidth > contentSize || textHeight > contentSize) && res > minTextSize);
        return res;
    }

    /**
     * for dp to vp
     *
     * @param dpValue dp value from AndroidManifest
     * @param density in dp/vp
     * @return px value
     */
    public static float vp2px(float dpValue, float density) {
        // Scales by density over 160; a density of 480 turns 10 into 30.
        return density / VP2PX_NUMBER * dpValue;
    }

    /**
     * Determine whether the current point is inside the view.
     *
     * @param v    View
     * @param x    parent x
     * @param y    parent y
     * @param rect view rect
     * @return boolean
     */
    public static boolean isPointInView(View v, int x, int y, Rect rect) {
        if (v == null) {
            return false;
        }
        Rect viewRect = DevkitUiUtil.getLocationOnScreen(v);
        viewRect.left -= rect.left;
        viewRect.top -= rect.top;
        viewRect.right += rect.right;
        viewRect.bottom += rect.bottom;

        return viewRect.contains(x, y);
    }

    /**
     * move the point out of the margin around the rect
     *
     * @param p Point
     * @param rect Rect
     * @param margin margin
     */
    public static void insulatePointWithRect(Point p, Rect rect, int margin) {
        // Only the rect is checked for null; a null point throws.
        if (rect == null) {
            return;
        }

        // Inside the horizontal band widened by the margin, a point lying within the margin above
        // or below the rect is pushed out to exactly one margin away. Points inside the rect
        // itself are left alone here.
        if (p.x >= rect.left - margin && p.x <= rect.right + margin) {
            if (p.y > rect.top - margin && p.y < rect.top) {
                // touch point at top of rect
                p.y = rect.top - margin;
            } else if (p.y > rect.bottom && p.y < rect.bottom + margin) {
                // touch point at bottom of rect
                p.y = rect.bottom + margin;
            } else {
                Log.pass();
            }
        }

        // Inside the rect's vertical span, the point is pushed sideways only when the rect hugs a
        // screen edge. It is pushed away from that edge, toward the screen center, by the margin.
        if (p.y >= rect.top && p.y <= rect.bottom) {
            if (UiUtil.isAlignRightSideRect(rect) && p.x >= rect.left - margin) {
                // touch point at left of rect
                p.x = rect.left - margin;
            } else if (UiUtil.isAlignLeftSideRect(rect) && p.x <= rect.right + margin) {
                // touch point at right of rect
                p.x = rect.right + margin;
            } else {
                Log.pass();
            }
        }
    }

    /**
     * unionList
     *
     * @param rectangles rectangles
     * @return Rect
     */
    public static Rect unionList(List<Rect> rectangles) {
        if (rectangles == null || rectangles.size() == 0) {
            return null;
        }
        int count = rectangles.size();
        // Starts at index one because element zero is the accumulator.
        for (int i = 1; i < count; i++) {
            // Unions into the first rect in place, so the caller's first list element is modified
            // and returned as the union.
            rectangles.get(0).union(rectangles.get(i));
        }
        return rectangles.get(0);
    }

    /**
     * Get layout rects by activity

     * @param activity activity
     * @param layoutId layoutId
     * @return List<Rect>
     */
    public static List<Rect> getLayoutRects(Activity activity, int layoutId) {
        List<Rect> rectangles = new ArrayList<>(10);
        if (activity == null) {
            return rectangles;
        }
        View layout = activity.findViewById(layoutId);
        if (layout == null) {
            return rectangles;
        }

        if (layout instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) layout;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                final View childView = parent.getChildAt(i);
                List<Rect> rects = new ArrayList<>(10);
                getViewGroupRects(childView, rects);
                // Children with no visible leaf views give an empty list and a null union, so they
                // add no rect.
                Rect mW = unionList(rects);
                if (mW != null) {
                    rectangles.add(mW);
                }
            }
        }
        return rectangles;
    }

    /**
     * Check whether the current ratio is 16:9 scaled.
     *
     * @param ratio Aspect ratio
     * @return boolean
     */
    public static boolean is16To9Ratio(float ratio) {
        final float ratio_16_9 = 16 / 9.0f;
        // The tolerance absorbs rounding from sizes that are not exactly 16:9.
        return Math.abs(getFormattedRatio(ratio) - ratio_16_9) < 0.01f; //error range is 0.01f
    }

    /**
     * Check whether the current ratio is 4:3 scaled.
     *
     * @param ratio Aspect ratio
     * @return boolean
     */
    public static boolean is4To3Ratio(float ratio) {
        final float ratio_4_3 = 4 / 3.0f;
        return Math.abs(getFormattedRatio(ratio) - ratio_4_3) < 0.01f; //error range is 0.01f
    }

    /**
     * Check whether the adaptive ui needs the preview margin top for the ratio.
     *
     * @param context Context
     * @param ratio   Aspect ratio
     * @return boolean
     */
    public static boolean isNeedAdaptiveUiPreviewMarginTop(Context context, float ratio) {
        return BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context) && (is16To9Ratio(ratio) || is4To3Ratio(ratio));
    }

    private static float getFormattedRatio(float ratio) {
        final float MIN_RATIO = 1.0f;
        // Folds ratios below one to their reciprocal, so portrait 0.5625 and landscape 1.777
        // compare the same. A zero ratio gives infinity and matches nothing.
        return ratio >= MIN_RATIO ? ratio : MIN_RATIO / ratio;
    }

    /**
     * is align left side rect
     *
     * @param rect Rect
     * @return boolean
     */
    private static boolean isAlignLeftSideRect(Rect rect) {
        final int unit = 3;
        // A rect counts as left-aligned when both of its x-edges lie in the left third of the
        // screen. On a 1080px width, both must be below 360.
        return rect.left < (AppUtil.getScreenWidth() / unit) && rect.right < (AppUtil.getScreenWidth() / unit);
    }

    /**
     * is align right side rect
     *
     * @param rect Rect
     * @return boolean
     */
    private static boolean isAlignRightSideRect(Rect rect) {
        final int unit = 3;
        // A rect counts as right-aligned when both of its x-edges lie in the right third of the
        // screen. On a 1080px width, both must be above 720.
        return rect.left > (AppUtil.getScreenWidth() * 2 / unit) && rect.right > (AppUtil.getScreenWidth() * 2 / unit);
    }

    /**
     * is align side rect
     *
     * @param rect Rect
     * @return boolean
     */
    public static boolean isAlignSideRect(Rect rect) {
        return isAlignLeftSideRect(rect) || isAlignRightSideRect(rect);
    }

    /**
     * check mode if need to switch
     *
     * @param mSurfaceDrawable ModeConfiguration.ShutterButtonAnimatable
     * @return true if mode need to switch
     */
    public static boolean isNeedSwitch(ModeConfiguration.ShutterButtonAnimatable mSurfaceDrawable) {
        return isVideoMode(mSurfaceDrawable) || isArCaptureAndGifMode(mSurfaceDrawable) || mSurfaceDrawable instanceof PreviewActionDrawable;
    }

    private static boolean isVideoMode(ModeConfiguration.ShutterButtonAnimatable drawable) {
        return drawable instanceof ArVideoDrawable || drawable instanceof VideoDrawable
            || drawable instanceof SuperSlowVideoDrawable || drawable instanceof TimeLapseVideoDrawable;
    }

    private static boolean isArCaptureAndGifMode(ModeConfiguration.ShutterButtonAnimatable drawable) {
        return drawable instanceof ArCaptureDrawable || drawable instanceof ArGifDrawable;
    }

    /**
     * check previous drawable and current drawable
     *
     * @param mSurfaceDrawable   MSurfaceDrawable
     * @param currentMSurfaceDrawable currentMSurfaceDrawable
     * @return boolean
     */
    public static boolean isNeedSwitch(ModeConfiguration.ShutterButtonAnimatable mSurfaceDrawable, ModeConfiguration.ShutterButtonAnimatable currentMSurfaceDrawable) {
        int previousDrawableValue = getDrawableType(mSurfaceDrawable);
        int currentDrawableValue = getDrawableType(currentMSurfaceDrawable);
        return previousDrawableValue != currentDrawableValue;
    }

    /**
     * get drawable type value
     *
     * @param mSurfaceDrawable mSurfaceDrawable
     * @return drawable type value
     */
    private static int getDrawableType(ModeConfiguration.ShutterButtonAnimatable mSurfaceDrawable) {
        int drawableType = DRAWABLE_TYPE_CAPTURE;
        if (isArCaptureAndGifMode(mSurfaceDrawable)) {
            drawableType = DRAWABLE_TYPE_AR;
        } else if (isVideoMode(mSurfaceDrawable)) {
            drawableType = DRAWABLE_TYPE_VIDEO;
        }
        return drawableType;
    }

    /**
     * get the distance between the bottom of the main view and the bottom of the shutter button
     *
     * @param context Context
     * @return shutter button margin bottom
     */
    public static int getFreshShutterButtonMarginBottom(Context context) {
        if (ProductTypeUtil.isFoldDispProduct()) {
            return getFreshShutterButtonMarginBottomForFoldProduct(context);
        }
        // Non-activity contexts cannot look up views and give zero.
        if (!(context instanceof Activity)) {
            return 0;
        }
        Activity mainActivity = (Activity) context;
        FooterBar footBar = mainActivity.findViewById(ResourceUtil.getId(mainActivity, "footer_bar"));
        if (footBar == null) {
            Log.debug(TAG, "updateShutterButtonMarginBottom footerBar is null");
            return 0;
        }

        View shutterButton = footBar.findViewById(R.id.shutter_button_content);
        if (shutterButton == null) {
            Log.debug(TAG, "updateShutterButtonMarginBottom shutterButton is null");
            return 0;
        }

        MainViewPage mainViewPage = mainActivity.findViewById(ResourceUtil.getId(mainActivity, "main_view"));
        if (mainViewPage == null) {
            Log.debug(TAG, "updateShutterButtonMarginBottom mainViewPage is null");
            return 0;
        }

        Rect shutterRect = DevkitUiUtil.getLocationInWindow(shutterButton);
        // Distance from the shutter's bottom to the main view's bottom. It assumes the main view
        // starts at the window top, since the rect is in window coordinates.
        return mainViewPage.getHeight() - shutterRect.bottom;
    }

    /**
     * change shutterBarMarginBottom to rightBottom for Fold device
     *
     * @return freshShutterButtonMarginBottom
     */
    private static int getFreshShutterButtonMarginBottomForFoldProduct(Context context) {
        UiInfo curUiInfo = (UiInfo)ZoomTypeAdapter.currentUiInfo(context);
        Rect shutterButtonRect = BaseUiModel.from(context).getFooterBarRect().get();
        int shutterButtonHeight = AppUtil.getDimensionPixelSize(R.dimen.common_activable_shutter_button_icon_size_fold_disp);
        // Y of the shutter icon's bottom, with the icon centered in the footer rect: bottom minus
        // half the slack. For a footer from 100 to 300 with an 80px icon, that is 300 - 60 = 240.
        int freshShutterButtonMarginBottom = shutterButtonRect.bottom - (shutterButtonRect.bottom - shutterButtonRect.top - shutterButtonHeight) / 2;
        return (curUiInfo.mainViewHeight - freshShutterButtonMarginBottom);
    }

    /**
     * update the shutter button margin bottom
     *
     * @param context Context
     */
    public static void updateShutterButtonMarginBottom(Context context) {
        DevkitUiUtil.setShutterButtonMarginBottom(getFreshShutterButtonMarginBottom(context));
    }

    /**
     * determine if new zoom view can be supported
     *
     * @return true if zoom view can be supported
     */
    public static boolean isNewZoomSupported() {
        // Computed once and cached for the life of the process; the product checks are assumed not
        // to change at runtime. There is no synchronization, so concurrent first calls may both
        // compute the value, which gives the same result either way.
        if (supportNewZoom == null) {
            supportNewZoom = isnNewZoomSupport();
        }
        return supportNewZoom;
    }

    /**
     * whether the ui type is a landscape mode, bal fold excluded.
     *
     * @param uiType the ui type.
     * @return is landscape mode.
     */
    public static boolean isLandscapeModeWithOutBaliFold(UiType uiType) {
        if (uiType == null) {
            Log.error(TAG, "isLandscapeModeWithOutBaliFold: uiType is null");
            return false;
        }
        return uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD
                || uiType == UiType.PORTRAIT_PAD || uiType == UiType.ALT_FOLD;
    }

    /**
     * whether the ui type is a landscape mode.
     *
     * @param uiType the ui type.
     * @return is landscape mode.
     */
    public static boolean isLandscapeMode(UiType uiType) {
        return uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD || uiType == UiType.PORTRAIT_PAD
            || uiType == UiType.ALT_FOLD || uiType == UiType.BAL_FOLD;
    }

    /**
     * updateGifGuidePosition
     */
    public static void updateGifGuidePosition(@NonNull View gifGuideLayout, @NonNull Context context) {
        View shutterButton = (View) Optional.ofNullable(ActivityUtil.getCameraEnvironment(context))
            .map(cameraEnvironment -> cameraEnvironment.get(UiController.class))
            .map(new StreamMapper(2))
            .orElse(null);
        if (shutterButton == null) {
            return;
        }

        AppUtil.getFoldState();
        ViewTreeObserver vto = gifGuideLayout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                HandlerThreadUtil.runOnMainThread(() -> {
                    gifGuideLayout.setTranslationY(getGifGuideTranslationY(gifGuideLayout, shutterButton, context));
                    gifGuideLayout.setTranslationX(getGifGuideTranslationX(gifGuideLayout, shutterButton, context));
                });
                // Runs once. The listener removes itself after the first layout, so later layouts
                // do not move the guide again.
                gifGuideLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        vto.addOnGlobalLayoutListener(listener);
    }

    private static float getGifGuideTranslationX(@NonNull View gifGuideLayout,
        @NonNull View shutterButton, @NonNull Context context) {
        // Only in fold state 3 is the guide shifted: its center is moved so it sits relative to
        // the shutter's right edge, measured from the screen center. Every other state gives no X
        // translation.
        float translationX = gifGuideLayout.getWidth() * 0.5f;
        int foldState = AppUtil.getFoldState();
        if (foldState == 3) {
            translationX -= AppUtil.getScreenWidth() * 0.5f;
            translationX += DevkitUiUtil.getLocationOnScreen(shutterButton).right;
            return translationX;
        }
        return 0.0f;
    }

    private static float getGifGuideTranslationY(@NonNull View gifGuideLayout,
        @NonNull View shutterButton, @NonNull Context context) {
        // Starts from the shutter's top relative to the screen bottom, a negative value that lifts
        // the guide up to the shutter.
        float translationY = DevkitUiUtil.getLocationOnScreen(shutterButton).top - AppUtil.getScreenHeight();
        int foldState = AppUtil.getFoldState();

        // Fold state 1 uses the shutter's top directly. Other states drop by half the shutter
        // height, or by 90% of that half when the box panel is open.
        if (foldState == 1) {
            return translationY;
        } else {
            boolean isTreasureBoxPanelOpened = TreasureBoxUtil.isBoxPanelOpened(context);
            float size = shutterButton.getHeight() * 0.5f;
            if (isTreasureBoxPanelOpened) {
                size *= 0.9f;
            }
            translationY += size;
        }
        if (foldState == 3) {
            translationY += gifGuideLayout.getHeight() * 0.5f;
            return translationY;
        }

        // The bottom margin subtracted is the full dimen with the panel open and 90% of it when
        // closed.
        if (TreasureBoxUtil.isBoxPanelOpened(context)) {
            translationY -= AppUtil.getDimensionPixelSize(R.dimen.qr_gif_guide_view_default_bottom_margin);
        } else {
            translationY -= AppUtil.getDimensionPixelSize(R.dimen.qr_gif_guide_view_default_bottom_margin) * 0.9f;
        }
        return translationY;
    }

    /**
     * Check whether the view is displayed or hidden according to the view visibility, transparency, and Screen visibility
     *
     * @param view View
     * @return boolean
     */
    public static boolean isViewShown(View view) {
        if (view == null) {
            return false;
        }
        if (view.getAlpha() == 0 || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The face beauty option counts as shown once it is itself visible and opaque, whatever
        // its parents are.
        if (view.getId() == R.id.mode_options_face_beauty) {
            return true;
        }
        ViewParent parentView = view.getParent();
        // A detached view counts as not shown. Otherwise visibility and alpha are checked up the
        // whole parent chain, and a non-view parent such as the view root ends the walk as shown.
        if (parentView == null) {
            return false;
        }
        if (parentView instanceof View) {
            return isViewShown((View) parentView);
        }

        return true;
    }

    /**
     * get the screen size
     *
     * @param context Context
     * @return screen size
     */
    public static Size getMainScreenSize(Context context) {
        Size screenSize;
        UiInfo curUiInfo = (UiInfo)ZoomTypeAdapter.currentUiInfo(context);
        screenSize = new Size(curUiInfo.mainViewWidth, curUiInfo.mainViewHeight);
        boolean isOutFoldRearProduct = ProductTypeUtil.isOutFoldWithFrontCamera() ||
                ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera();

        // Out-fold products in display mode 1 use the product's main screen size instead of the
        // main view size, unless split screen is active.
        if (isOutFoldRearProduct && AppUtil.getDisplayMode() == 1
                && !AltProductUtil.isSplitScreenFlag()) {
            screenSize = ProductTypeUtil.getMainScreenSize();
            Log.debug(TAG, "OutFoldWithFrontCamera main screenSize=" + screenSize);
        }
        Log.info(TAG, "screenSize=" + screenSize);
        return screenSize;
    }

    /**
     * Check whether the current Ui model is portrait pad.
     *
     * @param uiType the ui type.
     * @return return true if portrait pad
     */
    public static boolean isPortraitPad(UiType uiType) {
        return uiType == UiType.PORTRAIT_PAD;
    }

    /**
     * Check whether the current Ui model supports startup Ui.
     *
     * @param uiType the ui type.
     * @return return true if startup ui supported
     */
    public static boolean isStartupUiSupported(UiType uiType) {
        return uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD || uiType == UiType.PHONE;
    }

    /**
     * Check whether the current Ui model supports zoom bar in effect bar area.
     *
     * @param uiType the ui type.
     * @return return true if zoom bar in effect bar area
     */
    public static boolean isZoomBarInEffectBarArea(UiType uiType) {
        return uiType != UiType.TAH_FULL && uiType != UiType.ALT_FOLD;
    }

    /**
     * Check whether the device rotation value is valid for full page.
     *
     * @param context the context.
     * @param rotationDegree the rotation degree
     * @return return true if the rotation degree is valid for full page
     */
    public static boolean isValidRotateDegreeForFullPage(Context context, int rotationDegree) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService == null) {
            return false;
        }
        switch (uiService.getUiType()) {
            case PHONE:
            case ALT_MULTI_WINDOW:
            case TAH_FULL:
            case BAL_FOLD:
            case ALT_FOLD:
                // These phone-like types reject an orientation of 180 from the sensor, while pads
                // and car displays accept any degree.
                return LandscapeUtil.getGsensorOrientation(rotationDegree) != 180;
            case CAR_DISPLAY:
            case LAND_PAD:
            case PORTRAIT_PAD:
                return true;
            default:
                return false;
        }
    }

    /**
     * update the view padding so that the content keeps clear of the navigation bar
     *
     * @param view          view
     * @param navVisibility navigation bar visibility
     * @param orientation   orientation
     */
    public static void updatePaddingOnNavigationbarVisibilityChanged(View view, int navVisibility, int orientation) {
        if (view == null) {
            return;
        }
        Log.debug(TAG, "updateFullscreenPadding navVisibility=" + navVisibility + ", 90Acw="
                + LandscapeUtil.isMainViewRotate90Acw() + ", orientation=" + orientation);
        // With the navigation bar hidden, or on car products, all padding is cleared.
        if (navVisibility != View.VISIBLE || ProductTypeUtil.isCarProduct()) {
            view.setPadding(0, 0, 0, 0);
            return;
        }
        // The padded side follows the orientation and flips when the main view is rotated 90
        // degrees anticlockwise. Orientations other than 0, 90, 180 and 270 leave the padding
        // unchanged.
        switch (orientation) {
            case 0:
                if (LandscapeUtil.isMainViewRotate90Acw()) {
                    view.setPadding(AppUtil.getDimensionPixelSize(2131166944), 0, 0, 0);
                } else {
                    view.setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(2131166944));
                }
                break;
            case 90:
                if (LandscapeUtil.isMainViewRotate90Acw()) {
                    view.setPadding(0, AppUtil.getDimensionPixelSize(2131166944), 0, 0);
                } else {
                    view.setPadding(AppUtil.getDimensionPixelSize(2131166944), 0, 0, 0);
                }
                break;
            case 180:
                if (LandscapeUtil.isMainViewRotate90Acw()) {
                    view.setPadding(0, 0, AppUtil.getDimensionPixelSize(2131166944), 0);
                } else {
                    view.setPadding(0, AppUtil.getDimensionPixelSize(2131166944), 0, 0);
                }
                break;
            case 270:
                if (LandscapeUtil.isMainViewRotate90Acw()) {
                    view.setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(2131166944));
                } else {
                    view.setPadding(0, 0, AppUtil.getDimensionPixelSize(2131166944), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * build the show params of the big text area
     *
     * @param text           center text
     * @param tipType        tip type
     * @param isZoom         whether to zoom
     * @param fadeInDuration fade in duration
     * @param bigTextArea    big text area
     * @return the params, or null if the big text area is null
     */
    public static BigTextArea.BigTextAreaShowParamsWrap updateTextParams(String text, TipType tipType, boolean isZoom,
            long fadeInDuration, BigTextArea bigTextArea) {
        if (bigTextArea == null) {
            return null;
        }
        BigTextArea.BigTextAreaShowParamsWrap paramsWrap = new BigTextArea.BigTextAreaShowParamsWrap();
        paramsWrap.setCenter(text);
        paramsWrap.setTipType(tipType);
        paramsWrap.setAnimation(true);
        paramsWrap.setZoom(isZoom);
        paramsWrap.setFadeInDuration(fadeInDuration);
        return paramsWrap;
    }

    /**
     * revert viewGroup order
     *
     * @param viewGroup layout view group
     */
    public static void revertViewOrder(ViewGroup viewGroup) {
        if (viewGroup == null) {
            Log.error(TAG, "viewGroup = null");
            return;
        }
        int count = viewGroup.getChildCount();
        // Walks from the last index down, removing each child and re-adding it at the end. Since
        // the end of the list grows past the shrinking index, this reverses the order: A,B,C
        // becomes C,B,A.
        for (int i=count-1; i>=0; i--) {
            View view = viewGroup.getChildAt(i);
            viewGroup.removeViewAt(i);
            viewGroup.addView(view);
        }
        viewGroup.requestLayout();
        viewGroup.invalidate();
    }

    /**
     * refresh LinearLayout children order
     *
     * @param layout layout
     * @param children children views
     * @param uiType uiType
     */
    public static void refreshLayoutChildrenOrder(ViewGroup layout, List<View> children, UiType uiType) {
        if (layout == null || CollectionUtil.isEmptyCollection(children)) {
            Log.error(TAG, "layout is null or children layout is null");
            return;
        }
        // Each child is detached from its current parent first, because adding a view that still
        // has a parent throws. Under alt-fold every child is inserted at index 0, so the list ends
        // up reversed.
        for(int i=0; i < children.size(); i++) {
            UiUtil.removeParentView(children.get(i));
            if (UiType.ALT_FOLD == uiType) {
                layout.addView(children.get(i), 0);
            } else {
                layout.addView(children.get(i));
            }
        }
    }

    /**
     * get default children from layout
     *
     * @param layout layout
     * @return child layouts list
     */
    public static List<View> getLayoutDefaultChildrenList(ViewGroup layout) {
        // Copies the current children in order; the layout must not be null.
        List<View> chilrenList = new ArrayList<>(layout.getChildCount());
        for (int i=0; i < layout.getChildCount(); i++) {
            chilrenList.add(layout.getChildAt(i));
        }

        return chilrenList;
    }

    /**
     * remove View from parent root group
     *
     * @param view view
     */
    public static void removeParentView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof  ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * layout param
     */
    public static class TextSizeWrap {
        int textPadding; // text padding

        int textBaseSize; // text base size

        int sizeStep; // text size step

        int textLineSpace; // text line space

        int textSizeLimit; // text size limit

        public TextSizeWrap(int textPadding, int textBaseSize, int sizeStep, int textLineSpace, int textSizeLimit) {
            this.textPadding = textPadding;
            this.textBaseSize = textBaseSize;
            this.sizeStep = sizeStep;
            this.textLineSpace = textLineSpace;
            this.textSizeLimit = textSizeLimit;
        }
    }

    /* pack the scale animation options */
    public static class ScaleAnimationWrap {
        float pivotX;
        float pivotY;
        float fromScaleX;
        float fromScaleY;
        int duration;

        public ScaleAnimationWrap(float pivotX, float pivotY, float fromScaleX, float fromScaleY, int duration) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.fromScaleX = fromScaleX;
            this.fromScaleY = fromScaleY;
            this.duration = duration;
        }
    }

    /*
     * fade in animation, set alpha to 1 from 0. and scale x y
     *
     * @param view target View
     * @param pivotX X axis ratio
     * @param pivotY Y axis ratio
     * @param duration animation duration
     */
    public static void fadeScaleIn(View view, float pivotX, float pivotY, int duration) {
        // Without scaling, the zero scales are ignored and only the alpha fades in.
        fadeScaleIn(view, new ScaleAnimationWrap(pivotX, pivotY, 0L, 0L, duration), false);
    }

    public static void fadeScaleIn(@NonNull View view, @NonNull final ScaleAnimationWrap animationParams,
                                   final boolean isNeedScale) {
        final float pivotX = animationParams.pivotX;
        final float pivotY = animationParams.pivotY;
        boolean hasVisibility = view.getVisibility() == View.VISIBLE;
        if (hasVisibility) {
            Log.debug(TAG, "visibility is true!");
        }
        final View preBurstButton = view;
        // Cancels any running animation first, so a pending fade-out end action cannot hide the
        // view after this fade-in starts.
        view.animate().cancel();
        view.setPivotX(view.getWidth() * pivotX);
        view.setPivotY(view.getHeight() * pivotY);
        int duration = animationParams.duration;
        ViewPropertyAnimator propertyAnimator = preBurstButton.animate()
                .alpha(1f)
                .setDuration(duration)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        final float fromScaleX = animationParams.fromScaleX;
                        final float fromScaleY = animationParams.fromScaleY;
                        if (isNeedScale) {
                            preBurstButton.setScaleX(fromScaleX);
                            preBurstButton.setScaleY(fromScaleY);
                        }
                        preBurstButton.setTranslationX(0);
                        preBurstButton.setAlpha(0);
                        preBurstButton.setEnabled(false);
                        preBurstButton.setVisibility(View.VISIBLE);
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The view is enabled again only when the animation ends. A cancelled
                        // animation skips the end action and leaves the view disabled.
                        preBurstButton.setEnabled(true);
                    }
                });
        if (isNeedScale) {
            propertyAnimator.scaleX(1f)
                    .scaleY(1f);

        }
        propertyAnimator.start();
    }

    public static void fadeScaleOut(final View view, final ScaleAnimationWrap animationParams,
                                    final boolean isNeedScale) {
        final float pivotX = animationParams.pivotX;
        final float pivotY = animationParams.pivotY;
        final float scaleX = animationParams.fromScaleX;
        final float scaleY = animationParams.fromScaleY;
        int duration = animationParams.duration;
        if (view == null) {
            return;
        }

        boolean hasVisibility = view.getVisibility() == View.VISIBLE;
        // Views that are not visible are left untouched, with no animation and no state change.
        if (!hasVisibility) {
            return;
        }
        view.animate().cancel();
        view.setPivotX(view.getWidth() * pivotX);
        view.setPivotY(view.getHeight() * pivotY);
        ViewPropertyAnimator animator = view.animate()
                .alpha(0f)
                .setDuration(duration)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(false);
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The view becomes GONE only at the end. A cancel, such as from a fade-in,
                        // keeps it visible.
                        view.setVisibility(View.GONE);
                    }
                });
        if (isNeedScale) {
            // When scaling, the target scale is the wrap's from-scale values, so the same wrap
            // reverses a fade-in.
            animator.scaleX(scaleX)
                     .scaleY(scaleY);
        }
        animator.start();
    }

    /**
     * Static form of applyNormalTextStyleNow, for callers already on the main thread.
     */
    public static void applyNormalTextStyle(TextView view) {
        applyNormalTextStyleNow(view);
    }
}
