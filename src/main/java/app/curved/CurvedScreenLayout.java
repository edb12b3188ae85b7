/*
 * Maps positions on the main screen onto the narrow curved side screen and holds a set of styled
 * attribute id arrays. getCurvedScreenRatio scales main-screen coordinates by the side-screen
 * width divided by the display's shorter real side. getAnchorRect uses that ratio to build a
 * rectangle on the side screen. The rectangle sits at the left or right edge, depending on which
 * half of the screen a view lies in. Its vertical span is either the whole scaled main view or a
 * padded band around the view.
 */
package app.curved;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

/**
 * Layout helpers for the curved side screen.
 */
public final class CurvedScreenLayout {
    /**
     * Index of the x coordinate in the two-element position arrays; index 1 holds y.
     */
    public static final int ZERO_INDEX = 0;

    // Styled attribute id arrays.
    public static final int[] ATTRS_7F04032A = {2130969386, 2130969387, 2130969388};
    public static final int[] MAX_SIZE_ELEVATION_ATTRS = {android.R.attr.maxWidth, android.R.attr.maxHeight,
            android.R.attr.elevation, 2130968650, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668,
            2130968670, 2130968671, 2130968672, 2130969018, 2130969435, 2130969436, 2130969437, 2130969547,
            2130969549, 2130969550, 2130969553, 2130969634, 2130969637};
    public static final int[] TEXT_CHECKABLE_ATTRS = {android.R.attr.textAppearance, android.R.attr.textSize,
            android.R.attr.textColor, android.R.attr.ellipsize, android.R.attr.maxWidth, android.R.attr.text,
            android.R.attr.checkable, 2130968724, 2130968725, 2130968729, 2130968730, 2130968732, 2130968733,
            2130968734, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742,
            2130968747, 2130968748, 2130968749, 2130968751, 2130968759, 2130968760, 2130968761, 2130968762,
            2130968763, 2130968764, 2130968765, 2130968934, 2130969031, 2130969263, 2130969267, 2130969608,
            2130969634, 2130969637, 2130969644, 2130969781, 2130969793};
    public static final int[] ATTRS_7F040093 = {2130968723, 2130968743, 2130968744, 2130968745, 2130969628,
            2130969652, 2130969653};
    public static final int[] ATTRS_7F0400B3 = {2130968755, 2130968758};
    public static final int[] ATTRS_7F0400B4 = {2130968756, 2130969466, 2130969629};
    public static final int[] ATTRS_7F040056_7F040057 = {2130968662, 2130968663};
    public static final int[] ATTRS_7F040056 = {2130968662};
    public static final int[] ATTRS_7F0402DA = {2130969306, 2130969395};
    public static final int[] FOREGROUND_ATTRS = {android.R.attr.foreground, android.R.attr.foregroundGravity,
            2130969015};
    public static final int[] INPUT_TYPE_ATTRS = {android.R.attr.inputType, 2130969649, 2130969650};
    public static final int[] BACKGROUND_INSET_ATTRS = {android.R.attr.background, android.R.attr.insetLeft,
            android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom,
            android.R.attr.checkable, 2130968650, 2130968651, 2130968848, 2130968920, 2130969262, 2130969264,
            2130969265, 2130969266, 2130969268, 2130969269, 2130969608, 2130969634, 2130969637, 2130969685,
            2130969686};
    public static final int[] ATTRS_7F040092 = {2130968722, 2130969628, 2130969653};
    public static final int[] WINDOW_FULLSCREEN_ATTRS = {android.R.attr.windowFullscreen, 2130968874, 2130968875,
            2130968876, 2130968877, 2130969531, 2130969596, 2130969886, 2130969887, 2130969888};
    public static final int[] INSET_ATTRS = {android.R.attr.insetLeft, android.R.attr.insetRight,
            android.R.attr.insetTop, android.R.attr.insetBottom, 2130969287, 2130969299, 2130969300, 2130969307,
            2130969308, 2130969312};
    public static final int[] ATTRS_7F040082_7F04008C = {2130968706, 2130968716, 2130969860};
    public static final int[] ATTRS_7F040082_7F040504 = {2130968706, 2130969860};
    public static final int[] ATTRS_7F040422 = {2130969634, 2130969637};
    public static final int[] LETTER_SPACING_ATTRS = {android.R.attr.letterSpacing, android.R.attr.lineHeight,
            2130969394};
    public static final int[] TEXT_APPEARANCE_LINE_HEIGHT_ATTRS = {android.R.attr.textAppearance,
            android.R.attr.lineHeight, 2130969394};
    public static final int[] ATTRS_7F040345 = {2130969413, 2130969415, 2130969523, 2130969696, 2130969815};
    public static final int[] ATTRS_7F04037A = {2130969466};
    public static final int[] ATTRS_7F04005D = {2130968669};
    public static final int[] ATTRS_7F04010B = {2130968843, 2130968844, 2130968845, 2130968846, 2130968847,
            2130968850, 2130968851, 2130968852, 2130968853, 2130968854};
    public static final int[] MAX_WIDTH_ATTRS = {android.R.attr.maxWidth, 2130968610, 2130968622, 2130968647,
            2130968650, 2130968651, 2130968920, 2130969477};
    public static final int[] ATTRS_7F04046C = {2130969708, 2130969709, 2130969710, 2130969711, 2130969712,
            2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720,
            2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728,
            2130969729, 2130969731, 2130969733, 2130969734, 2130969735};
    public static final int[] TEXT_STYLE_ATTRS = {android.R.attr.textSize, android.R.attr.typeface,
            android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint,
            android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx,
            android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily,
            android.R.attr.textFontWeight, 2130969003, 2130969012, 2130969740, 2130969791};
    public static final int[] ATTRS_7F0404B9 = {2130969785};
    public static final int[] HINT_ATTRS = {android.R.attr.enabled, android.R.attr.textColorHint,
            android.R.attr.maxWidth, android.R.attr.minWidth, android.R.attr.hint, android.R.attr.maxEms,
            android.R.attr.minEms, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688,
            2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968855, 2130968856, 2130968857,
            2130968858, 2130968859, 2130968860, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930,
            2130968931, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941,
            2130968944, 2130969026, 2130969027, 2130969028, 2130969029, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969570, 2130969571,
            2130969572, 2130969578, 2130969579, 2130969580, 2130969634, 2130969637, 2130969667, 2130969668,
            2130969669, 2130969670, 2130969671, 2130969700, 2130969701, 2130969702};
    public static final int[] TEXT_APPEARANCE_ATTRS = {android.R.attr.textAppearance, 2130968932, 2130968933};
    public static final int[] NAME_ID_TAG_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    public static final int[] NAME_TAG_ATTRS = {android.R.attr.name, android.R.attr.tag};

    /**
     * Recomputes the real display size on each call, so every use in getAnchorRect queries the
     * window manager again.
     */
    public static float getCurvedScreenRatio(Context context) {
        Point screenPhysicalSize = new Point();
        Object windowManager = context.getSystemService("window");
        // If the service is not a WindowManager, the point stays at (0, 0), and the zero guard
        // below makes the divisor 1.
        if (windowManager instanceof WindowManager) {
            Display display = ((WindowManager) windowManager).getDefaultDisplay();
            display.getRealSize(screenPhysicalSize);
        }
        int shortSide = screenPhysicalSize.x < screenPhysicalSize.y ? screenPhysicalSize.x : screenPhysicalSize.y;
        // Guards against division by zero; in that case the ratio equals the raw side-screen
        // width.
        if (shortSide == 0) {
            shortSide = 1;
        }
        // For example, a real size of 1080 by 2340 gives a short side of 1080; with a side-screen
        // width of 270 the ratio is 0.25.
        return ((float) CustomConfigurationUtilHelper.getCurvedSideScreenWidth()) / ((float) shortSide);
    }

    /**
     * Returns an all-zero Rect when either argument is null; otherwise the rectangle is in
     * side-screen coordinates.
     */
    public static Rect getAnchorRect(boolean mainViewOrTipAreaLayout, View view, Context context) {
        Rect anchorRect = new Rect(0, 0, 0, 0);
        if (view == null || context == null) {
            return anchorRect;
        }
        int[] point = new int[2];
        int[] location = new int[2];
        view.getLocationOnScreen(point);
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("get point = ").append(point[ZERO_INDEX]).append(", "), point[1], "e");
        // Shifts x by half of the converted 72px dimension, then subtracts the curved side
        // padding. The result is used only to decide which screen half the view is in.
        location[ZERO_INDEX] = point[ZERO_INDEX] + (AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.appresolution_72px)) / 2) - CustomConfigurationUtil.getCurvedSidePadding(context);
        // Shifts y by half of the 72px dimension minus half of the 64px dimension, placing a
        // 64-unit band centred inside a 72-unit one.
        location[1] = point[1] + (AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.appresolution_72px)) / 2) - (AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.appresolution_64px)) / 2);
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("get location = ").append(location[ZERO_INDEX]).append(", "), location[1], "e");
        int left = 0;
        int right = 0;
        // Views whose adjusted x is left of the screen centre anchor to the side screen's left
        // edge, spanning 0 to half the padding. Otherwise they anchor to the right edge, spanning
        // from the side-screen width minus half the padding up to that width.
        boolean isLeftBottom = location[ZERO_INDEX] < AppUtil.getScreenWidth() / 2;
        if (isLeftBottom) {
            left = 0;
            right = CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
        } else {
            left = CustomConfigurationUtilHelper.getCurvedSideScreenWidth() - (CustomConfigurationUtil.getCurvedSidePadding(context) / 2);
            right = CustomConfigurationUtilHelper.getCurvedSideScreenWidth();
        }
        // Scales the band onto the side screen and widens it by the 42px dimension on each side.
        // With y = 800, a ratio of 0.25 and converted sizes of 42 and 64, top = 200 - 42 = 158 and
        // bottom = 216 + 42 = 258.
        int top = ((int) (location[1] * getCurvedScreenRatio(context))) - AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.appresolution_42px));
        int bottom = ((int) ((location[1] + AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.appresolution_64px))) * getCurvedScreenRatio(context))) + AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.appresolution_42px));
        Log.debug("e", "top = " + top + ", bottom = " + bottom);
        // The scaled main view height sets the upper limit of the vertical span in both branches
        // below.
        int mainViewHeight = BaseUiModel.from(view.getContext()).getUiInfo().get().mainViewHeight;
        // When true, the computed band is discarded and the rectangle covers the full scaled main
        // view height.
        if (mainViewOrTipAreaLayout) {
            top = 0;
            bottom = (int) (mainViewHeight * getCurvedScreenRatio(context));
        } else {
            // Otherwise the band grows by 50 on each side, clamped to the range from 0 to the
            // scaled main view height. In the example, top becomes 108; with a 2000 high main view
            // (limit 500), bottom becomes 308.
            top = top - 50 > 0 ? top - 50 : 0;
            bottom = bottom + 50 < ((int) (mainViewHeight * getCurvedScreenRatio(context))) ? bottom + 50 : (int) (mainViewHeight * getCurvedScreenRatio(context));
        }
        anchorRect.set(left, top, right, bottom);
        return anchorRect;
    }


}
