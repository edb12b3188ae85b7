package com.huawei.camera2.ui;

import app.mode22.TypefaceUtil;

import app.ui.CameraCapabilityKeys;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import app.shortcut.MivoViaModeConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.mode2.ModeEnvironment;

import app.ui.CaptureMetadataKeys;

import modestate.CurrentModeHolder;

import zoom.ZoomCapabilityManager;

public class ZoomUtils {
    /** the threshold level 1 value of speed */
    public static final int SPEED_THRESHOLD_LEVEL_1 = 1500;
    /** the threshold level 2 value of speed */
    public static final int SPEED_THRESHOLD_LEVEL_2 = 3500;

    public static final int THOUSAND = 1000;
    /** Ruler start and end number */
    public static final int RULER_END_NUM = 2;
    /** Zoom size magnification. */
    public static final String ZOOM_UNIT_SYMBOL = "x";
    public static final int DRAW_COLOR = Color.WHITE;
    /** Normal magnification */
    public static final float ZOOM_VALUE_NORMAL = 1.0f;
    /** Default Focal Length */
    private static final int DEFAULT_FOCUS = 27;
    /** touch slop, avoid moving if don't exceed the distance */
    public static final float TOUCH_SLOP_PX = 4.0f;
    public static final float ANGLE_THRESHOLD = 45f;

    private static final float QUICK_CHOICE_MID_VALUE = 5.5f;

    /** Default zoom's multiplier **/
    public static final int DEFAULT_MULTIPLIER = 1;
    /** quick choose( show it on touch up ) extra hot area left */
    public static final int ZOOM_EXTRA_HOT_AREA_LEFT = 30 + 4;
    /** quick choose extra hot area right */
    public static final int ZOOM_EXTRA_HOT_AREA_RIGHT = 30 + 4;
    /** quick choose extra hot area up */
    public static final int ZOOM_EXTRA_HOT_AREA_UP = 20;
    /** quick choose extra hot area bottom */
    public static final int ZOOM_EXTRA_HOT_AREA_BOTTOM = 14;
    /** unit of the focal length detail text */
    private static final String DETAIL_TEXT_UNIT = "mm";
    public static final float INVALID_TARGET_ZOOMRATIO = -1.0f;
    public static final int HAL_DYNAMIC_DELAY = 2;
    /**
     * This is 5000 ms.
     */
    public static final long HAL_DYNAMIC_CLOSE_DELAY = THOUSAND * 5;
    private static final float ZOOM_VALUE_PROTECT_ZONE_LOWER = 0.96f;
    private static final float ZOOM_VALUE_PROTECT_ZONE_UPPER = 1.02f;
    public static final float ZOOM_VALUE_SPECIAL_CROP = 1.05f;
    public static final float ZOOM_VALUE_SPECIAL_UPPER = 1.1f;
    private static final float ZOOM_VALUE_WIDE_SKIP_LOWER_BOUND = 0.99f;
    private static final float ZOOM_VALUE_WIDE_SKIP_MIDDLE = 0.995f;
    private static final float QUICK_CHOICE_SPECIAL_VALUE = 10.0f;
    private static final float QUICK_CHOICE_TELE1_VALUE = 3.0f;
    private static final float QUICK_CHOICE_VIDEO_CEIL_VALUE = 0.5f;

    public static final int SMOOTH_BUTTON_COUNT = 2;
    public static final int SMOOTH_ZOOM_MARGIN_COUNT = 9;
    /** The weight count of zoom value drawing on view */
    public static final float SMOOTH_ZOOM_WEIGHT_COUNT = 34f;

    /** Text shown for the wide angle zoom value */
    private static final String WIDE_ZOOM_TEXT = "W";
    /** Zoom text font sizes */
    private static final float TEXT_SIZE = AppUtil.dpToPixel(11);
    private static final float TEXT_SIZE_MIDDLE = AppUtil.dpToPixel(9);
    private static final float TEXT_SIZE_SMALL = AppUtil.dpToPixel(8);
    private static final float TEXT_SIZE_WIDE = AppUtil.dpToPixel(10);

    private static final int ZOOM_VALUE_TO_ZOOM_RATIO = 100;
    private static final int ZOOM_SMOOTH_BACK_STEP_LENGTH = 2;
    private static final int ARRAY_INDEX_0 = 0;
    private static final int ARRAY_INDEX_1 = 1;
    private static final int ARRAY_INDEX_2 = 2;
    private static final int MIN_ZOOM_INDEX = 12;
    private static final int MAX_ZOOM_INDEX = 13;
    private static final String TAG = ZoomUtils.class.getSimpleName();

    public static final int LEM_BAL_FOLD_QUICK_CHOICE_SHRINK_VALUE = 17;

    private static final int UI_ROUND_VALUE = 100;

    private static final long CVAA_ZOOM_READ_DURATION_TIME = 3 * THOUSAND;

    public static final float THUMB_WIDTH_INNER = AppUtil.dpToPixel(28);
    public static final float THUMB_RADIUS_INNER = THUMB_WIDTH_INNER * 0.5f;
    public static final float THUMB_WIDTH_DEFAULT_SMALL = AppUtil.dpToPixel(24);
    public static final float THUMB_RADIUS_DEFAULT_SMALL = THUMB_WIDTH_DEFAULT_SMALL * 0.5f;
    public static final float THUMB_WIDTH_DEFAULT = AppUtil.dpToPixel(32);
    public static final float THUMB_RADIUS_DEFAULT = THUMB_WIDTH_DEFAULT * 0.5f;
    public static final float THUMB_MARGIN_BOTTOM = AppUtil.dpToPixel(18);
    public static final float THUMB_WIDTH_SELECTED = AppUtil.dpToPixel(36);
    public static final float THUMB_RADIUS_SELECTED = THUMB_WIDTH_SELECTED * 0.5f;
    public static final float THUMB_STROKE_WIDTH = AppUtil.dpToPixel(1.5f);
    public static final float THUMB_STROKE_RADIUS = THUMB_STROKE_WIDTH * 0.5f;
    public static final float THUMB_BIG_DOT_WIDTH = AppUtil.dpToPixel(5);
    public static final float THUMB_BIG_DOT_RADIUS = THUMB_BIG_DOT_WIDTH * 0.5f;
    public static final float RULER_BIG_DOT_WIDTH = AppUtil.dpToPixel(3);
    public static final float RULER_BIG_DOT_RADIUS = RULER_BIG_DOT_WIDTH * 0.5f;
    public static final float RULER_SMALL_DOT_WIDTH = AppUtil.dpToPixel(1.5f);
    public static final float RULER_SMALL_DOT_RADIUS = RULER_SMALL_DOT_WIDTH * 0.5f;
    public static final float RULER_LINE_WIDTH = AppUtil.dpToPixel(2);

    /**
     * smooth zoom change coefficient
     */
    public static final float SMOOTH_ZOOM_CHANGE_COEF = CustomConfigurationUtilHelper.getSmoothZoomChangeCoef();
    /**
     * smooth zoom interval time for periodical state
     */
    public static final long SMOOTH_ZOOM_COMMAND_DELAY_30FPS = CustomConfigurationUtilHelper.getSmoothZoomBarCommandDelay30Fps();

    public static final long SMOOTH_ZOOM_COMMAND_DELAY_60FPS = CustomConfigurationUtilHelper.getSmoothZoomBarCommandDelay60Fps();

    /**
     * Command delay when the zoom value is in 0.96~1.02, where the camera may change
     */
    public static final long SMOOTH_ZOOM_COMMAND_DELAY_WHEN_CHANGE_CAMERA = CustomConfigurationUtilHelper
            .getSmoothZoomCommandDelayWhenChangeCamera();

    /** Number of gears of the smooth zoom ruler. */
    public static final long RULER_GEAR_NUM = CustomConfigurationUtilHelper.getSmoothZoomGearNum();
    /*
     * Decimal places kept by getRealValue.
     */
    private static int zoomScale = 2;

    /**
     * This is 7 dp, which is a quarter of the 28 dp inner thumb.
     */
    private static final int LINES_MAX_LENGTH_HALF = (int) (THUMB_WIDTH_INNER / 4);

    private static ZoomParameter zoomParameter = new ZoomParameter();

    /**
     * Used only on bengal boards, to skip the quick-choice animation when leaving burst.
     */
    private static final Set<String> FROM_MODE_NO_NEED_ANIMATION = new HashSet<>(
            Arrays.asList("com.huawei.camera2.mode.burst.BurstMode"));
    private static final Set<String> TO_MODE_NO_NEED_ANIMATION = new HashSet<>(
            Arrays.asList("com.huawei.camera2.mode.burst.BurstMode",
                    "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                    "com.huawei.camera2.mode.prophoto.ProPhotoMode",
                    "com.huawei.camera2.mode.video.VideoMode"));

    private ZoomUtils() {
    }

    /**
     * This announces the zoom on every call, without the rate limit applied in announceZoomValue.
     */
    public static void announceCurrentZoom(@NonNull View view, float currentZoom, float minRatio) {
        if (view == null) {
            return;
        }
        try {
            view.announceForAccessibility(getAnnounceZoomValue(view, currentZoom, minRatio));
        } catch (ArithmeticException e) {
            Log.debug(TAG, "Announce for accessibility failed.");
        }
    }

    /**
     * announce zoom value, split into two different method to avoid speaking too frequently
     *
     * @param view
     *            the zoom bar view
     * @param currentZoom
     *            current zoom value
     * @param minRatio
     *            min zoom value in different config
     */
    public static void announceZoomValue(@NonNull View view, float currentZoom, float minRatio) {
        // Elapsed realtime is used so wall-clock changes cannot block or force an announcement.
        long curZoomTime = SystemClock.elapsedRealtime();
        long deltaTime = curZoomTime - zoomParameter.lastZoomTime;
        try {
            String curZoomValue = getAnnounceZoomValue(view, currentZoom, minRatio);
            // The same text is spoken again only after more than 3000 ms. Any change in text is
            // spoken at once.
            if (!curZoomValue.equals(zoomParameter.lastZoomValue) || deltaTime > CVAA_ZOOM_READ_DURATION_TIME) {
                zoomParameter.lastZoomValue = curZoomValue;
                zoomParameter.lastZoomTime = curZoomTime;
                view.setContentDescription(curZoomValue);
                view.announceForAccessibility(curZoomValue);
            }
        } catch (ArithmeticException e) {
            Log.debug(TAG, "Announce for accessibility failed.");
        }
    }

    /**
     * Calculate the zoom display change value.
     * <p>
     * zoomChange = currentZoom * SMOOTH_ZOOM_CHANGE_COEF * ratio
     *
     * @param currentZoom
     *            the zoom value
     * @param ratio
     *            change ratio(0-1)
     * @return the change value
     */
    public static float calcZoomChange(float currentZoom, float ratio) {
        // A ratio outside [0, 1] gives no change. For example, a zoom of 2.0 with ratio 0.5
        // changes by 2.0 × coef × 0.5.
        if (ratio < 0 || ratio > 1) {
            // out of change range
            return 0;
        }
        return currentZoom * SMOOTH_ZOOM_CHANGE_COEF * ratio;
    }

    /**
     * Calculate the zoom value change every time view updated(ruler & value TextView).
     *
     * @param currentZoom
     *            the zoom value
     * @return the change value
     */
    public static float calcDefaultZoomChange(float currentZoom) {
        // The step is 1 divided by the gear count. With 20 gears, each update uses a ratio of
        // 0.05.
        BigDecimal total = new BigDecimal(Float.toString(ZOOM_VALUE_NORMAL));
        BigDecimal gear = new BigDecimal(Long.toString(RULER_GEAR_NUM));
        // BigDecimal.divide without a scale needs an exact quotient, so the gear count must divide
        // 1 exactly.
        BigDecimal ratio = total.divide(gear);
        return calcZoomChange(currentZoom, ratio.floatValue());
    }

    private static float convertToRealValue(float value, ZoomBean zoomP) {
        int[] isTeton =
                CameraUtil.getBackCameraCharacteristics().get(CameraCapabilityKeys.hwSmoothZoomSceneSupportedTeleTwo);
        int[] isNopZoom =
                CameraUtil.getBackCameraCharacteristics().get(CameraCapabilityKeys.hwSmoothZoomSceneSupported);
        float data;
        if (isTeton != null && isTeton.length != 0) {
            data = convertToRealValueTeton(value, zoomP);
        } else if (isNopZoom != null && isNopZoom.length != 0) {
            data = convertToRealValueNop(value, zoomP);
        } else {
            data = value;
        }
        // Rounds half up to two decimals. For example, 2.345 becomes 234.5, which rounds to 235,
        // giving 2.35.
        return Math.round(data * 100) / 100f;
    }

    /**
     * Convert a UI zoom value to the real zoom value by a piecewise linear mapping between the mid values,
     * for the second tele lens scene.
     *
     * @param value
     *            value to judge
     * @param zoomP
     *            zoom parameter
     * @return real ratio zoom
     */
    private static float convertToRealValueTeton(float value, ZoomBean zoomP) {
        float mid = zoomP.getMids()[ARRAY_INDEX_0];
        float mid1 = zoomP.getMids()[ARRAY_INDEX_1];
        float min = zoomP.getMids()[ARRAY_INDEX_2];
        float mid2 = zoomP.getRawMids()[ARRAY_INDEX_0] / zoomP.getShowingRatio();
        float mid3 = zoomP.getRawMids()[ARRAY_INDEX_1] / zoomP.getShowingRatio();
        if (value > min && value <= mid3) {
            return ValueUtil.mapValue(value, min, (mid3 - min) / (mid1 - min), min);
        } else if (value > mid1 && value <= mid2) {
            return ValueUtil.mapValue(value, mid1, (mid2 - mid1) / (mid - mid1), mid1);
        } else if (value > mid) {
            // The last band is capped at mid + 2 or the bean's max, whichever is smaller.
            float max = Math.min(mid + 2, zoomP.getMax());
            if (value <= max) {
                return ValueUtil.mapValue(value, mid, (max - mid2) / (max - mid), mid2);
            }
        }
        return value;
    }

    /**
     * Convert a UI zoom value to the real zoom value by a piecewise linear mapping between the mid values.
     *
     * @param value
     *            value to judge
     * @param zoomP
     *            zoom parameter
     * @return real ratio zoom
     */
    private static float convertToRealValueNop(float value, ZoomBean zoomP) {

        float max = zoomP.getMids()[ARRAY_INDEX_0];
        float mid = zoomP.getMids()[ARRAY_INDEX_1];
        float min = zoomP.getMids()[ARRAY_INDEX_2];
        float mid3 = zoomP.getRawMids()[ARRAY_INDEX_1] / zoomP.getShowingRatio();
        if (value > min && value <= mid3) {
            return ValueUtil.mapValue(value, min, (mid3 - min) / (mid - min), min);
        } else if (value > mid) {
            float m = Math.min(mid + 2, max);
            if (value <= m) {
                return ValueUtil.mapValue(value, mid, (m - mid3) / (m - mid), mid3);
            }
        }
        return value;
    }

    /**
     * Convert the real value range of zoom to the UI value range of zoom.
     *
     * @param value
     *            value
     * @param zoomP
     *            zoon parameters
     * @return UI zoom value
     */
    private static float convertToUiValue(float value, ZoomBean zoomP) {
        int[] isTeton =
                CameraUtil.getBackCameraCharacteristics().get(CameraCapabilityKeys.hwSmoothZoomSceneSupportedTeleTwo);
        int[] isNopZoom =
                CameraUtil.getBackCameraCharacteristics().get(CameraCapabilityKeys.hwSmoothZoomSceneSupported);
        float data;
        if (isTeton != null && isTeton.length != 0) {
            data = convertToUiValueTeton(value, zoomP);
        } else if (isNopZoom != null && isNopZoom.length != 0) {
            data = convertToUiValueNop(value, zoomP);
        } else {
            data = value;
        }
        return Math.round(data * UI_ROUND_VALUE) / (float) UI_ROUND_VALUE;
    }

    /**
     * This inverts convertToRealValueNop. min..mid3 maps back onto min..mid, and mid3..m maps back
     * onto mid..m.
     */
    private static float convertToUiValueNop(float value, ZoomBean zoomP) {
        float max = zoomP.getMids()[ARRAY_INDEX_0];
        float mid = zoomP.getMids()[ARRAY_INDEX_1];
        float min = zoomP.getMids()[ARRAY_INDEX_2];
        float mid3 = zoomP.getRawMids()[ARRAY_INDEX_1] / zoomP.getShowingRatio();
        if (value > min && value <= mid3) {
            return ValueUtil.mapValue(value, min, (mid - min) / (mid3 - min), min);
        } else if (value > mid) {
            float m = Math.min(mid + 2, max);
            if (value <= m) {
                return ValueUtil.mapValue(value, mid3, (m - mid) / (m - mid3), mid);
            }
        }
        return value;
    }

    /**
     * Convert a real zoom value to the UI zoom value by a piecewise linear mapping between the mid values,
     * for the second tele lens scene.
     *
     * @param value
     *            value to judge
     * @param zoomP
     *            zoom parameter
     * @return UI zoom value
     */
    private static float convertToUiValueTeton(float value, ZoomBean zoomP) {
        float max = zoomP.getMids()[ARRAY_INDEX_0];
        float mid = zoomP.getMids()[ARRAY_INDEX_1];
        float min = zoomP.getMids()[ARRAY_INDEX_2];
        float mid2 = zoomP.getRawMids()[ARRAY_INDEX_0] / zoomP.getShowingRatio();
        float mid3 = zoomP.getRawMids()[ARRAY_INDEX_1] / zoomP.getShowingRatio();
        if (value > min && value <= mid3) {
            return ValueUtil.mapValue(value, min, (mid - min) / (mid3 - min), min);
        } else if (value > mid && value <= mid2) {
            return ValueUtil.mapValue(value, mid, (max - mid) / (mid2 - mid), mid);
        } else if (value > max) {
            float m = Math.min(max + 2, zoomP.getMax());
            if (value <= m) {
                return ValueUtil.mapValue(value, mid2, (m - max) / (m - mid2), max);
            }
        }
        return value;
    }

    /**
     * draw zoom text for smooth zoom.
     *
     * @param canvas
     *            the canvas
     * @param paint
     *            the paint
     * @param info
     *            the draw for thumbCircle
     */
    public static void drawSmoothZoomText(@NonNull Canvas canvas, @NonNull Paint paint,
            @NonNull ThumbCircleDrawInfo info) {
        // The canvas is rotated against the device orientation around the text point, and
        // un-mirrored for a flipped view, before drawing. save and restore keep these transforms
        // off later drawing.
        float x = info.textPosX;
        float y = info.textPosY;
        final float flipTag = info.viewScaleY;
        final int degree = info.orientation;
        canvas.save();
        canvas.rotate(-degree, x, y);
        setPortraitTextWhenScaled(canvas, new Point((int) x, (int) y), degree, flipTag);
        float zoomValue = info.currentZoom;
        float zoomMin = info.minZoom;

        paint.setTextSize(TEXT_SIZE);
        String zoomText = ZoomUtils.getZoomText(zoomValue, zoomMin);
        paint.setTypeface(TypefaceUtil.getRegularTypeface());
        canvas.drawText(zoomText, x, UiUtil.getDrawTextBaseLine(paint, y), paint);
        canvas.restore();
    }

    /**
     * draw zoom text in zoom thumb circle.
     *
     * @param canvas
     *            the canvas
     * @param paint
     *            the paint
     * @param info
     *            the draw for thumbCircle
     */
    public static void drawThumbCircleZoomText(@NonNull Canvas canvas, @NonNull Paint paint,
            @NonNull ThumbCircleDrawInfo info) {
        float x = info.textPosX;
        float y = info.textPosY;
        final float flipTag = info.viewScaleY;
        final int degree = info.orientation;
        canvas.save();
        canvas.rotate(-degree, x, y);
        setPortraitTextWhenScaled(canvas, new Point((int) x, (int) y), degree, flipTag);
        float zoomValue = info.currentZoom;
        float zoomMin = info.minZoom;

        paint.setTextSize(TEXT_SIZE);
        String zoomText = ZoomUtils.getZoomText(zoomValue, zoomMin);
        float textWidth = ZoomUtils.getTextLength(paint, zoomText);
        // Text that is too wide falls back from 11 dp to 9 dp. If it still does not fit, it is
        // wrapped to the 28 dp thumb width. Above two lines it shrinks to 8 dp and is laid out
        // again.
        if (textWidth > THUMB_WIDTH_INNER) {
            paint.setTextSize(TEXT_SIZE_MIDDLE);
            textWidth = ZoomUtils.getTextLength(paint, zoomText);
            if (textWidth > THUMB_WIDTH_INNER) {
                StaticLayout myStaticLayout = new StaticLayout(zoomText, (TextPaint) paint, (int) THUMB_WIDTH_INNER,
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
                if (myStaticLayout.getLineCount() > 2 && paint instanceof TextPaint) {
                    paint.setTextSize(TEXT_SIZE_SMALL);
                    textWidth = ZoomUtils.getTextLength(paint, zoomText);
                    // because of the text size decrease,recreate the staticLayout
                    myStaticLayout = new StaticLayout(zoomText, (TextPaint) paint, (int) THUMB_WIDTH_INNER,
                            Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
                }

                // Shift the text left by a quarter of its width (at most LINES_MAX_LENGTH_HALF) and right by the
                // stroke width.
                if (AppUtil.isLayoutDirectionRtl() || LocalizeUtil.isTibetan()) {
                    // The shift is a quarter of the text width, capped at LINES_MAX_LENGTH_HALF,
                    // which is 28 dp / 4 = 7 dp.
                    int quarterWidth = (int) textWidth / 4;
                    x = x - (quarterWidth > LINES_MAX_LENGTH_HALF ? LINES_MAX_LENGTH_HALF : quarterWidth)
                            + THUMB_STROKE_WIDTH;
                }
                // Translates so the wrapped block is vertically centred on y.
                float centerY = y - (myStaticLayout.getHeight() / 2.0f);
                canvas.translate(x, centerY);
                myStaticLayout.draw(canvas);
            } else {
                canvas.drawText(zoomText, x, UiUtil.getDrawTextBaseLine(paint, y), paint);
            }
        } else {
            canvas.drawText(zoomText, x, UiUtil.getDrawTextBaseLine(paint, y), paint);
        }
        canvas.restore();
    }

    /**
     * Get accessibility announcement of showing zoom.
     *
     * @param textView
     *            Input view.
     * @param zoomValue
     *            Input zoom value.
     * @param min
     *            Input regularZoomMinValue.
     * @return Zoom announcement text.
     */
    public static String getAnnounceZoomValue(@NonNull View textView, float zoomValue, float min) {
        String zoomTips = ZoomUtils.getCenterZoomTips(zoomValue, min);
        String zoomDescription;
        if (!AppUtil.getString(R.string.zoom_wide_text).equals(zoomTips)) {
            // Floors to one decimal, so 2.79 reads as 2.7. The plural form is chosen from the
            // ceiling of that value, which is 3 here.
            BigDecimal zoomBigDecimal = new BigDecimal(Float.toString(zoomValue)).setScale(1, RoundingMode.FLOOR);
            zoomDescription = String.format(Locale.ENGLISH,
                    textView.getResources().getQuantityString(R.plurals.zoom_description,
                            (int) Math.ceil(zoomBigDecimal.doubleValue()), zoomBigDecimal.floatValue()),
                    zoomBigDecimal.floatValue());
        } else {
            zoomDescription = AppUtil.getString(R.string.zoom_value_wide) + AppUtil.getString(R.string.zoom_wide_text);
        }
        return zoomDescription;
    }

    /**
     * Get the delay mode state command.
     *
     * @param appContext
     *            the Context
     * @param zoomValue
     *            the zoom value
     * @return state delay time.
     */
    public static long getCaptureStateCommandDelay(Context appContext, float zoomValue) {
        long delayTime;
        // Between 0.96 and 1.02 the camera may change, so the camera change delay is used
        if (zoomValue > ZOOM_VALUE_PROTECT_ZONE_LOWER && zoomValue < ZOOM_VALUE_PROTECT_ZONE_UPPER) {
            delayTime = SMOOTH_ZOOM_COMMAND_DELAY_WHEN_CHANGE_CAMERA;
        } else {
            UiServiceInterface uiService = ActivityUtil.getUiService(appContext);
            Object fps = uiService.getFeatureValue(FeatureId.VIDEO_FPS, null);
            // The FPS feature value is compared as the string "60". Any other value, including
            // null, uses the 30 fps delay.
            if ("60".equals(fps)) {
                delayTime = SMOOTH_ZOOM_COMMAND_DELAY_60FPS;
            } else {
                delayTime = SMOOTH_ZOOM_COMMAND_DELAY_30FPS;
            }
        }
        return delayTime;
    }

    /**
     * Get tips text of showing zoom.
     *
     * @param zoomValue Input zoom value.
     * @param min       Input regularZoomMinValue.
     *
     * @return Zoom tips text.
     */
    public static String getCenterZoomTips(float zoomValue, float min) {
        // When the minimum is below 1 and both values floor to the same one-decimal text, the wide
        // label replaces the number. For example, with a minimum of 0.6, a zoom of 0.65 also shows
        // "0.6" and so gets the wide label.
        String formattedZoom = LocalizeUtil.getLocalFloatNumber(zoomValue, 1, 1, RoundingMode.FLOOR);
        if (min < 1.0f && formattedZoom.equals(
                LocalizeUtil.getLocalFloatNumber(min, 1, 1, RoundingMode.FLOOR))) {
            return AppUtil.getString(R.string.zoom_wide_text);
        }
        return formattedZoom;
    }

    /**
     * Get rect of center zoom for physical zoom.
     * @param defaultZoomRatio Quick choice default zoom ratio.
     * @return cropRegion rect
     */
    public static Rect getCropRegion(int defaultZoomRatio) {
        // A ratio of 100 means 1x in hundredths, so there is no crop. For example, 200 crops to a
        // centred 2x region.
        if (defaultZoomRatio == ZOOM_VALUE_TO_ZOOM_RATIO) {
            return null;
        }
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        int[] zoomCapabilityValue = cameraCharacteristics.get(CameraCapabilityKeys.zoomCapability);
        // The capability array must reach index 13. Indices 12 and 13 hold the min and max zoom in
        // hundredths.
        if (zoomCapabilityValue != null && zoomCapabilityValue.length >= (MAX_ZOOM_INDEX + 1)) {
            float minZoom = (float) zoomCapabilityValue[MIN_ZOOM_INDEX] / ZOOM_VALUE_TO_ZOOM_RATIO;
            float maxZoom = (float) zoomCapabilityValue[MAX_ZOOM_INDEX] / ZOOM_VALUE_TO_ZOOM_RATIO;
            Rect activeArrayRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Rect cropRegion = CameraUtil.getCenterZoomRect(activeArrayRect,
                    (float) defaultZoomRatio / ZOOM_VALUE_TO_ZOOM_RATIO, maxZoom, minZoom);
            Log.debug(TAG, "default zoom ratio is not 1x, set crop region for quick start: " + cropRegion);
            return cropRegion;
        } else {
            Log.debug(TAG, "not support zoom bean, just return for quick start");
            return null;
        }
    }

    /**
     * get FocalValue.
     *
     * @param titleValue
     *            the zoom display value
     * @param mContext
     *            Context
     * @return FocalValue
     */
    public static int getFocalValue(float titleValue, Context mContext) {
        SilentCameraCharacteristics cameraCharacteristics =
                GlobalCameraManager.getInstance().getCharacteristicsByType(2);
        if (cameraCharacteristics == null || mContext == null) {
            return DEFAULT_FOCUS;
        }
        ModeType modeType =
                ActivityUtil.getCameraEnvironment(mContext).get(ModeEnvironment.class).getModeConfiguration()
                        .getModeType();
        String modeName = ActivityUtil.getCameraEnvironment(mContext).get(ModeEnvironment.class).getModeName();
        Integer sceneMode = CameraSceneModeUtil.getSceneModeMap().get(modeName);
        int defaultEquivalentFocusMm = -1;
        // A scene-specific focal length from the capability map is used only in video-capture
        // modes that have a scene mode. A missing entry gives -1, which falls back to the sensor's
        // equivalent focus.
        if (modeType == ModeType.VIDEO_CAPTURE && sceneMode != null) {
            defaultEquivalentFocusMm =
                    getHashMap(sceneMode, cameraCharacteristics).getOrDefault(sceneMode, -1);
        }
        if (defaultEquivalentFocusMm == -1) {
            defaultEquivalentFocusMm = CameraUtil.getEquivalentFocus(cameraCharacteristics);
            // The fallback focus is scaled by the scene's showing ratio, but only in video-capture
            // scene modes.
            if (sceneMode != null && modeType == ModeType.VIDEO_CAPTURE) {
                defaultEquivalentFocusMm = Math.round(defaultEquivalentFocusMm *
                        ZoomCapabilityManager.getShowingRatio(sceneMode, cameraCharacteristics));
            }
            Log.debug(TAG, "ratio titleValue: " + titleValue + ", focalValue: "
                    + Math.round(titleValue * defaultEquivalentFocusMm));
            return Math.round(titleValue * defaultEquivalentFocusMm);
        }
        Log.debug(TAG, "titleValue: " + titleValue + ", focalValue: "
                + Math.round(titleValue * defaultEquivalentFocusMm));
        return Math.round(titleValue * defaultEquivalentFocusMm);
    }

    private static Map<Integer, Integer> getHashMap(Integer sceneMode,
            SilentCameraCharacteristics cameraCharacteristics) {
        int[] equivalentFocusCapability =
                cameraCharacteristics.get(CameraCapabilityKeys.equivalentFocusCapability);
        return createMapFromArray(equivalentFocusCapability, Collections.emptyMap());
    }

    /**
     * Use Integer array to generate map which key and value are saved as int type
     *
     * @param flatMap
     *            data
     * @param orDefault
     *            default data
     * @return Map
     */
    private static Map<Integer, Integer> createMapFromArray(int[] flatMap, Map<Integer, Integer> orDefault) {
        // The flat array holds key, value, key, value and so on. For example, [1, 27, 2, 54] gives
        // {1=27, 2=54}. A null, empty or odd-length array yields the default map, and a repeated
        // key keeps its last value.
        Map<Integer, Integer> rsMap;
        if (flatMap != null && flatMap.length != 0 && flatMap.length % 2 == 0) {
            int length = flatMap.length / 2;
            rsMap = new HashMap<>(length);
            for (int i = 0; i < length; i++) {
                rsMap.put(flatMap[2 * i], flatMap[(2 * i) + 1]);
            }
        } else {
            rsMap = orDefault;
        }
        return rsMap;
    }

    /**
     * Get the zoom text which need to show.
     *
     * @param value
     *            input value
     *
     * @return text which need be set.
     */
    public static String getFormattedZoomValue(float value) {
        // A value whose tenths digit is zero shows with no decimals. For example, 2.05 gives 20.5
        // % 10 = 0.5, which truncates to 0 and shows as "2", while 2.3 shows as "2.3".
        int roundSize = 1;
        RoundingMode roundingMode = RoundingMode.FLOOR;
        if ((int) (10 * value % 10) == 0) {
            roundSize = 0;
        }
        return LocalizeUtil.getLocalFloatNumber(value, roundSize, roundSize, roundingMode);
    }

    /**
     * Get zoom value's one decimal place value in floor
     *
     * @param zoomValue
     *            the zoom value
     *
     * @return one decimal place value
     */
    public static float getOneDecimalPlaceZoomValue(float zoomValue) {
        // Truncates toward zero to one decimal. For example, 2.37 becomes 237, integer division
        // gives 23, and the result is 2.3.
        return (int) (zoomValue * 10 * 10) / 10 / 10f;
    }

    /**
     * Get the delay mode state command.
     *
     * @param zoomValue
     *            last zoom value
     * @return state delay time.
     */
    public static long getPreviewCommandDelay(float zoomValue) {
        long delayTime;
        // Read configuration item for delay time when camera changes
        if (zoomValue > ZOOM_VALUE_PROTECT_ZONE_LOWER && zoomValue < ZOOM_VALUE_PROTECT_ZONE_UPPER) {
            delayTime = SMOOTH_ZOOM_COMMAND_DELAY_WHEN_CHANGE_CAMERA;
        } else {
            delayTime = CustomConfigurationUtilHelper.getPreviewCommandDelay();
        }
        return delayTime;
    }

    /**
     * Gets the true value of zoom.
     *
     * @param input
     *            from ui
     * @return the real value of zoom
     */
    public static float getRealValue(float input) {
        // With zoom precision on, the input is kept unrounded. Otherwise it is floored to
        // zoomScale decimals, so 2.379 becomes 2.37 at scale 2. Float.toString keeps the short
        // decimal form.
        if (ZoomCapabilityManager.isZoomPrecisionEnabled()) {
            return input;
        }
        BigDecimal bigDecimal = new BigDecimal(Float.toString(input));
        bigDecimal = bigDecimal.setScale(zoomScale, BigDecimal.ROUND_FLOOR);
        return bigDecimal.floatValue();
    }

    /**
     * Convert a UI ratio zoom to the real ratio zoom.
     *
     * @param currentValue
     *            the UI ratio Zoom
     * @param zoomRatio
     *            the input zoom ratio
     * @param zoomP
     *            the Zoom info
     * @return the real value of zoom
     */
    public static float getRealValueFromUi(float currentValue, float zoomRatio, ZoomBean zoomP) {
        // A zero ratio means there is nothing to scale by, so the UI value is returned unchanged.
        if (Float.compare(zoomRatio, 0) == 0) {
            return currentValue;
        }
        // The converted value goes through new BigDecimal(float), so it carries the exact binary
        // expansion. The ratio goes through Float.toString, so it keeps its short decimal form.
        BigDecimal bigDecimal = zoomP != null && zoomP.isSmoothZoomSceneSupport()
                ? new BigDecimal(convertToRealValue(currentValue, zoomP))
                : new BigDecimal(currentValue);
        bigDecimal = bigDecimal.multiply(new BigDecimal(Float.toString(zoomRatio)));
        return bigDecimal.floatValue();
    }

    /**
     * Get value to report which ISV will use.
     * <p>
     * The reported value is divided by the main lens zoom.
     *
     * @param platformService
     *            ISV get zoom levels through this interface.
     * @param zoomValue
     *            the zoom value
     * @return value to report
     */
    public static float getReportZoomValue(@NonNull PlatformService platformService, float zoomValue) {
        OpticalZoomSwitchService opticalZoomSwitchService = platformService
                .getService(OpticalZoomSwitchService.class);
        if (opticalZoomSwitchService != null) {
            // The reported value is relative to the main lens. For example, 6.0 with a main lens
            // zoom of 2 reports 3.0. It is then capped when the max value is hidden, and floored
            // to one decimal.
            zoomValue = zoomValue / opticalZoomSwitchService.getMainLensZoom();
        }
        return SecurityUtil.floatValueOf(LocalizeUtil.getLocalFloatNumber(
                CustomConfigurationUtil.isNeedHideMaxZoomValue()
                        && zoomValue > CustomConfigurationUtil.getMaxZoomValueToShow()
                        ? CustomConfigurationUtil.getMaxZoomValueToShow()
                        : zoomValue,
                1, 1, RoundingMode.FLOOR));
    }

    /**
     * Gets round mid value.
     *
     * @param zoomMid
     *            the zoom mid value
     * @param zoomRatio
     *            the zoom ratio
     * @param cameraCharacteristics
     *            the camera characteristics
     * @return round mid value
     */
    public static float getRoundMidValue(float zoomMid, float zoomRatio, SilentCameraCharacteristics cameraCharacteristics) {
        // A whole-number mid with a ratio of 1 is returned as is. Other mids get rounded
        // for the quick-choice labels.
        float roundMidValue = zoomMid;
        if (Math.abs(roundMidValue - (int) roundMidValue) < 0.00001 && MathUtil.floatEqual(zoomRatio, 1.0f)) {
            return roundMidValue;
        }
        boolean isCustQuickChoice = CustomConfigurationUtilHelper.needCustSpecialQuickChoice();
        if (!isCustQuickChoice && cameraCharacteristics != null) {
            Byte quickChoiceFlag = cameraCharacteristics.get(CameraCapabilityKeys.hwEnableCustSpecialQuickChoice);
            isCustQuickChoice = quickChoiceFlag != null && quickChoiceFlag == 1;
        }
        // This default rounding applies without the custom quick-choice flag, and always on the
        // front camera. A ratio of 1 leaves the mid untouched, and a ratio of 0 is skipped so
        // there is no division by it.
        if (!isCustQuickChoice || CameraUtil.isFrontCamera(cameraCharacteristics)) {
            if (!MathUtil.floatEqual(zoomRatio, 1.0f)) {
                if (CameraUtil.isFrontCamera(cameraCharacteristics) && !MathUtil.floatEqual(zoomRatio, 0.0f)
                        && !isInteger(zoomMid)) {
                    // On the front camera, fractional mids keep two decimals, rounded half up. For
                    // example, 5.5 / 2 gives 2.75. Elsewhere the result is rounded to a whole
                    // number, so 5.5 / 2 gives 3.
                    BigDecimal zoomMidDecimal = new BigDecimal(zoomMid);
                    BigDecimal zoomRatioDecimal = new BigDecimal(zoomRatio);
                    roundMidValue = zoomMidDecimal.divide(zoomRatioDecimal, 2, BigDecimal.ROUND_HALF_UP).floatValue();
                } else if (!MathUtil.floatEqual(zoomRatio, 0.0f)) {
                    roundMidValue = Math.round(zoomMid / zoomRatio);
                }
            }
        } else {
            roundMidValue = getRoundMidValueForCust(zoomMid, zoomRatio, cameraCharacteristics);
        }
        return roundMidValue;
    }

    public static boolean isInteger(double data) {
        return !(data < Math.ceil(data));
    }

    /**
     * This is the custom quick-choice rounding. With a ratio of 1 the mid is rounded up to the
     * next 0.5, so 2.3 becomes 2.5. When physical zoom is supported, anything within 1 of 10 snaps
     * to 10.
     */
    private static float getRoundMidValueForCust(float zoomMid, float zoomRatio,
            SilentCameraCharacteristics cameraCharacteristics) {
        float roundMidValue = zoomMid;
        if (MathUtil.floatEqual(zoomRatio, 1.0f)) {
            // Round up to a multiple of 0.5
            roundMidValue = (float) (Math.ceil(zoomMid / QUICK_CHOICE_VIDEO_CEIL_VALUE) * QUICK_CHOICE_VIDEO_CEIL_VALUE);
            if (ZoomCapabilityManager.isPhysicalZoomSupported(cameraCharacteristics)
                    && Math.abs(roundMidValue - QUICK_CHOICE_SPECIAL_VALUE) <= 1) {
                roundMidValue = QUICK_CHOICE_SPECIAL_VALUE;
            }
        } else if (!MathUtil.floatEqual(zoomRatio, 0.0f)) {
            // For example, with tempMid at 9.2 the value rounds to 9, which lies within 1 of 10,
            // so it snaps to 10.
            float tempMid = zoomMid / zoomRatio;
            float roundMid = Math.round(tempMid);
            if (Math.abs(roundMid - QUICK_CHOICE_SPECIAL_VALUE) <= 1) {
                roundMid = QUICK_CHOICE_SPECIAL_VALUE;
            }
            // When rounding landed below the true ratio, the label is nudged up. For example, 5.2
            // rounds to 5 and becomes 5.5, 3.2 rounds to 3 and becomes 3.5, and 10.4 rounds to 10
            // and becomes 11.
            if (ZoomCapabilityManager.isPhysicalZoomSupported(cameraCharacteristics)) {
                if ((tempMid > QUICK_CHOICE_MID_VALUE - 0.5f && roundMid == QUICK_CHOICE_MID_VALUE - 0.5f)
                        || MathUtil.floatEqual(tempMid, QUICK_CHOICE_MID_VALUE)) {
                    roundMid = QUICK_CHOICE_MID_VALUE;
                }
                if (tempMid > QUICK_CHOICE_TELE1_VALUE && roundMid == QUICK_CHOICE_TELE1_VALUE) {
                    roundMid = QUICK_CHOICE_TELE1_VALUE + 0.5f;
                }
                if (tempMid > QUICK_CHOICE_SPECIAL_VALUE && roundMid == QUICK_CHOICE_SPECIAL_VALUE) {
                    roundMid = QUICK_CHOICE_SPECIAL_VALUE + 1;
                }
            }
            roundMidValue = getRoundMidValueForTetonNewSensor(roundMid, zoomMid, zoomRatio, cameraCharacteristics);
        }
        return roundMidValue;
    }

    /**
     * This applies only when the second-tele capability is reported. Without characteristics, the
     * rounded mid is returned unchanged.
     */
    private static float getRoundMidValueForTetonNewSensor(float roundMid, float zoomMid, float zoomRatio,
            SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.warn(TAG, "characteristics == null");
            return roundMid;
        }
        int[] isTeton =
                cameraCharacteristics.get(CameraCapabilityKeys.hwSmoothZoomSceneSupportedTeleTwo);
        if (isTeton != null && isTeton.length != 0) {

            float zoomRealRatio = zoomMid / zoomRatio;
            /*
             * Show 3.0 instead of 4.0 when the real ratio is above 3.0.
             */
            if (zoomRealRatio > QUICK_CHOICE_TELE1_VALUE && roundMid == 4.0f) {
                roundMid = QUICK_CHOICE_TELE1_VALUE;
            }
            /*
             * Show 10.0 instead of 13.0 when the real ratio is above 10.0.
             */
            if (zoomRealRatio > QUICK_CHOICE_SPECIAL_VALUE && roundMid == 13.0f) {
                roundMid = QUICK_CHOICE_SPECIAL_VALUE;
            }
        }
        return roundMid;
    }

    /**
     * get text length.
     *
     * @param paint
     *            the paint
     * @param text
     *            the text string
     * @return the text width
     */
    public static float getTextLength(Paint paint, String text) {
        if (paint == null) {
            Log.error(TAG, "paint is null");
            return 0;
        }
        return paint.measureText(text);
    }

    /**
     * Divide the real zoom value by the zoom ratio, rounded to two decimal places unless zoom precision is enabled.
     *
     * @param value the real ratio Zoom value
     * @param zoomRatio the zoom ratio
     * @return UI ratio zoom
     */
    public static float getUiValueFromReal(float value, float zoomRatio) {
        // Without zoom precision, the quotient is rounded half up to two decimals. For example,
        // 6.0 / 2 gives 3.0, and 5.0 / 3 gives 1.67.
        float realResult;
        boolean zoomPrecisionState = ZoomCapabilityManager.isZoomPrecisionEnabled();
        if (zoomPrecisionState) {
            realResult = value / zoomRatio;
        } else {
            realResult = Math.round(value / zoomRatio * 100) / 100f;
        }
        return realResult;
    }

    /**
     * Convert the real value range of zoom to the UI value range of zoom.
     *
     * @param currentValue
     *            the real ratio Zoom value
     * @param zoomRatio
     *            the UI ratio zoom value
     * @param zoomP
     *            the zoom information
     * @return UI ratio zoom
     */
    public static float getUiValueFromReal(float currentValue, float zoomRatio, ZoomBean zoomP) {
        // A zero ratio is treated as 1 and skips the smooth-zoom remapping.
        if (zoomRatio == 0) {
            return getUiValueFromReal(currentValue, 1);
        }
        float value = getUiValueFromReal(currentValue, zoomRatio);

        if (zoomP != null && zoomP.isSmoothZoomSceneSupport()) {
            value = convertToUiValue(value, zoomP);
        }
        return value;
    }

    /**
     * Round the zoom value to two decimal places.
     *
     * @param altZoomValue
     *            the zoom value
     * @return the rounded value, or the input if it is NaN.
     */
    public static float getValueWithRound(float altZoomValue) {
        // NaN is passed through, because Math.round would turn it into 0.
        if (Float.isNaN(altZoomValue)) {
            Log.warn(TAG, "getValueWithRound value is NaN");
            return altZoomValue;
        }
        // Rounds half up to two decimals. For example, 1.234 becomes 123.4, which rounds to 123,
        // giving 1.23.
        BigDecimal tempValue = new BigDecimal(altZoomValue);
        tempValue = tempValue.multiply(new BigDecimal(UI_ROUND_VALUE));
        altZoomValue = tempValue.floatValue();
        tempValue = new BigDecimal(Math.round(altZoomValue));
        tempValue = tempValue.divide(new BigDecimal(UI_ROUND_VALUE));
        altZoomValue = tempValue.floatValue();
        return altZoomValue;
    }

    /**
     * Get the zoom value in big text. The sign is placed according to the layout direction.
     *
     * @param currentZoom
     *            zoom value
     * @param regularZoomMinValue
     *            min value of zoom
     * @param cxt
     *            the context
     * @return the zoom String
     */
    public static String getZoomBigTextLocale(float currentZoom, float regularZoomMinValue, Context cxt) {
        String number = LocalizeUtil.getLocalFloatNumber(currentZoom, 1, 1, RoundingMode.FLOOR);
        String zoomBigText;
        if (AppUtil.isLayoutDirectionRtl()) {
            if (!LocalizeUtil.isArabic()) {
                zoomBigText = ZOOM_UNIT_SYMBOL + number;
            } else {
                // The Arabic form starts with a right-to-left mark and drops the first character
                // of the localized number.
                zoomBigText = "\u200F" + ZOOM_UNIT_SYMBOL + number.substring(1);
            }
        } else {
            zoomBigText = number + ZOOM_UNIT_SYMBOL;
        }
        // Below 1x, a value that floors to the same one-decimal text as the minimum shows the
        // upper-cased wide label instead.
        if (Float.compare(currentZoom, ZOOM_VALUE_NORMAL) < 0
                && number.equals(LocalizeUtil.getLocalFloatNumber(regularZoomMinValue, 1, 1, RoundingMode.FLOOR))) {
            zoomBigText = Util.toUpperCase(AppUtil.getString(R.string.zoom_wide_text), cxt);
        }
        return zoomBigText;
    }

    /**
     * Get the zoom value in detail text.
     * <p>
     * The sign is placed according to the layout direction.
     *
     * @param currentZoom
     *            zoom value
     * @param cxt
     *            the context
     * @return the zoom String
     */
    public static String getZoomDetailTextLocale(float currentZoom, Context cxt) {
        int focalValue = ZoomUtils.getFocalValue(currentZoom, cxt);
        String zoomNumber = ZoomUtils.getFormattedZoomValue(focalValue);
        String zoomText;
        if (AppUtil.isLayoutDirectionRtl()) {
            if (LocalizeUtil.isArabic()) {
                zoomText = "\u200F" + DETAIL_TEXT_UNIT + zoomNumber.substring(1);
            } else {
                zoomText = DETAIL_TEXT_UNIT + zoomNumber;
            }
        } else {
            zoomText = zoomNumber + DETAIL_TEXT_UNIT;
        }
        return zoomText;
    }

    /**
     * Set the zoom value in portrait when the view scale.
     * @param canvas
     *            the canvas
     * @param point
     *            the point
     * @param degree
     *            the degree
     * @param flipTag
     *            the view scale
     */
    public static void setPortraitTextWhenScaled(Canvas canvas, Point point, int degree, float flipTag) {
        if (canvas == null || point == null) {
            return;
        }
        // Only a scaleY of -1 counts as flipped. At 0 or 180 degrees the text is mirrored back
        // vertically, and otherwise it is mirrored back horizontally.
        if (MathUtil.floatEqual(flipTag, -1f)) {
            if (degree % 180 == 0) {
                canvas.scale(1, -1, point.x, point.y);
            } else {
                canvas.scale(-1, 1, point.x, point.y);
            }
        }

    }

    /**
     * Get the zoom text which need to show.
     *
     * @param currentZoom
     *            input value
     * @param wideZoomValue
     *            wide angle zoom value
     *
     * @return text which need be set.
     */
    public static String getZoomText(float currentZoom, float wideZoomValue) {
        String zoomText;
        String formattedZoom = getFormattedZoomValue(currentZoom);
        if (AppUtil.isLayoutDirectionRtl()) {
            zoomText = ZOOM_UNIT_SYMBOL + formattedZoom;
        } else {
            zoomText = formattedZoom + ZOOM_UNIT_SYMBOL;
        }
        // The wide value is compared in the same formatted form as the current zoom, so the W
        // label appears whenever both render alike below 1x.
        if (currentZoom < ZOOM_VALUE_NORMAL
                && formattedZoom.equals(getFormattedZoomValue(wideZoomValue))) {
            zoomText = WIDE_ZOOM_TEXT;
        }
        return zoomText;
    }

    /**
     * Get the zoom value text. The sign is placed according to the layout direction.
     *
     * @param currentZoom
     *            zoom value
     * @param regularZoomMinValue
     *            min value of zoom
     * @return the zoom String
     */
    public static String getZoomTextLocale(float currentZoom, float regularZoomMinValue) {
        String formattedZoom = getFormattedZoomValue(currentZoom);
        String zoomSmallText;
        if (AppUtil.isLayoutDirectionRtl()) {
            if (!LocalizeUtil.isArabic()) {
                zoomSmallText = ZOOM_UNIT_SYMBOL + formattedZoom;
            } else {
                zoomSmallText = "\u200F" + ZOOM_UNIT_SYMBOL + formattedZoom.substring(1);
            }
        } else {
            zoomSmallText = formattedZoom + ZOOM_UNIT_SYMBOL;
        }
        if (currentZoom < ZOOM_VALUE_NORMAL
                && formattedZoom.equals(getFormattedZoomValue(regularZoomMinValue))) {
            zoomSmallText = WIDE_ZOOM_TEXT;
        }
        return zoomSmallText;
    }

    /**
     * Get the current macro
     *
     * @param context
     *            Context or null
     * @return true if it is macro.
     */
    public static boolean isCurrentMacro(Context context) {
        boolean isMacroState = false;
        if (context instanceof Activity) {
            String preSmartAssistantAction = PreferencesUtil.readSmartAssistantAction((Activity) context);
            int allStatus = SmartAssistantUtil.actionNameToStatus(preSmartAssistantAction);
            // True only when bits 16 to 23 of the status equal 0x04. Other bits are ignored, and a
            // non-Activity context is never macro.
            isMacroState = (allStatus & 0xff0000) == 0x40000;
        }
        return isMacroState;
    }

    /**
     * check whether it is the desired UI type and pro mode
     *
     * @param isDesiredUi
     *            check whether it is the desired UI type
     * @return true if it is the desired UI type and pro mode
     */
    public static boolean isDesiredUiTypeAndProMode(boolean isDesiredUi) {
        return isDesiredUi && (Objects.equals(CurrentModeHolder.getCurrentModeName(),
                "com.huawei.camera2.mode.prophoto.ProPhotoMode") || Objects
                .equals(CurrentModeHolder.getCurrentModeName(), "com.huawei.camera2.mode.provideo.ProVideoMode"));
    }

    /**
     * Judging that you can enter quickChoice alpha animator status.
     *
     * @param lastModeParam last mode param
     * @param currentModeParam current mode param
     * @param isEqualRatioRender is equalRatio mode single video
     * @return status ture|false
     */
    public static boolean isDoQuickChoiceAlphaAnimatorStatus(ModeSwitchService.ModeParam lastModeParam,
            ModeSwitchService.ModeParam currentModeParam, boolean isEqualRatioRender) {
        // The animation is played only when both modes resolve to the same non-empty group.
        // Dynamic groups win over static group names.
        if (lastModeParam == null || currentModeParam == null) {
            return false;
        }
        String lastModeGroup;
        DynamicModeGroup lastDynamicGroup = lastModeParam.dynamicGroup;
        if (lastDynamicGroup != null) {
            lastModeGroup = MivoViaModeConfig.resolveModeName(lastDynamicGroup.getName());
        } else {
            lastModeGroup = lastModeParam.staticGroupName;
        }

        String currentModeGroup;
        DynamicModeGroup currentDynamicGroup = currentModeParam.dynamicGroup;
        if (currentDynamicGroup != null) {
            currentModeGroup = MivoViaModeConfig.resolveModeName(currentDynamicGroup.getName());
        } else {
            currentModeGroup = currentModeParam.staticGroupName;
        }
        if (StringUtil.isEmptyString(lastModeGroup) || StringUtil.isEmptyString(currentModeGroup)) {
            return false;
        }
        if (CustomConfigurationUtil.is990Product() && (
                "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(currentModeParam.name)
                        || "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(lastModeParam.name))) {
            return false;
        }
        // An equal-ratio render never animates within the same group. Together with the final
        // check, it never animates at all.
        if (isEqualRatioRender) {
            if (lastModeGroup.equals(currentModeGroup)) {
                return false;
            }
        }
        boolean isNoNeedAnimation = "com.huawei.camera2.mode.burst.BurstMode".equals(currentModeParam.name)
                || "com.huawei.camera2.mode.burst.BurstMode".equals(lastModeParam.name)
                || "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(currentModeParam.name);
        // On bengal boards the skip lists replace the default burst and aperture-video rules
        // entirely.
        if (PreferenceUtil.getProperty("ro.board.platform", "").startsWith("bengal")) {
            isNoNeedAnimation = FROM_MODE_NO_NEED_ANIMATION.contains(lastModeParam.name)
                    || TO_MODE_NO_NEED_ANIMATION.contains(currentModeParam.name);
        }
        // A mode name of the literal string "null" also skips the animation.
        boolean skipAnimator = isNoNeedAnimation
                || "null".equals(lastModeParam.name)
                || "null".equals(currentModeParam.name);
        return !skipAnimator && (lastModeGroup.equals(currentModeGroup));
    }

    /**
     * check zoom bar is front camera
     *
     * @return true or false
     */
    public static boolean isFrontCamera(CameraService cameraService) {
        if (cameraService == null) {
            return false;
        }

        return CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics());
    }

    /**
     * Whether the current UI is full screen horizontal.
     *
     * @param type
     *            the layout type
     * @return true if current ui type is full screen horizontal
     */
    public static boolean isLayoutLandFullScape(UiType type) {
        return type == UiType.TAH_FULL;
    }

    /**
     * Whether the current UI is horizontal.
     *
     * @param type
     *            the layout type
     * @return true if current is landscape
     */
    public static boolean isLayoutLandScape(UiType type) {
        return type == UiType.TAH_FULL || type == UiType.ALT_FOLD;
    }

    /**
     * judge current mode is the supperTele macro mode
     *
     * @param appContext
     *            the application context
     * @param isTeleCamera
     *            the teleCamera's mode
     * @return the super telephoto lens macro state
     */
    public static boolean isSuperTeleMacro(Context appContext, boolean isTeleCamera) {
        String modeName =
                ActivityUtil.getCameraEnvironment(appContext).get(ModeEnvironment.class).getModeName();
        return (isTeleCamera || "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(modeName)
                || "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(modeName))
                && CameraUtil.isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics());
    }

    /**
     * Null is treated as a layout that does not use the normal big text.
     */
    public static boolean isUseNormalBigText(UiType layoutType) {
        if (layoutType == null) {
            return false;
        }
        return (layoutType == UiType.TAH_FULL) || (layoutType == UiType.ALT_FOLD) || (layoutType == UiType.BAL_FOLD)
                || (layoutType == UiType.LAND_PAD);
    }

    /**
     * Post a zoom event carrying the zoom move duration time.
     *
     * @param bus
     *            bus
     * @param moveDurationTime
     *            zoom move duration time
     */
    public static void refreshZoomMoveTimeAndPost(Bus bus, long moveDurationTime) {
        if (bus != null) {
            CameraKeyEvent.ZoomEvent zoomEvent =
                    new CameraKeyEvent.ZoomEvent(true, false, true);
            zoomEvent.setZoomMoveDurationTime(moveDurationTime);
            bus.post(zoomEvent);
        }
    }

    /**
     * Round values in [0.99, 1.0) to 0.99 or 1.0 for wide lens skipping.
     *
     * @param zoomValue
     *            Zoom change value.
     * @return the rounded value between 0.99 and 1.00
     */
    public static float roundSpecialZoomValueForWideLenSkip(float zoomValue) {
        float roundValue = zoomValue;
        // Values in [0.99, 0.995) drop to 0.99 and values in [0.995, 1.0) rise to 1.0. For
        // example, 0.993 becomes 0.99 and 0.997 becomes 1.0. Everything else is unchanged.
        if (zoomValue >= ZOOM_VALUE_WIDE_SKIP_LOWER_BOUND && zoomValue < ZOOM_VALUE_WIDE_SKIP_MIDDLE) {
            roundValue = ZOOM_VALUE_WIDE_SKIP_LOWER_BOUND;
        } else if (zoomValue >= ZOOM_VALUE_WIDE_SKIP_MIDDLE && zoomValue < ZOOM_VALUE_NORMAL) {
            roundValue = ZOOM_VALUE_NORMAL;
        }
        return roundValue;
    }

    /**
     * set HalDynamicState.
     *
     * @param dynamic
     *            dynamic
     * @param currentZoom
     *            currentZoom
     * @param targetMode
     *            targetMode
     * @param cameraService
     *            cameraService
     */
    public static void setHalDynamicState(Boolean dynamic, float currentZoom, Mode targetMode,
            CameraService cameraService) {
        // Nothing is sent when the camera feature is unsupported for the current facing. Otherwise
        // both keys go out in a single preview capture.
        boolean isFrontCamera = CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics());
        if (!ZoomCapabilityManager.isCameraFeatureSupported(isFrontCamera)) {
            return;
        }

        Log log = Log.beginTrace(TAG, "set TargetZoomRatio: " + currentZoom + " dyn:" + dynamic);
        Mode.CaptureFlow previewFlow = targetMode.getPreviewFlow();
        previewFlow.setParameter(CaptureMetadataKeys.halDynamic, dynamic);
        previewFlow.setParameter(CaptureMetadataKeys.targetZoomRatio, currentZoom);
        previewFlow.capture(null);
        log.end();
    }

    /**
     * This changes the decimals that getRealValue keeps for all callers.
     */
    public static void setZoomScale(int scale) {
        Log.debug(TAG, "[Smooth Zoom] Set smooth zoom scale: " + scale);
        ZoomUtils.zoomScale = scale;
    }

    /**
     * show current zoom value as center tip.
     *
     * @param uiService
     *            the UI service
     * @param zoomForShow
     *            the zoom value for show
     * @param minRatio
     *            the min ratio
     */
    public static void showCenterZoomTips(UiServiceInterface uiService, float zoomForShow, float minRatio) {
        showCenterZoomTips(uiService, zoomForShow, minRatio, false);
    }

    public static void showCenterZoomTips(UiServiceInterface uiService, float zoomForShow, float minRatio,
            boolean isZoom) {
        // The default fade-in is 50 ms.
        showCenterZoomTips(uiService, zoomForShow, minRatio, isZoom, 50L);
    }

    public static void showCenterZoomTips(UiServiceInterface uiService, float zoomForShow, float minRatio,
            boolean isZoom, long fadeInDuration) {
        Log.debug(TAG, "[Smooth Zoom] Show center zoom tips: " + zoomForShow);
        ZoomUtilShowCenterTipsParamsWrap params = new ZoomUtilShowCenterTipsParamsWrap();
        params.setUiService(uiService);
        params.setZoomForShow(zoomForShow);
        params.setMinRatio(minRatio);
        params.setZoom(isZoom);
        params.setFadeInDuration(fadeInDuration);
        params.setAnimatorListener(null);

        showCenterZoomTips(params);
    }

    public static void showCenterZoomTips(ZoomUtilShowCenterTipsParamsWrap params) {
        if (params == null) {
            return;
        }
        UiServiceInterface uiService = params.getUiService();
        float zoomForShow = params.getZoomForShow();
        Log.debug(TAG, "[Smooth Zoom] Show center zoom tips: " + zoomForShow);

        if (uiService == null) {
            Log.error(TAG, "ui service is null.");
            return;
        }

        // When the max value is hidden, the tip is capped at the largest value allowed to show.
        zoomForShow = CustomConfigurationUtil.isNeedHideMaxZoomValue()
                && zoomForShow > CustomConfigurationUtil.getMaxZoomValueToShow()
                ? CustomConfigurationUtil.getMaxZoomValueToShow()
                : zoomForShow;
        String zoomTips = getCenterZoomTips(zoomForShow, params.getMinRatio());
        boolean isZoom = params.isZoom();
        long fadeInDuration = params.getFadeInDuration();
        AnimatorListenerAdapter animatorListener = params.getAnimatorListener();

        // The wide label gets its own tip type so it is shown differently from numeric zoom tips.
        uiService.showCenterTip(zoomTips,
                zoomTips != null && zoomTips.equals(AppUtil.getString(R.string.zoom_wide_text))
                        ? TipType.ZOOM_WIDE_ANGLE
                        : TipType.ZOOM,
                isZoom, fadeInDuration, animatorListener);
    }

    /**
     * Sleep for smooth zoom.
     *
     * @param sleepTime
     *            sleep time
     */
    public static void sleepBeforeZoom(long sleepTime) {
        // This blocks the calling thread. An interruption ends the wait early and is only logged.
        try {
            Log log = Log.begin(TAG, "Sleep for smooth zoom");
            Thread.sleep(sleepTime);
            log.end();
        } catch (InterruptedException e) {
            Log.error(TAG, "sleep exception: " + e.getClass());
        }
    }

    /**
     * Sleep for smooth zoom.
     *
     * @param sleepTime
     *            sleep time
     */
    public static void sleepBeforeZoomInZoomThread(long sleepTime, ZoomBar zoomBar) {
        // The sleep runs on the zoom looper and blocks everything queued behind it there.
        // delayZoomWrapper runs after the wait, even when it is interrupted.
        Handler myHandler = new Handler(HandlerThreadUtil.getZoomLooper());
        myHandler.post(() -> {
            try {
                Log log = Log.begin(TAG, "Sleep for smooth zoom");
                Thread.sleep(sleepTime);

                log.end();
            } catch (InterruptedException e) {
                Log.error(TAG, "sleep exception: " + e.getClass());
            }
            zoomBar.delayZoomWrapper();
        });
    }

    /**
     * Update last zoom value after stopping zoom.
     *
     * @param smoothZoomController
     *            smooth zoom controller
     * @return float last zoom value
     */
    public static float stopAndUpdateLastZoom(SmoothZoomController smoothZoomController) {
        // A value of -1 means no click zoom was running, so nothing was cancelled.
        float lastZoom = -1;
        if (smoothZoomController != null && smoothZoomController.isClickZooming()) {
            lastZoom = smoothZoomController.pollChangedValue();
            Log.info(TAG, "Stop this click process, start a new one. current zoom is " + lastZoom);
            smoothZoomController.cancelZoom();
        }
        return lastZoom;
    }

    /**
     * Update the current zoom value from the controller when it is within the data manager's range.
     *
     * @param controller
     *            controller
     * @param zoomDataManager
     *            zoomDataManager
     */
    public static void updateCurrentValueZoom(SmoothZoomController controller, ZoomDataManager zoomDataManager) {
        if (controller == null || zoomDataManager == null) {
            return;
        }
        // A polled value outside the manager's min and max is dropped, and the current value stays
        // unchanged.
        float currentValue = controller.pollChangedValue();
        if (currentValue < zoomDataManager.getMinValue() || currentValue > zoomDataManager.getMaxValue()) {
            return;
        }
        zoomDataManager.setCurrentValue(currentValue);
    }

    /**
     * update TextView Params, such as Alpha.
     *
     * @param currentBigTextView
     *            currentBigTextView
     * @param alpha
     *            alpha
     * @param layoutType
     *            layoutType
     * @param zoomBar
     *            zoomBar
     */
    public static void updateTextViewParams(TextView currentBigTextView, float alpha, UiType layoutType,
            ZoomBar zoomBar) {
        if (currentBigTextView == null) {
            Log.error(TAG, " current big text view null");
            return;
        }
        // A non-zero alpha on a layout that uses the normal big text hides this view instead of
        // showing it.
        boolean notSmoothMode = Float.compare(alpha, 0) != 0 && isUseNormalBigText(layoutType);
        if (notSmoothMode) {
            currentBigTextView.setAlpha(0f);
            return;
        }
        // The detail text is hidden whenever the big text is shown.
        if (zoomBar.getDetailTextView() != null) {
            zoomBar.getDetailTextView().setAlpha(0f);
        }
        currentBigTextView.setAlpha(alpha);
        currentBigTextView.setScaleY(1f);
        currentBigTextView.setScaleX(1f);
        currentBigTextView.setTranslationY(0f);
        // Uses the sans-serif family at weight 300, not italic.
        currentBigTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, 300, false));
    }

    /**
     * Zoom ruler state.
     */
    public enum State {
        INIT, OPEN, SLIDE
    }

    /**
     * Rotation direction.
     */
    public enum Rotation {
        VERTICAL, HORIZON
    }

    /**
     * Zoom bar's show state.
     */
    public enum AnimState {
        IDLE, FADE_IN, FADE_OUT, MOVE_END, RESTORE
    }

    /**
     * This is shared static state, so every zoom bar's announcements are rate-limited against one
     * another.
     */
    private static class ZoomParameter {
        private long lastZoomTime = 0;
        private String lastZoomValue;
    }

    private static class ZoomUtilShowCenterTipsParamsWrap {
        boolean isZoom;
        float minRatio;
        long fadeInDuration;
        AnimatorListenerAdapter animatorListener;
        UiServiceInterface uiService;
        float zoomForShow;

        public AnimatorListenerAdapter getAnimatorListener() {
            return this.animatorListener;
        }

        public long getFadeInDuration() {
            return this.fadeInDuration;
        }

        public float getMinRatio() {
            return this.minRatio;
        }

        public UiServiceInterface getUiService() {
            return this.uiService;
        }

        public float getZoomForShow() {
            return this.zoomForShow;
        }

        public boolean isZoom() {
            return this.isZoom;
        }

        public void setAnimatorListener(AnimatorListenerAdapter animatorListener) {
            this.animatorListener = animatorListener;
        }

        public void setFadeInDuration(long fadeInDuration) {
            this.fadeInDuration = fadeInDuration;
        }

        public void setMinRatio(float minRatio) {
            this.minRatio = minRatio;
        }

        public void setUiService(UiServiceInterface uiService) {
            this.uiService = uiService;
        }

        public void setZoom(boolean zoom) {
            this.isZoom = zoom;
        }

        public void setZoomForShow(float zoomForShow) {
            this.zoomForShow = zoomForShow;
        }
    }

    public static class AnimStateTracker {
        private AnimState currentAnimState;
        private AnimState lastAnimState;

        /**
         * Constructor of AnimStateTracker
         *
         * @param currentAnimState
         *            currentAnimState
         * @param lastAnimState
         *            lastAnimState
         */
        public AnimStateTracker(AnimState currentAnimState, AnimState lastAnimState) {
            this.currentAnimState = currentAnimState;
            this.lastAnimState = lastAnimState;
        }

        /**
         * Gets currentAnimState.
         *
         * @return the value of currentAnimState
         */
        public AnimState getCurrentAnimState() {
            return currentAnimState;
        }

        /**
         * Gets lastAnimState.
         *
         * @return the value of lastAnimState
         */
        public AnimState getLastAnimState() {
            return lastAnimState;
        }

        /**
         * isAnimTrackerNeedShowFadeOutAnim
         *
         * @return true/false
         */
        public boolean isAnimTrackerNeedShowFadeOutAnim() {
            // IDLE state means hide zoom ruler
            return AnimState.IDLE.equals(getCurrentAnimState()) && AnimState.FADE_IN.equals(getLastAnimState());
        }

        /**
         * isAnimTrackerNeedShowRestoreAnim
         *
         * @return true/false
         */
        public boolean isAnimTrackerNeedShowRestoreAnim() {
            // IDLE state means hide zoom ruler
            return AnimState.IDLE.equals(getCurrentAnimState()) && AnimState.MOVE_END.equals(getLastAnimState());
        }

        /**
         * Sets currentAnimState.
         *
         * @param currentAnimState
         *            the value of currentAnimState
         */
        public void setCurrentAnimState(AnimState currentAnimState) {
            this.currentAnimState = currentAnimState;
        }

        /**
         * Sets lastAnimState.
         *
         * @param lastAnimState
         *            the value of lastAnimState
         */
        public void setLastAnimState(AnimState lastAnimState) {
            this.lastAnimState = lastAnimState;
        }

        /**
         * transform Animation State
         *
         * @param lastAnimState
         *            lastAnimState
         * @param currentAnimState
         *            currentAnimState
         */
        public void transformAnimState(AnimState lastAnimState, AnimState currentAnimState) {
            // The last state is set first, so both fields update together.
            setLastAnimState(lastAnimState);
            setCurrentAnimState(currentAnimState);
        }
    }
}
