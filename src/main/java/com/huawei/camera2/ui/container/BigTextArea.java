/*
 * Shows a large, rotatable tip over the camera preview for things like zoom factor, countdowns,
 * mode names, time-lapse rates and slow-motion speeds, with optional side symbols and a bottom
 * caption. A call to show() notifies listeners, fills the texts and sizes the center text, then
 * updateLayoutParams() arranges the views for the current orientation and routes to portrait or
 * landscape margin code. All margin paths end in setBigTextLayoutParams(), which turns the four
 * margins into RelativeLayout alignment rules. Orientation and preview size arrive as sticky bus
 * events while a tip is shown and are cached in fields. Fading in and out uses ObjectAnimators and
 * an AnimatorSet that hide() and cancelAnimation() keep consistent.
 */
package com.huawei.camera2.ui.container;

import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraCallbacks;

import app.mode22.FadeAnimations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.ArraySet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.OnCenterTipShownListener;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.menu.list.TimeLapseTipsView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.view.VerticalTextView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.Util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;

/**
 * Receives UI type changes through onUiType, and every layout method branches on that cached
 * uiType, so margins depend on the last call to it.
 */
public class BigTextArea implements OnUiTypeChangedCallback {
    private static final String TAG = BigTextArea.class.getSimpleName();

    private static final float BAL_TIME_CAPTURE_MARGIN = 0.75f;

    private static final int ZOOM_BIG_TEXT_MARGIN_TOP = 38;

    private static final int ZOOM_ROUND_MODE_BIG_TEXT_SIZE = 23;

    private static final int ZOOM_SLIDE_BIG_TEXT_SIZE = 40;

    private static final int INTERVAL_HEIGHT = 30;

    /**
     * Must be an Activity for init(), getSmoothZoomBarHeight() and notifyTipShown(), which cast it
     * without checking and would throw ClassCastException otherwise.
     */
    private final Context context;
    private OrientationChangeListener orientationChangeListener;
    /**
     * Maps a time-lapse interval value, as the string read from the feature, to a format string
     * that takes the computed shoot rate; filled once by initIntervalScenesMap().
     */
    private final Map<String, String> intervalScenesMap = new HashMap<>(9);
    /**
     * Backed by an ArraySet, so adding the same listener twice registers it once.
     */
    private final Set<OnCenterTipShownListener> onCenterTipShownListeners;

    private final UiLayoutManager uiLayoutManager;
    private LinearLayout layout;
    private LinearLayout bigTextTopArea;
    private VerticalTextView leftBigText;
    private VerticalTextView centerBigText;

    private VerticalTextView rightBigText;
    private VerticalTextView bottomBigText;

    /**
     * True between show() and hide(); the fade-out cancel handler and the orientation listener
     * both read it to decide whether a new tip is on screen.
     */
    private boolean isBigTextShow = false;
    /**
     * Guards the fade-in in showMore() so repeated show() calls on a visible tip do not restart
     * it; only clearBigText() resets it.
     */
    private boolean isAnimationStart = false;
    /**
     * Latest orientation from the bus; showDegree is the orientation actually used for layout and
     * only follows this value when no fade sequence is running or on hide().
     */
    private int currentDegree = 0;
    private int showDegree = 0;
    /**
     * Tracks whether orientationChangeListener is on the bus so show() registers it once and
     * hide() unregisters it once.
     */
    private boolean isRegister = false;
    private AnimatorSet animatorSet;
    private ObjectAnimator fadeIn;
    private ObjectAnimator fadeOut;
    private String currentMode;
    private UiType uiType;
    private TimeLapseTipsView topTipsView;
    private UiServiceImpl uiService;
    private IxdeZoStatusService ixdeZoStatusService;
    private Bus bus;
    private int currentPreviewHeight;
    private int currentPreviewWidth;

    /**
     * Setup order matters: init() must find the views before anything uses them, and initTheBus()
     * must run before show() can post or register; a null platformService just leaves
     * ixdeZoStatusService null.
     */
    public BigTextArea(Context context, PlatformService platformService, UiLayoutManager uiLayoutManager,
            UiServiceImpl uiService) {
        onCenterTipShownListeners = new ArraySet<>();
        orientationChangeListener = new OrientationChangeListener();
        this.context = context;
        this.uiLayoutManager = uiLayoutManager;
        this.uiService = uiService;
        if (platformService != null) {
            ixdeZoStatusService = platformService.getService(IxdeZoStatusService.class);
        }
        init();
        initTheBus();
        initIntervalScenesMap();
    }

    /**
     * Returns a bottom margin for countdown-style tips. CAR_DISPLAY returns a fixed 1000 px,
     * BAL_FOLD returns 75% of the main view height (a 2000 px main view gives 1500), and ALT_FOLD
     * returns a fixed dimension that differs for the back panorama mode; those three skip the
     * preview offset added in the final line.
     */
    private int calMarginBottomByUiType(int mainViewTranY) {
        if (uiType == UiType.CAR_DISPLAY) {
            return 1000;
        }
        int marginBottom;
        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) {
            marginBottom = SUPER_NIGHT_MARGIN_BOTTOM_FOR_PAD_LAND;
        } else if (uiType == UiType.BAL_FOLD) {
            return (int) (ZoomTypeAdapter.getUiInfo(context).mainViewHeight * BAL_TIME_CAPTURE_MARGIN);
        } else if (uiType == UiType.ALT_FOLD) {
            return "com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(currentMode)
                    ? ALT_COUNT_DOWN_BIG_TEXT_BOTTOM_PANORAMA_MODE : ALT_COUNT_DOWN_BIG_TEXT_BOTTOM;
        } else {
            marginBottom = TIMER_MARGIN_PREVIEW_BOTTOM;
        }
        return mainViewTranY + marginBottom + getCurrentPreviewBottomOffset();
    }

    /**
     * Gap between the bottom of the dynamic preview placeholder and the bottom of the cached
     * preview area, clamped at zero; for example a placeholder bottom of 2000, margin top 200 and
     * height 1600 give 200.
     */
    private int getCurrentPreviewBottomOffset() {
        Rect placeholderRect = BaseUiModel.from(context).getDynamicPreviewPlaceHolderRect().get();
        int distance = (int) (placeholderRect.bottom - currentPreviewMarginTop - currentPreviewHeight);
        return distance < 0 ? 0 : distance;
    }

    /**
     * Cancelling fadeOut fires its onAnimationCancel handler from hide(), which clears the text
     * unless a new tip is already showing.
     */
    private void cancelAnimation() {
        if (fadeIn != null) {
            fadeIn.cancel();
        }
        if (fadeOut != null) {
            fadeOut.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Chooses portrait margins per tip type and applies them. A zero margin means centered in
     * setBigTextLayoutParams(), so BEAUTY_LEVEL outside ALT_FOLD ends up centered both ways, while
     * ZOOM in the round display mode gets a non-zero top margin and is therefore aligned to the
     * parent top.
     */
    private void checkTipType(int mainViewHeight, TipType tipType, int pivotTranslationY) {
        int marginBottom = 0;
        int marginTop = 0;
        switch (tipType) {
            case SLOW_MOTION:
            case MODE_SWITCH:
                marginBottom = getModeSwitchMarginBottom(mainViewHeight);
                break;
            case ZOOM:
            case ZOOM_WIDE_ANGLE:
            case ZOOM_MAIN_LENS:
                marginBottom = getZoomMarginBottom(mainViewHeight);
                if (ViewAnimUtil.isBaliDisplayMode()) {
                    marginTop += AppUtil.dpToPixel(ZOOM_BIG_TEXT_MARGIN_TOP);
                }
                break;
            case RECORDING_PAUSE_RESUME:
                marginBottom = mainViewHeight + paraBarAndTitleHeight + getMarginBottomForProMenu(pivotTranslationY);
                break;
            case LIST_PREVIEW:
                marginBottom = mainViewHeight + listPreviewHeight + intervalHeight;
                break;
            case TIME_LAPSE_INTERVAL:
            case TIME_LAPSE_KEEP_TIME:
                marginBottom = timeLapseKeepTime(mainViewHeight, pivotTranslationY);
                break;
            case SLOW_MOTION_MODE:
                marginBottom = slowMotionMode();
                break;
            case APERTURE:
                marginBottom = getMarginBottom(mainViewHeight, tipType);
                break;
            case BEAUTY_LEVEL:
                if (uiType == UiType.ALT_FOLD) {
                    marginBottom = ALT_BEAUTY_LEVEL_BIG_TEXT_BOTTOM;
                }
                break;
            default:
                // Non-zero top margin on car products makes setBigTextLayoutParams() align the tip
                // below the header instead of from the bottom.
                marginBottom = setMarginInOthersType(mainViewHeight, tipType);
                if (ProductTypeUtil.isCarProduct()) {
                    marginTop = HEADER_TOP_MARGIN_CAR + HEADER_HEIGHT_CAR + VERTICAL_INTERVAL_CAR;
                }
                break;
        }
        setBigTextLayoutParams(tipType, 0, marginTop, 0, marginBottom);
    }

    /**
     * Clearing isAnimationStart here lets the next show() run a fresh fade-in; in the round
     * display mode the bus is told the center tip is gone.
     */
    private void clearBigText() {
        centerBigText.setText("");
        rightBigText.setText("");
        leftBigText.setText("");
        bottomBigText.setText("");
        isAnimationStart = false;
        if (ViewAnimUtil.isBaliDisplayMode()) {
            bus.post(new GlobalChangeEvent.CenterTipShownEvent(false, null));
        }
    }

    /**
     * Maps a device orientation to the layout rotation: 90 becomes 180, 270 becomes 0, and 0 or
     * 180 stay as they are. In the round display mode 0 and 180 are swapped first, so an input of
     * 0 yields 180 and an input of 180 yields 0.
     */
    private int getDegree(int degrees) {
        if (ViewAnimUtil.isBaliDisplayMode()) {
            if (degrees == 0) {
                degrees = 180;
            } else if (degrees == 180) {
                degrees = 0;
            } else {
                Log.pass();
            }
        }
        if (degrees == 90) {
            return 180;
        } else if (degrees == 270) {
            return 0;
        } else {
            Log.pass();
            return degrees;
        }
    }

    /**
     * Bottom offset for landscape tips. In VelsaLia without vlog support it adds four interval
     * heights instead of one; BAL_FOLD uses half the main view height plus a dimension resource.
     */
    private int getHeight(int mainViewHeight) {
        if (ModeUtil.isVelsaLia() && !CustUtil.isVlogModeSupported()) {
            return mainViewHeight + paraBarHeightLandscape + intervalHeight * 4;
        }
        if (uiType == UiType.BAL_FOLD) {
            return ViewAnimUtil.getHalfMainViewHeight(context)
                    + AppUtil.getDimensionPixelSize(2131165384);
        } else {
            return mainViewHeight + paraBarHeightLandscape + intervalHeight;
        }
    }

    /**
     * Left margin for landscape text on TAH_FULL and LAND_PAD; zero for other UI types, which
     * setCenterVerticalAndMarginBottomInLandscape() treats as no side alignment.
     */
    private int getLandMarginLeft() {
        int leftMarginLand = 0;
        if (uiType == UiType.TAH_FULL) {
            leftMarginLand = AppUtil.getDimensionPixelSize(2131165377);
        } else if (uiType == UiType.LAND_PAD) {
            leftMarginLand = AppUtil.getDimensionPixelSize(2131165374);
        }
        return leftMarginLand;
    }

    /**
     * Returns margins in left, top, right, bottom order, the same order setBigTextLayoutParams()
     * takes; any entry left at zero means centered on that axis.
     */
    private int[] getLandscapeMargins(int mainViewHeight, TipType tipType) {
        int[] margins = { 0, 0, 0, 0 };
        // cases are TipType ordinals
        switch (tipType.ordinal()) {
            case 2:
            case 4:
            case 5:
            case 6:
                break;
            case 13:
                margins[3] = getHeight(mainViewHeight);
                break;
            // Only TAH_FULL gets the fold-full placement for this tip type; other UI types fall
            // into the next group.
            case 0:
                if (uiType == UiType.TAH_FULL) {
                    layoutFoldFullModeSwitch(margins);
                    break;
                }
                // fall through
            case 1:
            case 8:
            case 12:
            case 14:
                if (uiType == UiType.ALT_FOLD) {
                    setAltTimerCaptureMarginBottomInAltFold(margins);
                } else {
                    setCenterVerticalAndMarginBottomInLandscape(margins);
                }
                break;
            case 15:
                setCenterVerticalAndMarginBottomInLandscape(margins);
                break;
            case 3:
                if (uiType == UiType.ALT_FOLD) {
                    setAltBurstCountMarginBottomInAltFold(margins);
                } else {
                    setCenterVerticalAndMarginBottomInLandscape(margins);
                }
                break;
            case 7:
                margins[3] = getLandscapeMarginsInBeautyLevel(mainViewHeight);
                break;
            default:
                margins[3] = getLandscapeMarginsInOtherType(mainViewHeight, tipType);
                break;
        }
        return margins;
    }

    /**
     * TAH_FULL and LAND_PAD return zero, which leaves beauty-level tips vertically centered on
     * those layouts.
     */
    private int getLandscapeMarginsInBeautyLevel(int mainViewHeight) {
        if (uiType != UiType.TAH_FULL && uiType != UiType.LAND_PAD) {
            return getHeight(mainViewHeight);
        }
        return 0;
    }

    /**
     * Stacks the heights of the bars visible for each pro-menu, time-lapse, beauty or filter tip
     * so the text sits above them; unlisted tip types return zero and are centered.
     */
    private int getLandscapeMarginsInOtherType(int mainViewHeight, TipType tipType) {
        int heightTemp = 0;
        int pivotTranslationY = DevkitUiUtil.getModeSwitcherHeight(context);
        switch (tipType) {
            case PRO_MENU_THREE:
                // getSmoothZoomBarHeight() adds how far the pro-menu container is shifted upward.
                heightTemp = mainViewHeight + paraBarHeight * 2 + paraBarHeightLandscape + getSmoothZoomBarHeight();
                if ("com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentMode)
                        && uiType == UiType.TAH_FULL) {
                    heightTemp += pivotTranslationY;
                }
                break;
            case TIME_LAPSE_INTERVAL:
            case SLOW_MOTION_MODE:
            case TIME_LAPSE_KEEP_TIME:
                // The mode switcher height is subtracted except on TAH_FULL.
                heightTemp = mainViewHeight + paraBarHeight + paraBarHeightLandscape + intervalHeight
                        - (uiType == UiType.TAH_FULL ? 0 : pivotTranslationY);
                break;
            case FRONT_BEAUTY_LEVEL:
                heightTemp = mainViewHeight + paraBarHeight + paraBarHeightLandscape + intervalHeight
                        + paraFrontBeautyTextOffsetHeight + getSmoothZoomBarHeight();
                break;
            case FILTER_LEVEL:
                heightTemp = mainViewHeight + listPreviewHeight + paraBarHeightLandscape + intervalHeight;
                break;
            case PRO_MENU_TWO:
                heightTemp = mainViewHeight + paraBarHeight + paraBarAndTitleHeight + intervalHeight
                        + getSmoothZoomBarHeight();
                if ("com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentMode)
                        && uiType == UiType.TAH_FULL) {
                    heightTemp += pivotTranslationY;
                }
                break;
            default:
                break;
        }

        return heightTemp;
    }

    /**
     * Margin for aperture tips: VelsaLia without vlog support adds four interval heights, ALT_FOLD
     * uses a fixed dimension, and others add one interval above the bar and title.
     */
    private int getMarginBottom(int mainViewHeight, TipType tipType) {
        if (ModeUtil.isVelsaLia() && !CustUtil.isVlogModeSupported()) {
            return mainViewHeight + paraBarAndTitleHeight + intervalHeight * 4;
        }
        if (uiType == UiType.ALT_FOLD) {
            return ALT_BURST_COUNT_BIG_TEXT_BOTTOM;
        }
        return mainViewHeight + paraBarAndTitleHeight + intervalHeight;
    }

    /**
     * Extra offset for pro-menu tips. Only TimeLapseProMode gets the bar-and-title height, minus
     * the mode switcher height outside TAH_FULL; TAH_FULL also adds the smooth zoom bar shift.
     */
    private int getMarginBottomForProMenu(int pivotTranslationY) {
        int marginBottomForProMenu = 0;
        if ("com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentMode)) {
            if (uiType != UiType.TAH_FULL) {
                marginBottomForProMenu -= pivotTranslationY;
            }
            marginBottomForProMenu += paraBarAndTitleHeight;
        }
        if (uiType == UiType.TAH_FULL) {
            marginBottomForProMenu += getSmoothZoomBarHeight();
        }
        return marginBottomForProMenu;
    }

    /**
     * ALT_FOLD replaces the computed value, so the round normal mode extra only counts on other UI
     * types.
     */
    private int getModeSwitchMarginBottom(int mainViewHeight) {
        int marginBottomForProMenu = mainViewHeight + paraBarAndTitleHeight;
        if (ViewAnimUtil.isBaliNormalMode()) {
            marginBottomForProMenu += BAL_PREVIEW_BOTTOM;
        }
        if (uiType == UiType.ALT_FOLD) {
            marginBottomForProMenu = ALT_BURST_COUNT_BIG_TEXT_BOTTOM;
        }
        return marginBottomForProMenu;
    }

    /**
     * Returns how far the pro-menu container is translated upward as a positive number; a
     * translationY of -150 gives 150, and a missing view gives 0.
     */
    private int getSmoothZoomBarHeight() {
        View smoothZoomBar = ((Activity) context).findViewById(R.id.pro_menu_ctn);
        if (smoothZoomBar != null) {
            return (int) -smoothZoomBar.getTranslationY();
        }
        return 0;
    }

    /**
     * Picks one of three format strings by the panning mode and passes panningMode times 30 as the
     * number: 16 gives 480, 32 gives 960, 64 gives 1920, 128 gives 3840 and 256 gives 7680. Any
     * other value returns an empty string.
     */
    private String getStringSuperSlowMotion(int panningMode) {
        String speedStr = "";
        switch (panningMode) {
            case 16:
            case 32:
                speedStr = LocalizeUtil.getLocalizeString(context.getString(2131887780), panningMode * 30);
                break;
            case 64:
            case 128:
                speedStr = LocalizeUtil.getLocalizeString(context.getString(2131887781), panningMode * 30);
                break;
            case 256:
                speedStr = LocalizeUtil.getLocalizeString(context.getString(2131887779), panningMode * 30);
                break;
            default:
                break;
        }

        return speedStr;
    }

    /**
     * Strips %s and %d placeholders so a plural or format resource can be shown as a bare unit
     * next to the number; a string without them comes back unchanged.
     */
    private static String getStringWithoutFormatSymbol(String format) {
        return format.replace("%s", "").replace("%d", "");
    }

    /**
     * WRAP_CONTENT and MATCH_PARENT are negative constants, so only an explicit width is used
     * as-is; otherwise the measured text width is returned, truncated to whole pixels.
     */
    private float getTextLayoutWidth(TextView view) {
        if (view.getLayoutParams().width > 0) {
            return view.getLayoutParams().width;
        } else {
            return (int) UiUtil.measureTextWidth(view);
        }
    }

    /**
     * The new-zoom starting value only survives for pro photo, pro video and the VelsaLia modes,
     * which add a dimension to it. ALT_FOLD replaces it with a fixed dimension, and every other
     * mode replaces it with main view height plus bar-and-title height plus one interval.
     */
    private int getZoomMarginBottom(int mainViewHeight) {
        int marginBottomForProMenu = ALT_TEXT_BOTTOM_ZERO;
        if (UiUtil.isNewZoomSupported()) {
            marginBottomForProMenu = mainViewHeight + paraBarAndTitleHeight + AppUtil.dpToPixel(NEW_ZOOM_TEXT_MARGIN);
        }
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentMode)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentMode)) {
            marginBottomForProMenu += AppUtil.getDimensionPixelSize(2131167078);
        } else if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(currentMode)
                || "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(currentMode)
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(currentMode)) {
            if (!CustUtil.isVlogModeSupported()) {
                marginBottomForProMenu += AppUtil.getDimensionPixelSize(2131166986);
            }
        } else if (uiType == UiType.ALT_FOLD) {
            if ("com.huawei.camera2.mode.lightpainting.LightPaintingMode".equals(currentMode)) {
                marginBottomForProMenu = ALT_ZOOM_BIG_TEXT_BOTTOM_LAND;
            } else {
                marginBottomForProMenu = ALT_BURST_COUNT_BIG_TEXT_BOTTOM;
            }
        } else {
            marginBottomForProMenu = mainViewHeight + paraBarAndTitleHeight + intervalHeight;
        }
        return marginBottomForProMenu;
    }

    /**
     * True when the text holds any character in the CJK unified ideographs range U+4E00 to U+9FA5;
     * callers use it to keep a fixed text size instead of auto-sizing.
     */
    private static boolean hasChineseCharacter(String content) {
        return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(content).find();
    }

    /**
     * Fixed box width used whenever the center text is auto-sized; setAutoTextSize() applies it
     * and layoutFoldFullModeSwitch() checks for it.
     */
    private static final int AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH = AppUtil
            .getDimensionPixelSize(2131165381);
    private static final int TIMER_MARGIN_PREVIEW_BOTTOM = AppUtil.dpToPixel(30);
    private static final int BAL_PREVIEW_BOTTOM = AppUtil.dpToPixel(40);
    private static final int ALT_BIG_TEXT_BOTTOM_LAND = AppUtil.dpToPixel(140);
    private static final int ALT_COUNT_DOWN_BIG_TEXT_BOTTOM = AppUtil.getDimensionPixelSize(2131165289);
    private static final int ALT_SUPER_NIGHT_COUNT_DOWN_BIG_TEXT_BOTTOM = AppUtil.getDimensionPixelSize(2131165296);
    private static final int ALT_COUNT_DOWN_BIG_TEXT_BOTTOM_PANORAMA_MODE = AppUtil.getDimensionPixelSize(
            2131165291);
    private static final int ALT_TEXT_BOTTOM_ZERO = AppUtil.getDimensionPixelSize(2131165297);
    private static final int ALT_COUNT_DOWN_BIG_TEXT_BOTTOM_LAND = AppUtil.getDimensionPixelSize(2131165290);
    private static final int ALT_ZOOM_BIG_TEXT_BOTTOM_LAND = AppUtil.getDimensionPixelSize(2131165298);
    private static final int ALT_BURST_COUNT_BIG_TEXT_BOTTOM = AppUtil.getDimensionPixelSize(2131165287);
    private static final int ALT_RATE_BIG_TEXT_BOTTOM = AppUtil
            .getDimensionPixelSize(2131165295);
    private static final int ALT_BEAUTY_LEVEL_BIG_TEXT_BOTTOM = AppUtil.getDimensionPixelSize(2131165286);

    private static final int ALT_BURST_COUNT_BIG_TEXT_BOTTOM_LAND = AppUtil.getDimensionPixelSize(2131165288);

    private static final int SUPER_NIGHT_MARGIN_BOTTOM_FOR_PAD_LAND = AppUtil.getDimensionPixelSize(2131167307);

    private static final int BIG_TEXT_SIZE = AppUtil.dpToPixel(60);

    private static final int BIG_TEXT_SIZE_MIN = AppUtil.dpToPixel(20);

    private static final int BIG_TEXT_SIZE_AUTO_STEP = AppUtil.dpToPixel(5);

    private static final int PARA_BAR_HEIGHT_112 = 112;
    private static final int PARA_BAR_HEIGHT_82 = 82;
    private static final int PRO_MENU_LEVEL_2 = 2;
    private static final int PRO_MENU_LEVEL_3 = 3;
    private static final int PARA_BAR_HEIGHT_60 = 60;
    private static final int PARA_BAR_HEIGHT_15 = 15;
    private static final int LIST_PREVIEW_HEIGHT = 96;

    private static final int PRO_VIDEO_TRANS_Y_IN_PHONE = 50;

    private static final int ONE = 1;

    private static final int BIG_TEXT_SIZE_IN_CHINESE = AppUtil.dpToPixel(48);

    private static final int ZOOM_WIDTH_AND_MARGIN = AppUtil.dpToPixel(54);

    private static final int DEFAULT_SUGGEST_SCENE_MAP_SIZE = 9;

    private static final int NEW_ZOOM_TEXT_MARGIN = 8;

    private static final int BIG_TEXT_SIZE_TIMER_CAPTURE = AppUtil.getDimensionPixelSize(2131165382);

    private static final int HEADER_HEIGHT_CAR = AppUtil.getDimensionPixelSize(2131165271);

    private static final int HEADER_TOP_MARGIN_CAR = AppUtil.getDimensionPixelSize(2131167001);

    private static final int VERTICAL_INTERVAL_CAR = AppUtil.getDimensionPixelSize(2131167557);

    /**
     * Modes whose persistent top bar pushes some tips further up; setBigTextLayoutParams() applies
     * the offset only when the current mode is here and the tip type is in
     * PERSISTENT_BAR_OFFSET_TIPS.
     */
    private static final List<String> PERSISTENT_BAR_SHOWN_MODES = Arrays.asList(
            "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
            "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
            "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
            "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode",
            "com.huawei.camera2.mode.dalledex.DalleDexVideoMode");

    private static final List<TipType> PERSISTENT_BAR_OFFSET_TIPS = Arrays.asList(
            TipType.APERTURE,
            TipType.BEAUTY_LEVEL,
            TipType.PRO_MENU_TWO,
            TipType.RECORDING_PAUSE_RESUME,
            TipType.ZOOM,
            TipType.ZOOM_WIDE_ANGLE,
            TipType.ZOOM_MAIN_LENS);

    private static final float PERSISTENT_BAR_OFFSET_TIP_PX = AppUtil.getDimensionPixelSize(2131167013);

    private static final String ALPHA = "alpha";

    public static final int FADE_IN_DURATION_SLIDING_TIP = 50;

    public static final int FADE_OUT_DURATION_SLIDING_TIP = 50;

    private static final int ZERO = 0;

    private static final int TWO = 2;

    private static final int THREE = 3;

    /**
     * Speed hint patterns with the multiplier sign after the number for left-to-right text and
     * before it for right-to-left text.
     */
    private static final String SPEED_HINT_LTR = "%1$sX";

    private static final String SPEED_HINT_RTL = "X%1$s";

    private static final float BAL_TIME_CAPTURE_MARGIN_AR = 0.85f;

    private static final int MARGIN_FLAG_FOR_ALIGN = 1;

    private static final int FOUR_TIMES = 4;

    private static final int TIME_LAPSE_KEEP_TIME_START_VALUE = 5;

    private static final int OFFSET_FOR_LANGUAGE_EN_LAND = 7;

    /**
     * dp sizes converted to pixels once per instance; the margin formulas add them in pixels.
     */
    private int paraBarHeightLandscape = AppUtil.dpToPixel(PARA_BAR_HEIGHT_112);
    private int paraBarAndTitleHeight = AppUtil.dpToPixel(PARA_BAR_HEIGHT_82);
    private int paraBarHeight = AppUtil.dpToPixel(PARA_BAR_HEIGHT_60);
    private int paraFrontBeautyTextOffsetHeight = AppUtil.dpToPixel(PARA_BAR_HEIGHT_15);
    private int listPreviewHeight = AppUtil.dpToPixel(LIST_PREVIEW_HEIGHT);
    private int intervalHeight = AppUtil.dpToPixel(INTERVAL_HEIGHT);
    private float currentPreviewMarginTop = 1.3333334f;
    /**
     * Records whether setProVideoTransInPhone() has shifted the layout, so the shift is applied
     * once and undone once by resetProVideoTransInPhone().
     */
    private AtomicBoolean isProVideoInPhoneTransY = new AtomicBoolean(false);

    /**
     * Static form of {@link #hideTopTipsView()} for the outlined runnables.
     */
    public static void hideTopTipsView(BigTextArea area) {
        area.hideTopTipsView();
    }

    /**
     * Static form of {@link #showTopTipsView(boolean)} for the outlined runnables.
     */
    public static void applyShownState(BigTextArea area, boolean isAnimation) {
        area.showTopTipsView(isAnimation);
    }

    /**
     * Only hides the view when it is currently visible.
     */
    private void hideTopTipsView(){
        if (topTipsView != null && topTipsView.getVisibility() == View.VISIBLE) {
            topTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The view is shown only for animated tips; a non-animated show leaves its visibility alone.
     */
    private void showTopTipsView(boolean isAnimation) {
        if (topTipsView != null && isAnimation) {
            topTipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the stub on first use; later calls find no stub and just look up the inflated
     * layout. If the layout cannot be found the view fields stay null and every later call that
     * touches them will fail.
     */
    private void init() {
        final ViewStub viewStub = (ViewStub) ((Activity) context).findViewById(R.id.stub_big_text_layout);
        if (viewStub != null) {
            viewStub.inflate();
        }
        this.layout = (LinearLayout) ((Activity) context).findViewById(R.id.big_text_layout);
        if (this.layout == null) {
            Log.debug(TAG, "inflate big_text_layout failure");
            return;
        }

        bigTextTopArea = (LinearLayout) layout.findViewById(R.id.big_text_top_area);
        leftBigText = (VerticalTextView) layout.findViewById(R.id.left_big_text);
        centerBigText = (VerticalTextView) layout.findViewById(R.id.center_big_text);

        rightBigText = (VerticalTextView) layout.findViewById(R.id.right_big_text);

        // Center text uses a sans-serif face at weight 300, not italic.
        centerBigText.setTypeface(Typeface.create(Typeface.SANS_SERIF, 300, false));
        bottomBigText = (VerticalTextView) layout.findViewById(R.id.bottom_big_text);
    }

    /**
     * Fills the map once; pairs of intervals share a caption, and any interval not listed falls
     * back to a default string in updateTimeLapseBottomText().
     */
    private void initIntervalScenesMap() {
        if (intervalScenesMap.size() == 0) {
            intervalScenesMap.put("15", context.getString(2131887683));
            intervalScenesMap.put("30", context.getString(2131887683));
            intervalScenesMap.put("60", context.getString(2131887654));
            intervalScenesMap.put("90", context.getString(2131887654));
            intervalScenesMap.put("120", context.getString(2131887660));
            intervalScenesMap.put("150", context.getString(2131887660));
            intervalScenesMap.put("600", context.getString(2131887656));
            intervalScenesMap.put("750", context.getString(2131887656));
            intervalScenesMap.put("900", context.getString(2131887656));
            intervalScenesMap.put("1800", context.getString(2131887655));
        }
    }

    /**
     * Runs again from busRegister(), so a bus that was not available at construction can still be
     * picked up later.
     */
    private void initTheBus() {
        if (bus == null && context instanceof BusController) {
            bus = ((BusController) context).getBus();
        }
    }

    /**
     * Places mode-switch text on TAH_FULL. When the center text has the fixed auto-size width, the
     * top margin moves back by half the unused width; with a 400 px box and 300 px of text it
     * moves by 50 px, and the left margin shifts in the same way using the text size plus a
     * language offset.
     */
    private void layoutFoldFullModeSwitch(int[] margins) {
        float centerTextWidth = UiUtil.measureSingleLineTextWidth(centerBigText);
        int landMarginLeft = AppUtil.getDimensionPixelSize(2131165377);
        int landMarginTop = AppUtil.getDimensionPixelSize(2131165376);

        if (centerBigText.getLayoutParams().width == AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH) {
            landMarginTop = (int) (landMarginTop - ((AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH - centerTextWidth)
                    / 2.0f));

            landMarginLeft = (int) (landMarginLeft - (
                    ((AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH - centerBigText.getTextSize())
                            / 2.0f) - OFFSET_FOR_LANGUAGE_EN_LAND));
        }

        // The bottom entry is derived from the adjusted top margin plus the space below the
        // preview placeholder; third-party camera launches replace it with a fixed dimension.
        margins[3] = landMarginTop + ZoomTypeAdapter.getUiInfo(context).mainViewHeight
                - BaseUiModel.from(context).getDynamicPreviewPlaceHolderRect().get().bottom;
        if (ModeUtil.is3rdCamera(context)) {
            margins[3] = AppUtil.getDimensionPixelSize(2131165383);
        }
        // A zero left margin would make setBigTextLayoutParams() center horizontally, so it is
        // forced to 1 px to keep the left alignment.
        if (landMarginLeft == 0) {
            landMarginLeft = 1;
        }

        margins[0] = landMarginLeft;
    }

    /**
     * Runs on every show() call, even when the text turns out to be unchanged or the round display
     * mode returns early; the pro-menu container is told as well when it is a ProMenulayout.
     */
    private void notifyTipShown(TipType tipType) {
        for (OnCenterTipShownListener listener : onCenterTipShownListeners) {
            listener.onTipShown(tipType);
        }
        View pivot = ((Activity) context).findViewById(R.id.pro_menu_ctn);
        if (pivot instanceof ProMenulayout) {
            ((ProMenulayout) pivot).onBigTextShown(tipType);
        }
    }

    private void resetProVideoTransInPhone() {
        if (isProVideoInPhoneTransY.get()) {
            isProVideoInPhoneTransY.set(false);
            layout.setTranslationY(0.0f);
        }
    }

    /**
     * Turns auto-size off before setting the default size, because a TextView with uniform
     * auto-size active would keep choosing its own size.
     */
    private void resetTextSize() {
        centerBigText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BIG_TEXT_SIZE);
        Log.debug(TAG, "resetTextSize: ");
    }

    /**
     * Portrait path. The value passed on is the main view height minus the placeholder bottom,
     * plus the nav bar padding on TAH_FULL; BAL_FOLD replaces it with half the main view height
     * minus a dimension, and CAR_DISPLAY adds the navigation bar height.
     */
    private void rotation(TipType tipType) {
        int rotationY = 0;
        if (context instanceof Activity) {
            int mainViewHeight = ZoomTypeAdapter.getUiInfo(context).mainViewHeight
                    - BaseUiModel.from(context).getDynamicPreviewPlaceHolderRect().get().bottom;
            if (uiType == UiType.TAH_FULL) {
                View view = ((Activity) context).findViewById(R.id.ll_system_nav_bar);
                if (view != null) {
                    mainViewHeight += view.getPaddingBottom();
                }
            }
            if (uiType == UiType.BAL_FOLD) {
                mainViewHeight = ViewAnimUtil.getHalfMainViewHeight(context)
                        - AppUtil.getDimensionPixelSize(2131165384);
            }
            rotationY = mainViewHeight;
            if (uiType == UiType.CAR_DISPLAY) {
                rotationY += AppUtil.getNavigationBarHeight(context);
            }
        }
        setMargin(rotationY, tipType);
    }

    /**
     * Landscape and zoom path. Margins come from getLandscapeMargins(), but ALT_FOLD centers the
     * text in the upper half of the screen when animated (a 2400 px screen and 200 px text give a
     * bottom margin of 500) and uses a fixed margin otherwise.
     */
    private void rotationLandscape(TipType tipType, boolean isAnimation) {
        int mainViewHeight = 0;
        if (context instanceof Activity) {
            mainViewHeight = ZoomTypeAdapter.getUiInfo(context).mainViewHeight
                    - BaseUiModel.from(context).getDynamicPreviewPlaceHolderRect().get().bottom;
            if (uiType == UiType.TAH_FULL) {
                View view = ((Activity) context).findViewById(R.id.ll_system_nav_bar);
                if (view != null) {
                    mainViewHeight = mainViewHeight + view.getPaddingBottom();
                }
            }
        }

        layout.setTranslationX(0.0f);
        int[] margins = getLandscapeMargins(mainViewHeight, tipType);
        int leftMargin = margins[0];
        int topMargin = margins[1];
        int rightMargin = margins[2];
        int bottomMargin = margins[3];
        if (uiType == UiType.ALT_FOLD) {
            centerBigText.measure(0, 0);
            bottomMargin = (int) ((AppUtil.getScreenHeight() * 0.5f
                    - centerBigText.getMeasuredHeight()) * 0.5f);
            if (!isAnimation) {
                bottomMargin = ALT_BIG_TEXT_BOTTOM_LAND;
            }
            leftMargin = 0;
            topMargin = 0;
            rightMargin = 0;
        }
        // For animated tips on BAL_FOLD, the bottom margin is half of 1.5 screen heights minus the
        // text height; a 2400 px screen and 200 px text give 1700.
        if (uiType == UiType.BAL_FOLD && isAnimation) {
            centerBigText.measure(0, 0);
            bottomMargin = (int) (((AppUtil.getScreenHeight() * 0.5f + AppUtil.getScreenHeight())
                    - centerBigText.getMeasuredHeight()) * 0.5f);
        }
        setBigTextLayoutParams(tipType, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    private void setAltBurstCountMarginBottomInAltFold(int[] margins) {
        margins[0] = 0;
        margins[1] = 0;
        margins[2] = 0;
        margins[3] = ALT_BURST_COUNT_BIG_TEXT_BOTTOM_LAND;
    }

    private void setAltTimerCaptureMarginBottomInAltFold(int[] margins) {
        margins[0] = 0;
        margins[1] = 0;
        margins[2] = 0;
        margins[3] = ALT_COUNT_DOWN_BIG_TEXT_BOTTOM_LAND;
    }

    /**
     * Ties preview-area handling to the fade sequence: zoom tips start the preview-area update on
     * the UI thread and beauty tips hide the preview at the start, and both resume the preview
     * area at the end. A recording pause tip shifts the layout at the start; at the end the shift
     * is undone and the persistent top bar is made visible again with 12 as the argument.
     */
    private void setAnimatorListener(final TipType tipType) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (tipType == TipType.ZOOM
                        || tipType == TipType.ZOOM_WIDE_ANGLE
                        || tipType == TipType.ZOOM_MAIN_LENS
                        || tipType == TipType.BEAUTY_LEVEL
                        || tipType == TipType.FRONT_BEAUTY_LEVEL) {
                    uiLayoutManager.resumePreviewArea();
                } else {
                    Log.pass();
                }
                resetProVideoTransInPhone();
                if (context instanceof Activity) {
                    View persistentView = ((Activity) context).findViewById(R.id.persistent_top_bar);
                    if (persistentView instanceof VisibleConflictable) {
                        ((VisibleConflictable) persistentView).setVisible(true, 12);
                    }
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (tipType == TipType.ZOOM || tipType == TipType.ZOOM_WIDE_ANGLE
                        || tipType == TipType.ZOOM_MAIN_LENS) {
                    uiLayoutManager.runPreviewAreaOnUiThread();
                } else if (tipType == TipType.BEAUTY_LEVEL || tipType == TipType.FRONT_BEAUTY_LEVEL) {
                    uiLayoutManager.setPreviewVisible(false);
                } else if (tipType == TipType.RECORDING_PAUSE_RESUME) {
                    setProVideoTransInPhone();
                } else {
                    Log.pass();
                }
            }
        });
    }

    /**
     * A true isAutoSize skips configuring uniform auto-size, so only the fixed size and box are
     * applied. Auto-size otherwise steps the text down from bigTextSize to BIG_TEXT_SIZE_MIN to
     * fit the fixed box; in 90 or 270 the box is also squared because the vertical text runs along
     * its height.
     */
    private void setAutoTextSize(int bigTextSize, boolean isAutoSize) {
        centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        if (!isAutoSize) {
            centerBigText.setAutoSizeTextTypeUniformWithConfiguration(BIG_TEXT_SIZE_MIN, bigTextSize,
                    BIG_TEXT_SIZE_AUTO_STEP, TypedValue.COMPLEX_UNIT_PX);
        }
        if (showDegree % 180 == 0) {
            centerBigText.getLayoutParams().width = AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH;
        } else {
            centerBigText.getLayoutParams().width = AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH;
            centerBigText.getLayoutParams().height = AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH;
        }
    }

    /**
     * Translates four margins into alignment rules: a non-zero top aligns to the parent top, else
     * a non-zero bottom aligns to the bottom, else the text is centered vertically, and left,
     * right or center horizontally the same way. The choice reads the bottomMargin argument, while
     * the margin applied is offsetBottom.
     */
    private void
    setBigTextLayoutParams(TipType tipType, int leftMargin, int topMargin, int rightMargin,
                           int bottomMargin) {
        int offsetBottom = bottomMargin;
        if (PERSISTENT_BAR_SHOWN_MODES.contains(currentMode)
                && PERSISTENT_BAR_OFFSET_TIPS.contains(tipType)) {
            // In persistent-bar modes the current translationY is added into the margin, so a
            // value set through setTranslationY() also moves the bottom margin.
            offsetBottom = (int) (layout.getTranslationY() + (int) (bottomMargin + PERSISTENT_BAR_OFFSET_TIP_PX));
        }
        if (tipType == TipType.TIME_LAPSE_INTERVAL && TreasureBoxUtil.isBoxPanelOpened(context)) {
            offsetBottom += AppUtil.dpToPixel(50);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Every alignment rule is removed first so rules from an earlier tip in another
        // orientation cannot combine with the new ones.
        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(leftMargin, topMargin, rightMargin, offsetBottom);

        if (topMargin != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (bottomMargin != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        if (leftMargin != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (rightMargin != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        layout.setLayoutParams(lp);
    }

    /**
     * Sizing rules for the center text. Mode-switch text gets a fixed size in Chinese, the fixed
     * box without auto-size in English on front-display-full products outside TAH_FULL, and
     * auto-size otherwise. Timer capture always gets its own fixed size. Other text gets a fixed
     * size if it contains Chinese characters or fits the box, and auto-size only if its width
     * exceeds the box.
     */
    private void setCenterBigText(TipType tipType, @NonNull String center, Locale locale, int bigTextSize) {
        if (tipType == TipType.MODE_SWITCH) {
            if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
                centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
                centerBigText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                return;
            }
            if (locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) && ProductTypeUtil
                    .isSupportedFrontCameraDisplayFull() && uiType != UiType.TAH_FULL) {
                setAutoTextSize(bigTextSize, true);
                return;
            }
            setAutoTextSize(bigTextSize, false);
        } else if (tipType == TipType.TIMER_CAPTURE) {
            centerBigText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BIG_TEXT_SIZE_TIMER_CAPTURE);
        } else if (hasChineseCharacter(center)) {
            centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
            centerBigText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        } else if (centerBigText.getPaint().measureText(center) > AUTO_SIZE_MODE_SWITCH_TEXT_WIDTH) {
            setAutoTextSize(bigTextSize, false);
        } else {
            centerBigText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        }
    }

    /**
     * Centers landscape text along the preview's long side: top = (previewHeight - centerWidth -
     * rightWidth) / 2 + margin top, so a 1440 px preview with 300 and 100 px texts gives 520 plus
     * the margin top. BAL_FOLD halves the preview height first.
     */
    private void setCenterVerticalAndMarginBottomInLandscape(int[] margins) {
        int leftMarginLand = getLandMarginLeft();
        float centerTxtLayoutWidth = getTextLayoutWidth(centerBigText);
        float rightTextHeight = 0;
        if (rightBigText.getVisibility() == View.VISIBLE) {
            rightTextHeight = getTextLayoutWidth(rightBigText);
        }
        double previewHeight = currentPreviewHeight;
        if (uiType == UiType.BAL_FOLD) {
            previewHeight = previewHeight * 0.5;
        }
        margins[1] = (int) (((previewHeight - centerTxtLayoutWidth - rightTextHeight) * 0.5)
                + currentPreviewMarginTop);
        // Only TAH_FULL and LAND_PAD reach here. Chinese-sized text gets half the size difference
        // added to the margin, and the side used depends on whether the tip is shown at 270
        // degrees.
        if (leftMarginLand != 0) {
            if (MathUtil.floatEqual(centerBigText.getTextSize(), BIG_TEXT_SIZE_IN_CHINESE)) {
                leftMarginLand = (int) (leftMarginLand + (
                        (BIG_TEXT_SIZE - BIG_TEXT_SIZE_IN_CHINESE) * 0.5f));
            }
            centerBigText.setBaseGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (showDegree == 270) {
                margins[0] = leftMarginLand;
            } else {
                margins[2] = leftMarginLand;
            }
        }
    }

    private void setLayoutsVertical(boolean vertical) {
        leftBigText.setVertical(vertical);
        centerBigText.setVertical(vertical);
        rightBigText.setVertical(vertical);
        bottomBigText.setVertical(vertical);
    }

    /**
     * Clears any horizontal shift from an earlier layout before the portrait margins are applied.
     */
    private void setMargin(int mainViewTranY, TipType tipType) {
        int pivotTranslationY = DevkitUiUtil.getModeSwitcherHeight(context);
        layout.setTranslationX(0.0f);
        checkTipType(mainViewTranY, tipType, pivotTranslationY);
    }

    /**
     * The exiting inline comment covers the case values. Unmatched values and the one case outside
     * ALT_FOLD return zero, which setBigTextLayoutParams() treats as vertically centered.
     */
    private int setMarginInOthersType(int mainViewTranY, TipType tipType) {
        int pivotTranslationY = DevkitUiUtil.getModeSwitcherHeight(context);
        int margin = 0;
        // cases are TipType ordinals
        switch (tipType.ordinal()) {
            case 3:
                margin = calMarginBottomByUiType(mainViewTranY);
                margin = uiType == UiType.ALT_FOLD ? ALT_BURST_COUNT_BIG_TEXT_BOTTOM : margin;
                break;
            case 14:
                margin = calMarginBottomByUiType(mainViewTranY);
                break;
            case 15:
                if (uiType == UiType.ALT_FOLD) {
                    margin = ALT_SUPER_NIGHT_COUNT_DOWN_BIG_TEXT_BOTTOM;
                }
                break;
            case 8:
            case 16:
                margin = mainViewTranY + listPreviewHeight + paraBarAndTitleHeight + intervalHeight;
                break;
            case 9:
                margin = paraBarHeight * 2 + mainViewTranY + intervalHeight;
                margin += getMarginBottomForProMenu(pivotTranslationY);
                break;
            case 10:
                margin = paraBarHeight * 3 + mainViewTranY + intervalHeight;
                margin += getMarginBottomForProMenu(pivotTranslationY);
                break;
            case 11:
                margin = mainViewTranY + paraBarHeight + paraBarAndTitleHeight + intervalHeight +
                        paraFrontBeautyTextOffsetHeight;
                break;
            default:
                break;
        }
        return margin;
    }

    /**
     * Shifts the layout up 50 dp once, only with new zoom support, on PHONE or ALT_MULTI_WINDOW,
     * with the zoom bar open, in ProVideoMode and at 0 or 180 degrees; the flag stops a second
     * shift from stacking.
     */
    private void setProVideoTransInPhone() {
        if (UiUtil.isNewZoomSupported()) {
            if ((uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) &&
                    ZoomStateManager.getCurrentState() == ZoomUtils.State.OPEN &&
                    "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentMode) &&
                    !isProVideoInPhoneTransY.get() &&
                    showDegree % 180 == ZERO) {
                isProVideoInPhoneTransY.set(true);
                layout.setTranslationY(AppUtil.dpToPixel(-PRO_VIDEO_TRANS_Y_IN_PHONE));
            }
        }
    }

    /**
     * For slow-motion mode the value is parsed and shown as a localized number, and a plural
     * string is announced for accessibility. For time-lapse interval the interval feature value is
     * read, or "15" when no UI service is set, and sent to updateTimeLapseBottomText().
     */
    private void setTextForSpecailMode(@NonNull String center, @NonNull TipType tipType, String value) {
        if (tipType == TipType.SLOW_MOTION_MODE) {
            int index = SecurityUtil.parseInt(value);
            centerBigText.setText(LocalizeUtil.getLocalizeNumber(index));
            String slowMotionModeAccessString = context.getResources().getQuantityString(2131755024,
                    index, index);
            leftBigText.announceForAccessibility(slowMotionModeAccessString);
        }

        if (tipType == TipType.TIME_LAPSE_INTERVAL) {
            String interval = "15";
            if (uiService != null) {
                interval = uiService.getFeatureValue(FeatureId.TIME_LAPSE_INTERVAL,
                        null, false);
            }
            updateTimeLapseBottomText(interval);
        } else if (tipType == TipType.SLOW_MOTION_MODE) {
            updateSlowMotionBottomText(center);
        } else {
            Log.pass();
        }
    }

    /**
     * The duration defaults to 5 and keeps that value when the feature reports the infinity sign
     * or a value that Integer.parseInt rejects; the value picks the plural form and the
     * placeholder is stripped so only the unit is shown.
     */
    private void setTextForTimeLapse() {
        rightBigText.setVisibility(View.VISIBLE);
        int timeLapseDurationStringValue = TIME_LAPSE_KEEP_TIME_START_VALUE;
        if (uiService != null) {
            String timeLapseDuration = uiService
                    .getFeatureValue(FeatureId.TIME_LAPSE_DURATION, null, false);
            if (!"\u221e".equals(timeLapseDuration)) {
                try {
                    timeLapseDurationStringValue = Integer.parseInt(timeLapseDuration);
                } catch (NumberFormatException e) {
                    CameraCallbacks.logNumberError(e, new StringBuilder("NumberFormatException"), TAG);
                }
            }
        }
        rightBigText.setText(getStringWithoutFormatSymbol(
                context.getResources().getQuantityString(2131755026,
                        timeLapseDurationStringValue)));
    }

    /**
     * Lays out with showDegree, not currentDegree, so a rotation that arrives during a fade
     * sequence does not move the tip. The fade-in starts from alpha 0 only when animation is
     * requested and none has started since the last clearBigText().
     */
    private void showMore(BigTextAreaShowParamsWrap bigTextAreaShowParam) {
        if (bigTextAreaShowParam == null) {
            return;
        }
        TipType tipType = bigTextAreaShowParam.getTipType();
        boolean isAnimation = bigTextAreaShowParam.isAnimation();
        boolean isZoom = bigTextAreaShowParam.isZoom();
        long fadeInDuration = bigTextAreaShowParam.getFadeInDuration();
        AnimatorListenerAdapter animatorListenerAdapter = bigTextAreaShowParam
                .getAnimatorListenerAdapter();

        updateLayoutParams(tipType, showDegree, isZoom);
        if (isAnimation && !isAnimationStart) {
            layout.setAlpha(0);
            isAnimationStart = true;
            cancelAnimation();
            fadeIn = ObjectAnimator.ofFloat(layout, ALPHA, 0, 1);
            fadeIn.setDuration(fadeInDuration);
            if (animatorListenerAdapter != null) {
                fadeIn.addListener(animatorListenerAdapter);
            }
            fadeIn.start();
        }
    }

    /**
     * All side views are hidden first so only the ones for this tip type become visible; the
     * time-lapse interval and slow-motion mode cases fall through to also show the "x" suffix.
     */
    private void showSideSymbolText(TipType tipType) {
        leftBigText.setVisibility(View.GONE);
        rightBigText.setVisibility(View.GONE);
        bottomBigText.setVisibility(View.GONE);
        switch (tipType) {
            case APERTURE:
                leftBigText.setVisibility(View.VISIBLE);
                leftBigText.setText("F");
                break;
            case TIME_LAPSE_INTERVAL:
            case SLOW_MOTION_MODE:
                bottomBigText.setVisibility(View.VISIBLE);
                // fall through
            case ZOOM:
                rightBigText.setVisibility(View.VISIBLE);
                rightBigText.setText("x");
                break;
            case PRO_MENU_THREE:
                rightBigText.setVisibility(View.VISIBLE);
                rightBigText.setText(getStringWithoutFormatSymbol(
                        context.getString(2131886567)));
                break;
            case SLOW_MOTION:
                rightBigText.setVisibility(View.VISIBLE);
                rightBigText.setText(getStringWithoutFormatSymbol(
                        context.getString(2131886566)));
                break;
            case SUPER_NIGHT:
                rightBigText.setVisibility(View.VISIBLE);
                rightBigText.setText(getStringWithoutFormatSymbol(
                        context.getString(2131886568)));
                break;
            case TIME_LAPSE_KEEP_TIME:
                setTextForTimeLapse();
                break;
            default:
                break;
        }
    }

    /**
     * Returns zero, which centers the text, unless ALT_FOLD applies its fixed margin or the round
     * display is folded on BAL_FOLD, where the same 1.5-screen-height centering as
     * rotationLandscape() is used.
     */
    private int slowMotionMode() {
        int marginBottomForProMenu = 0;
        if (uiType == UiType.ALT_FOLD) {
            marginBottomForProMenu = ALT_RATE_BIG_TEXT_BOTTOM;
        }
        if (ViewAnimUtil.isBaliFolded()) {
            if (uiType == UiType.BAL_FOLD) {
                centerBigText.measure(0, 0);
                marginBottomForProMenu = (int) (((AppUtil.getScreenHeight() * 0.5f
                        + AppUtil.getScreenHeight()) - centerBigText.getMeasuredHeight())
                        * 0.5f);
            }
        }
        return marginBottomForProMenu;
    }

    /**
     * Time-lapse tips sit above the bar, the title and one interval, minus the mode switcher
     * height outside TAH_FULL; ALT_FOLD uses a fixed dimension instead.
     */
    private int timeLapseKeepTime(int mainViewTranY, int pivotTranslationY) {
        int marginBottomForProMenu = mainViewTranY + paraBarHeight + paraBarAndTitleHeight + intervalHeight;
        if (uiType == UiType.ALT_FOLD) {
            marginBottomForProMenu = ALT_RATE_BIG_TEXT_BOTTOM;
        } else if (uiType != UiType.TAH_FULL) {
            marginBottomForProMenu -= pivotTranslationY;
        }
        return marginBottomForProMenu;
    }

    /**
     * Resets the center view to WRAP_CONTENT each time so a fixed box from an earlier auto-sized
     * tip does not carry over; setCenterBigText() may set the box again.
     */
    private void updateCenterText(TipType tipType, @NonNull String center) {
        centerBigText.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        centerBigText.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (!hasChineseCharacter(center)) {
            resetTextSize();
        }
        // Only the first configured locale decides the Chinese sizing, and ZOOM replaces that size
        // with its own afterward.
        Locale locale = context.getResources().getConfiguration().getLocales().get(ZERO);
        int bigTextSize = BIG_TEXT_SIZE;
        if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            if (ViewAnimUtil.isBaliDisplayMode()) {
                bigTextSize = AppUtil.getDimensionPixelSize(2131167460);
            } else {
                bigTextSize = AppUtil.getDimensionPixelSize(2131167459);
            }
        }
        if (tipType == TipType.ZOOM) {
            if (ViewAnimUtil.isBaliDisplayMode()) {
                bigTextSize = AppUtil.dpToPixel(ZOOM_ROUND_MODE_BIG_TEXT_SIZE);
            } else {
                bigTextSize = AppUtil.dpToPixel(ZOOM_SLIDE_BIG_TEXT_SIZE);
            }
        }
        // In the round display mode a mode-switch tip returns before the text is set, so the
        // center view keeps its previous text.
        if (tipType == TipType.MODE_SWITCH 
                && ViewAnimUtil.isBaliDisplayMode()) {
            Log.debug(TAG, "Not show bigtext when mode switch in bal second display");
            return;
        }
        setCenterBigText(tipType, center, locale, bigTextSize);
        
        // Wide-angle zoom overrides the size chosen by setCenterBigText(): fixed round-mode size
        // in the round display mode, slide size when the text contains Chinese.
        if (TipType.ZOOM_WIDE_ANGLE.equals(tipType)) {
            if (ViewAnimUtil.isBaliDisplayMode()) {
                centerBigText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppUtil.dpToPixel(ZOOM_ROUND_MODE_BIG_TEXT_SIZE));
            } else if (hasChineseCharacter(center)) {
                centerBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppUtil.dpToPixel(ZOOM_SLIDE_BIG_TEXT_SIZE));
            } else {
                Log.pass();
            }
        }
        rightBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        leftBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        // Text is set after sizing and requestLayout() so measuring uses the final size.
        layout.requestLayout();
        centerBigText.setText(center);
    }

    /**
     * 0 and 180 stack the symbol row above the bottom caption with horizontal text; 90 and 270 put
     * the caption beside a vertical column and draw the text vertically. Any other degree returns
     * before margins are applied, leaving the previous layout in place.
     */
    private void updateLayoutParams(TipType tipType, int degree, boolean isZoom) {
        centerBigText.setBaseGravity(Gravity.CENTER);
        int rotationDegree = getDegree(degree);
        layout.setRotation(rotationDegree);
        switch (degree) {
            case 0:
                //fall through
            case 180:
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                bottomBigText.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.removeAllViews();
                layout.addView(bigTextTopArea);
                layout.addView(bottomBigText);
                bigTextTopArea.setOrientation(LinearLayout.HORIZONTAL);
                // Under right-to-left layout the children are re-added in a fixed left, center,
                // right order.
                if (AppUtil.isLayoutDirectionRtl()) {
                    bigTextTopArea.removeAllViews();
                    bigTextTopArea.addView(leftBigText);
                    bigTextTopArea.addView(centerBigText);
                    bigTextTopArea.addView(rightBigText);
                }
                setLayoutsVertical(false);
                // Portrait zoom tips use the landscape margin path; other portrait tips use
                // rotation().
                if (!isZoom) {
                    rotation(tipType);
                } else {
                    rotationLandscape(tipType, isZoom);
                }
                break;
            case 90:
                //fall through
            case 270:
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.removeAllViews();
                layout.addView(bottomBigText);
                layout.addView(bigTextTopArea);
                bigTextTopArea.setOrientation(LinearLayout.VERTICAL);
                if (AppUtil.isLayoutDirectionRtl()) {
                    bigTextTopArea.removeAllViews();
                    bigTextTopArea.addView(rightBigText);
                    bigTextTopArea.addView(centerBigText);
                    bigTextTopArea.addView(leftBigText);
                }
                setLayoutsVertical(true);
                layout.setGravity(degree == 90 ? Gravity.TOP :
                        Gravity.BOTTOM);
                rotationLandscape(tipType, isZoom);
                break;
            default:
                return;
        }
    }

    /**
     * With slow-motion 2 support, values of 16 or more use the speed strings from
     * getStringSuperSlowMotion(); otherwise the caption shows the value times 30, so 4 shows 120.
     */
    private void updateSlowMotionBottomText(String slowMotion) {
        if (bottomBigText == null) {
            Log.error(TAG, "bottom text view is null.");
            return;
        }
        int slowType = SecurityUtil.parseInt(slowMotion);
        if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics()) &&
                slowType >= 16) {
            String slowMotionType = getStringSuperSlowMotion(slowType);
            ValueUtil.debugLog("updateSlowMotionBottomText, contain scene: ", slowMotionType, TAG);
            bottomBigText.setText(slowMotionType);
        } else {
            bottomBigText.setText(LocalizeUtil.getLocalizeString(context.getString(2131887787),
                    LocalizeUtil.getLocalString((slowType) * 30)));
        }
    }

    /**
     * The shoot rate is the interval divided by 30: whole results such as 60 give "2", others such
     * as 15 give "0.50" with two decimals. The interval string picks the caption format, and
     * values not in the map use a default format.
     */
    private void updateTimeLapseBottomText(String timeLapse) {
        if (bottomBigText == null) {
            Log.error(TAG, "bottom text view is null.");
            return;
        }
        int timeLapseType = SecurityUtil.parseInt(timeLapse);
        String shootRate;
        if (timeLapseType % 30 == ZERO) {
            shootRate = LocalizeUtil.getLocalizeDigits(
                    String.valueOf(timeLapseType / 30), 0);
        } else {
            shootRate = LocalizeUtil.getLocalizeDigits(String.valueOf(
                    new DecimalFormat("0.00").format(
                            ((float) timeLapseType) / 30.0f)),
                    1);
        }

        String interval = intervalScenesMap.get(timeLapse);
        if (interval != null) {
            // Locale.ENGLISH is used for formatting, so digit localization comes only from the
            // shootRate string.
            bottomBigText.setText(String.format(Locale.ENGLISH, interval, shootRate));
        } else {
            interval = context.getString(2131887659);
            bottomBigText.setText(String.format(Locale.ENGLISH, interval, shootRate));
        }
    }

    public void addOnCenterTipShownListener(OnCenterTipShownListener listener) {
        onCenterTipShownListeners.add(listener);
    }

    /**
     * Registers with the bus when one is available; with a context that is not a BusController
     * nothing is registered.
     */
    protected void busRegister(Object object) {
        initTheBus();
        if (bus != null) {
            bus.register(object);
        }
    }

    protected void busUnregister(Object object) {
        if (bus != null) {
            bus.unregister(object);
        }
    }

    public void hide(boolean hasAnimation) {
        hide(hasAnimation, FADE_OUT_DURATION_SLIDING_TIP);
    }

    /**
     * Also copies currentDegree into showDegree, so a rotation held back during a fade sequence is
     * applied to the next tip. Without animation the text is cleared at once.
     */
    public void hide(boolean hasAnimation, long fadeDuration) {
        AppUtil.runOnUiThread(() -> hideTopTipsView());
        if (isRegister) {
            busUnregister(orientationChangeListener);
            isRegister = false;
        }
        isBigTextShow = false;
        showDegree = currentDegree;
        if (hasAnimation) {
            cancelAnimation();
            fadeOut = ObjectAnimator.ofFloat(layout, ALPHA, 1, 0);
            fadeOut.setDuration(fadeDuration);
            fadeOut.addListener(new Animator.AnimatorListener() {
                private boolean isCancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A fade-out cancelled by a new show() must not clear the new text when it
                    // finishes.
                    if (!isCancelled) {
                        clearBigText();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling also clears the text, so an interrupted fade-out never leaves
                    // stale text and a stale isAnimationStart flag, unless a new tip is showing.
                    isCancelled = true;
                    if (!isBigTextShow) {
                        clearBigText();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeOut.start();
        } else {
            clearBigText();
        }
    }

    @Override
    public void onUiType(UiType uiType, boolean isAnimation) {
        this.uiType = uiType;
    }

    /**
     * Announces the burst count through accessibility with a plural string chosen by the count.
     */
    public void readBurstNum(int burstNum) {
        String burstModeAccessString = String.format(Locale.ENGLISH,
                context.getResources().getQuantityString(2131755025, burstNum), burstNum);
        centerBigText.announceForAccessibility(burstModeAccessString);
    }

    public void removeOnCenterTipShownListener(OnCenterTipShownListener listener) {
        onCenterTipShownListeners.remove(listener);
    }

    public void setModeName(String modeName) {
        ZoomTypeAdapter.logConcatenated("setModeName = ", modeName, TAG);
        currentMode = modeName;
    }

    public void setTopTipsView(TimeLapseTipsView topTipsView) {
        this.topTipsView = topTipsView;
    }

    /**
     * In persistent-bar modes this translation is also added into the bottom margin by
     * setBigTextLayoutParams().
     */
    public void setTranslationY(int y) {
        layout.setTranslationY(y);
    }

    /**
     * Order of steps: notify listeners, normalize the text, return early for the round display
     * without round portrait support or for unchanged text, register for orientation, then size
     * and fill the texts, set side symbols and finally lay out and fade in. Returning on unchanged
     * text means a second show() with the same string neither re-lays out nor re-fades.
     */
    public void show(BigTextAreaShowParamsWrap bigTextAreaShowParam) {
        if (bigTextAreaShowParam == null) {
            return;
        }
        String center = bigTextAreaShowParam.getCenter();
        TipType tipType = bigTextAreaShowParam.getTipType();
        boolean isAnimation = bigTextAreaShowParam.isAnimation();
        notifyTipShown(tipType);
        // The raw center string is kept for setTextForSpecailMode(), which needs the unconverted
        // value for slow-motion parsing.
        String centerTextOld = Util.toUpperCase(center, context);
        String centerTextNew = centerTextOld;
        if (tipType == TipType.TIME_LAPSE_INTERVAL
                || tipType == TipType.TIME_LAPSE_KEEP_TIME) {
            AppUtil.runOnUiThread(() -> showTopTipsView(isAnimation));
            // An infinity sign for time-lapse is replaced with a string resource before display.
            if ("\u221e".equals(center)) {
                centerTextNew = AppUtil.getString(2131887015);
            }
        }
        if (ViewAnimUtil.isBaliDisplayMode()
                && !CameraUtil.isRoundPortraitSupported(CameraUtil
                .getBackCameraCharacteristics())) {
            return;
        }
        if (centerTextNew == null || centerTextNew.equals(centerBigText.getText().toString())) {
            return;
        }
        if (ViewAnimUtil.isBaliDisplayMode()) {
            bus.post(new GlobalChangeEvent.CenterTipShownEvent(true, tipType));
        }
        // The listener uses sticky subscriptions, so registering delivers the last orientation and
        // preview-size events at once and fills the cached values before layout.
        if (!isRegister) {
            busRegister(orientationChangeListener);
            isRegister = true;
        }
        isBigTextShow = true;
        updateCenterText(tipType, centerTextNew);
        setTextForSpecailMode(center, tipType, centerTextNew);
        // When the text equals either of two string resources, all side views are hidden instead
        // of showing unit symbols.
        if (centerTextNew.equals(AppUtil.getString(2131887027))
                || centerTextNew.equals(AppUtil.getString(2131887015))) {
            leftBigText.setVisibility(View.GONE);
            rightBigText.setVisibility(View.GONE);
            bottomBigText.setVisibility(View.GONE);
        } else {
            showSideSymbolText(tipType);
        }
        showMore(bigTextAreaShowParam);
    }

    public void show(@NonNull String center, @NonNull TipType tipType, boolean isAnimation) {
        show(center, tipType, isAnimation, false);
    }

    public void show(@NonNull String center, @NonNull TipType tipType, boolean isAnimation,
                     boolean isZoom) {
        show(center, tipType, isAnimation, isZoom, FADE_IN_DURATION_SLIDING_TIP);
    }

    /**
     * Builds the parameter bundle with no animator listener and forwards it to
     * show(BigTextAreaShowParamsWrap).
     */
    public void show(@NonNull String center, @NonNull TipType tipType, boolean isAnimation,
                     boolean isZoom, long fadeInDuration) {
        BigTextAreaShowParamsWrap bigTextAreaShowParam = new BigTextAreaShowParamsWrap();
        bigTextAreaShowParam.setCenter(center);
        bigTextAreaShowParam.setTipType(tipType);
        bigTextAreaShowParam.setAnimation(isAnimation);
        bigTextAreaShowParam.setZoom(isZoom);
        bigTextAreaShowParam.setFadeInDuration(fadeInDuration);
        bigTextAreaShowParam.setAnimatorListenerAdapter(null);
        show(bigTextAreaShowParam);
    }

    /**
     * Shows the tip without a fade-in, then runs a fade sequence whose completion calls
     * hide(false); setAnimatorListener() must run before start() so the start callback is
     * received.
     */
    public void showFadeOut(String center, TipType tipType) {
        cancelAnimation();
        show(center, tipType, false);
        animatorSet = FadeAnimations.createFadeSequence(layout, () -> hide(false));
        setAnimatorListener(tipType);
        animatorSet.start();
    }

    /**
     * Holds all arguments for one show() call; the 5-argument show() sets each field, including a
     * null animator listener.
     */
    public static class BigTextAreaShowParamsWrap {
        private String center;
        private TipType tipType;
        private boolean isAnimation;
        private boolean isZoom;
        private long fadeInDuration;
        private AnimatorListenerAdapter animatorListenerAdapter;

        public AnimatorListenerAdapter getAnimatorListenerAdapter() {
            return animatorListenerAdapter;
        }

        public String getCenter() {
            return center;
        }

        public long getFadeInDuration() {
            return fadeInDuration;
        }

        public TipType getTipType() {
            return tipType;
        }

        public boolean isAnimation() {
            return isAnimation;
        }

        public boolean isZoom() {
            return isZoom;
        }

        public void setAnimation(boolean animation) {
            isAnimation = animation;
        }

        public void setAnimatorListenerAdapter(AnimatorListenerAdapter animatorListenerAdapter) {
            this.animatorListenerAdapter = animatorListenerAdapter;
        }

        public void setCenter(@NonNull String center) {
            this.center = center;
        }

        public void setFadeInDuration(long fadeInDuration) {
            this.fadeInDuration = fadeInDuration;
        }

        public void setTipType(@NonNull TipType tipType) {
            this.tipType = tipType;
        }

        public void setZoom(boolean zoom) {
            isZoom = zoom;
        }
    }

    /**
     * Subscribed only while a tip is shown; the two handlers keep the orientation and the preview
     * geometry in the enclosing fields.
     */
    public class OrientationChangeListener {
        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // -1 means the rotation is unsupported and leaves both degrees unchanged.
            if (event.getOrientationChanged() == -1) {
                Log.warn(TAG, "onOrientationChanged, rotation is not supported");
                return;
            }
            currentDegree = event.getOrientationChanged();
            boolean running = animatorSet != null
                    && (animatorSet.isStarted() || animatorSet.isRunning());
            // Updates showDegree unless a tip is shown and the fade sequence is active, so the tip
            // keeps its orientation until hide() syncs it.
            if (!isBigTextShow || !running) {
                showDegree = currentDegree;
            }
        }

        @Subscribe(sticky = true)
        public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
            // TAH_FULL, LAND_PAD and square previews take the event values directly. Other
            // previews derive the height from the width and the supported aspect ratio: a 1080 px
            // width gives 1620 for 3:2 and 1920 for 16:9, and the base layout ratio is used
            // otherwise.
            if (uiType == UiType.TAH_FULL
                    || uiType == UiType.LAND_PAD
                    || event.getSize().getWidth() == event.getSize().getHeight()) {
                currentPreviewMarginTop = event.getPreviewMarginTop();
                currentPreviewHeight = event.getSize().getHeight();
            } else {
                if (CameraUtil.isWide3to2Supported()) {
                    currentPreviewMarginTop =
                            PreviewMarginCalculator.calculateMarginTop(context, 1.5f);
                    currentPreviewHeight = (int) (event.getSize().getWidth() * 1.5f);
                } else if (CameraUtil.isWideSixteenToNineSupported()) {
                    currentPreviewMarginTop =
                            PreviewMarginCalculator.calculateMarginTop(context, 1.7777778f);
                    currentPreviewHeight = (int) (event.getSize().getWidth() * 1.7777778f);
                } else {
                    currentPreviewMarginTop = PreviewMarginCalculator.calculateMarginTop(context,
                            1.3333334f);
                    currentPreviewHeight = (int) (LandscapeUtil.getBasePreviewLayoutRatio()
                            * (float) event.getSize().getWidth());
                }
            }
            currentPreviewWidth = event.getSize().getWidth();
        }
    }
}
