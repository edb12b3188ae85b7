/*
 * Draws a horizontal ruler of dots for a camera setting, with rotatable value labels, a marker at
 * the current value and optional start and end bitmaps, and turns touches on it into value
 * changes. Values come either from a decimal range (setRange, valueType 1) or a string list
 * (setValues, valueType 2); both set valueCount and choose which dots are big through
 * updateBigDotIndexArray, and in right-to-left layouts index 0 is the visual left end, so it maps
 * to the maximum or to the reversed list. onTouchEvent feeds x positions to updateValueByTouch,
 * which picks an index with getValueIndex, vibrates, notifies the OnRulerChangedListener and
 * refreshes the center tip and accessibility text. onDraw and the inner Thumb read the same
 * valueCurrentIndex and thumb state to paint. When a QuickChoiceBaseBar child tagged
 * "quick_choice_view_tag" is added, the bar switches to the physical aperture feature: drawing is
 * skipped and taps pick quick choice views instead of sliding.
 */
package com.huawei.camera2.uiservice.renderer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.anim.AnimationInterpolator;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.drawable.unit.TaggedUiTypeCallback;
import com.huawei.camera2.ui.element.userguide.MultiTargetAnimationListener;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.render.quickchoices.circlebutton.ApertureQuickDot;
import com.huawei.camera2.ui.render.quickchoices.shapestrategy.QuickChoiceBaseBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AntiBackgroundUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;

import com.huawei.camera.controller.RulerTitleConvertor;

import app.mode2.ModeEnvironment;

import app.shortcut.AltProductUtil;

import app.mode22.TypefaceUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AnimationUpdateDispatcher;

/**
 * Customized horizontal ruler seek bar whose labels can be rotated.
 */
public class RulerSeekBar extends RelativeLayout {
    /**
     * A horizontal move must exceed this many pixels before a press turns into a slide; smaller
     * jitter stays a tap.
     */
    private static final float slideStartThreshold = AppUtil.dpToPixel(2);
    /**
     * ACTION_DOWN is rejected when the touch is higher than the view height minus this margin, so
     * only the bottom band of the view starts a gesture.
     */
    private static final int bottomTouchMargin = AppUtil.getDimensionPixelSize(2131167010);
    /**
     * Resting distance of the labels above the dot line; the animators move thumbOffset between
     * this and thumbStartOffset.
     */
    private static final float thumbBaseOffset = AppUtil.dpToPixel(18);
    private static final float thumbStartOffset = AppUtil.dpToPixel(20);
    /**
     * Also used in onDraw and drawCenterTip to correct the vertical shift of rotated labels.
     */
    private static final float textSize = AppUtil.dpToPixel(11);
    // the gap between two dot in unit of pixel, will adjust dot count to make closest gap to this value
    private static final float dotSpacingPx = AppUtil.dpToPixel(10);

    /**
     * Big dots are 10dp tall and small ones 5dp; drawDot gives both the same bottom edge, so only
     * their tops differ.
     */
    private static final int dotWidth = AppUtil.dpToPixel(1.5F);
    private static final int bigDotHeight = AppUtil.dpToPixel(10);
    private static final int smallDotWidth = AppUtil.dpToPixel(1.5F);
    private static final int smallDotHeight = AppUtil.dpToPixel(5);
    private static final int dotTopOffset = AppUtil.dpToPixel(3);
    private static final int thumbWidth = AppUtil.dpToPixel(4);
    private static final int thumbBoxHeight = AppUtil.dpToPixel(20);
    /**
     * Half of this, added to dotY, sets the bottom edge shared by dots and the thumb bar.
     */
    private static final int thumbBoxSize = AppUtil.dpToPixel(24);
    private static final int thumbBoxBottomGap = AppUtil.dpToPixel(2);
    private static final int thumbCornerRadius = AppUtil.dpToPixel(2);
    // candidate big dot counts, tried in this order
    private static final int[] dotCountOptions = new int[]{5, 4};
    /**
     * In getValueIndex, a slide touch counts as lying on a dot when it is within this many pixels
     * of it.
     */
    private static final int dotStrokeWidth = AppUtil.dpToPixel(1.5F);
    /**
     * Inset at both ends of the track; every x to index mapping removes it twice from the width
     * and adds it once to the left padding.
     */
    private static final int edgePadding = AppUtil.dpToPixel(2.5F);
    /**
     * Number of selectable values; above 100 only 25 dots are drawn and each drawn dot stands for
     * a stretch of values.
     */
    private int valueCount;
    /**
     * Index into the values as laid out left to right; -1 after reset means no value is selected.
     */
    private int valueCurrentIndex;
    private static final String TAG = "RulerSeekBar";
    public enum ExtraParameterType { PREFIX, SUFFIX }
    private ValueConvertor valueConvertor;
    private QuickChoiceBaseBar quickChoiceBar;
    private OnRulerChangedListener valueChangedListener;
    private OnSlideListener slideListener;
    private TextPaint textPaint;
    private boolean antiBackground;
    private Paint linePaint;
    private int textRotation;
    private boolean isSliding;
    /**
     * 1 means range mode, 2 means list mode; getText2 and updateValueByTouch log an error for any
     * other value.
     */
    private int valueType;
    /**
     * Holds the list values left to right, already reversed in right-to-left layouts.
     */
    private ArrayList valueList;
    /**
     * When true, a slide only moves the thumb and vibrates; the listener is told the value when
     * the finger lifts.
     */
    private boolean changeValueWhenUp;
    private int baseRotation;
    /**
     * 0 labels every big dot and draws no small dots; any other value adds small dots between big
     * dots and labels only the two ends.
     */
    private int dotMode;
    // Big dot tells that there is bitmap or title next to it
    private int[] bigDotIndexArray;
    private FeatureId featureId;
    /**
     * Quick choice index hit at ACTION_DOWN; a lift over a different choice is ignored.
     */
    private int pressedQuickChoiceIndex;
    private String contentDescription;
    private String announceText;
    private String lastAnnounceText;
    private String accessibilityFormat;
    private String prefix;
    private String title;
    private BigDecimal minValue;
    private BigDecimal maxValue;
    private BigDecimal valueStep;
    private ExtraParameterType extraParameterType;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    /**
     * Set when a press became a slide; screen reader taps without a slide step to the next value
     * instead.
     */
    private boolean hasSlid;
    /**
     * Start x for the slide threshold and for the dot-crossing search in getValueIndex; moved
     * forward after each accepted move step.
     */
    private float lastTouchX;
    private Thumb thumb;
    private SeekBarType seekBarType;
    /**
     * For these bar types the toggle holder is hidden while moving and shown again on lift.
     */
    private List<SeekBarType> slideTypes;
    private ValueAnimator fastAnimator;
    private ValueAnimator slowAnimator;
    private UiServiceInterface uiService;
    private ModeEnvironment cameraContext;
    /**
     * Set during a slow motion slide when the index moves, so the lift still notifies even though
     * the index no longer differs.
     */
    private boolean slowMotionChanged;
    /**
     * Current distance of labels above the dot line, moved by the animators and read through
     * getAdjustedThumbY.
     */
    private float thumbOffset;
    /**
     * Last index that produced vibration feedback while values are committed on lift.
     */
    private int lastNotifiedIndex;
    private UiType uiType;
    private TaggedUiTypeCallback uiTypeCallback;
    /**
     * Recent (index, time) pairs of beauty bar moves that crossed zero; updateValueByTouch uses it
     * to drop a third fast crossing.
     */
    private Stack<Pair<Integer, Long>> pairStack;
    /**
     * Horizontal distance between press and lift on a quick choice; written here and not read
     * elsewhere in the class.
     */
    private float pinchOffset;
    /**
     * Turns on the 700 ms filter on lifts that switch between index 0 and a nonzero index.
     */
    private boolean physicalApertureTouch;
    /**
     * When set, each ACTION_DOWN recomputes physicalApertureTouch and changeValueWhenUp from the
     * current mode.
     */
    private boolean enableModeCheck;
    /**
     * Time and index of the last accepted lift, used by the fast-switch filter; -1 means no lift
     * yet.
     */
    private long lastTouchTime;
    private long lastTouchIndex;

    // visible quick choice views, used to find which one a touch hits
    private List<View> quickChoiceViews;

    public RulerSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.prefix = null;
        this.thumb = new RulerSeekBar.Thumb();
        this.pressedQuickChoiceIndex = 0;
        this.valueList = new ArrayList<>(10);
        this.dotMode = 0;
        this.bigDotIndexArray = null;
        this.isSliding = false;
        this.hasSlid = false;
        this.slowMotionChanged = false;
        // Labels start at the base offset; the animators move them away during a slide and back
        // afterwards.
        this.thumbOffset = thumbBaseOffset;
        this.antiBackground = false;
        this.slideTypes = Arrays.asList(SeekBarType.TIME_LAPSE_INTERVAL_BAR, SeekBarType.TIME_LAPSE_KEEP_TIME_BAR,
                SeekBarType.PRO_MENU_EV, SeekBarType.PRO_MENU_MF_BAR, SeekBarType.PRO_MENU_ISO, SeekBarType.PRO_MENU_S);
        // Range and list labels go through this convertor unless setValueConvertor replaces it.
        this.valueConvertor = new RulerTitleConvertor();
        this.changeValueWhenUp = false;
        this.physicalApertureTouch = false;
        this.lastTouchTime = 0L;
        this.lastTouchIndex = -1L;
        this.baseRotation = 0;
        // Stays the plain aperture feature until onViewAdded sees the tagged quick choice child.
        this.featureId = FeatureId.APERTURE_LEVEL;
        this.pairStack = new Stack<>();
        this.pinchOffset = 0.0F;
        this.quickChoiceViews = new ArrayList<>();
        this.uiTypeCallback = new TaggedUiTypeCallback(this, 1);

        // Both services come from the camera environment of the context; onTouchEvent and the tips
        // use uiService without a null check.
        uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        cameraContext = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(AntiBackgroundUtil.getAntiBackgroundColor(antiBackground));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(2.0F, 0.0F, 0.0F, 0x33000000);
        textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
        textPaint.setFakeBoldText(false);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(new CornerPathEffect(1));

        // range [0, 1], 0 means initial state
        fastAnimator = ValueAnimator.ofFloat(0, 1);
        fastAnimator.setDuration(50L);
        fastAnimator.setInterpolator(new DecelerateInterpolator());
        fastAnimator.addUpdateListener(new MultiTargetAnimationListener(this, 2));

        slowAnimator = ValueAnimator.ofFloat(0, 1);
        slowAnimator.setDuration(150L);
        slowAnimator.setInterpolator(new AnimationInterpolator());
        slowAnimator.addUpdateListener(new AnimationUpdateDispatcher(this, 2));

        // The same callback is added again in onAttachedToWindow and removed in
        // onDetachedFromWindow.
        if (this.cameraContext != null && this.cameraContext.getUiService() != null) {
            this.cameraContext.getUiService().addUiTypeCallback(this.uiTypeCallback);
        }

        this.setClickAndLongPressAccessibility(context);
    }

    /**
     * Moves the label offset from the start offset back to the base offset as the animation runs.
     *
     * @param rulerSeekBar the seek bar
     * @param animation the running animation
     */
    public static void updateThumbOffsetReversed(RulerSeekBar rulerSeekBar, ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();
        // Feeding 1 - offset runs the mapping in the opposite direction to updateThumbOffset, so
        // labels travel back as the animation advances.
        Log.debug(TAG, "initialize: " + offset);
        rulerSeekBar.thumbOffset = ValueUtil.mapValue(thumbStartOffset, thumbBaseOffset, 1.0F - offset,
                thumbBaseOffset);
        rulerSeekBar.invalidate();
    }

    /**
     * Moves the label offset from the base offset to the start offset as the animation runs.
     *
     * @param rulerSeekBar the seek bar
     * @param animation the running animation
     */
    public static void updateThumbOffset(RulerSeekBar rulerSeekBar, ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();
        // Redraw is needed because onDraw and drawCenterTip read thumbOffset for every label.
        rulerSeekBar.thumbOffset = ValueUtil.mapValue(thumbStartOffset, thumbBaseOffset, offset, thumbBaseOffset);
        rulerSeekBar.invalidate();
    }

    /**
     * Picks the center tip category shown for a bar type; types not listed, including the thin
     * face and skin types, fall back to BEAUTY_LEVEL.
     */
    private static TipType getTipType(SeekBarType seekBarType) {
        TipType tipType;
        switch (seekBarType) {
            case EFFECT_BEAUTY_PORTRAIT_BAR:
                tipType = TipType.FRONT_BEAUTY_LEVEL;
                break;
            case EFFECT_BEAUTY_LEVEL_BAR:
            case EFFECT_SUPER_NIGHT_ISO_BAR:
            case EFFECT_SUPER_NIGHT_SHUTTER_BAR:
                tipType = TipType.BEAUTY_LEVEL;
                break;
            case EFFECT_APERTURE_LEVEL_BAR:
            case PRO_MENU_A:
                tipType = TipType.APERTURE;
                break;
            case EFFECT_FILTER_LEVEL_BAR:
                tipType = TipType.FILTER_LEVEL;
                break;
            case PRO_MENU_ISO:
            case PRO_MENU_S:
            case PRO_MENU_EV:
                tipType = TipType.PRO_MENU_TWO;
                break;
            case PRO_MENU_MF_BAR:
                tipType = TipType.PRO_MENU_THREE;
                break;
            case TIME_LAPSE_INTERVAL_BAR:
                tipType = TipType.TIME_LAPSE_INTERVAL;
                break;
            case TIME_LAPSE_KEEP_TIME_BAR:
                tipType = TipType.TIME_LAPSE_KEEP_TIME;
                break;
            case SLOW_MOTION_MODE_BAR:
                tipType = TipType.SLOW_MOTION_MODE;
                break;
            default:
                tipType = TipType.BEAUTY_LEVEL;
                break;
        }

        return tipType;
    }

    /**
     * Maps a value index to its x: with a track 200 px wide after padding and 5 values, each
     * section is 50 px, so index 2 sits 100 px past the left padding plus edgePadding. Index -1
     * gives a point left of the first dot, which Thumb.moveTo clamps back.
     */
    private float getDotX(int index) {
        int rangeWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - edgePadding * 2;
        float sectionWidth = (float) rangeWidth / (this.valueCount - 1);
        return sectionWidth * index + (float) this.getPaddingLeft() + (float) edgePadding;
    }

    /**
     * Reset
     *
     * @param isPlaySound show the center tip or not
     */
    public final void reset(boolean isPlaySound) {
        // Both indices go to -1, so no value is selected and the next touch on any dot counts as a
        // change.
        this.valueCurrentIndex = -1;
        this.lastNotifiedIndex = -1;

        // Suspending hides the center tip and thumb bar and makes isInRange true, so every dot
        // label is drawn.
        this.thumb.suspend();
        this.invalidate();


        // The tip shows a fixed string rather than a value, and only when the bar has no bitmaps.
        if (isPlaySound && this.hasNoBitmap()) {
            this.uiService.showFadeoutCenterTip(AppUtil.getString(2131887025),
                    getTipType(this.seekBarType));
        }

        this.updateAccessibilityText(this.seekBarType, this.valueCurrentIndex, false);
    }

    /**
     * While sliding, the value is only committed when the finger is lifted.
     */
    public final void enableChangeValueWhenUp() {
        this.changeValueWhenUp = true;
        Log.debug(TAG, "setChangeValueWhenUp: ");
    }

    /**
     * Re-reads both action descriptions from the context; the last flag passed is false only while
     * the feature is the physical aperture.
     */
    public final void setClickAndLongPressAccessibility(Context context) {
        if (context == null) {
            Log.error(TAG, "setClickAndLongPressAccessibility, context is null");
            return;
        }
        String clickDescription = context.getString(2131886296);
        String longClickDescription = context.getString(2131886292);
        AccessibilityUtil.removeLongPressAccessibility(this);
        AccessibilityUtil.changeClickAndLongPressAccessibility(this, clickDescription, longClickDescription, true,
                        !FeatureId.PHYSICAL_APERTURE_LEVEL.equals(this.featureId));
    }

    /**
     * Set current value
     *
     * @param value current value
     */
    public final void setCurrentValue(String value) {
        // indexOf gives -1 for a value not in the list, which leaves no value selected and pins
        // the thumb to the first dot.
        this.valueCurrentIndex = this.valueList.indexOf(value);
        this.lastNotifiedIndex = this.valueList.indexOf(value);

        this.thumb.moveTo(this.getDotX(this.valueCurrentIndex));
        this.postInvalidate();
        if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(this.featureId)) {
            Log.debug(TAG, "setCurrentValue.current:" + value);

            // In right-to-left layouts the list is reversed, so the quick choice index is
            // mirrored: with 4 values, list index 1 becomes 2. A value not in the list passes -1.
            this.quickChoiceBar.setSelectVisibility((AppUtil.isLayoutDirectionRtl()) && (this.valueList.size() > 0) && (this.valueList.contains(value)) ? (this.valueList.size() - 1 - this.valueList.indexOf(value)) : this.valueList.indexOf(value), true);
        }
    }

    /**
     * Needs setRange first, since it reads minValue, maxValue and valueStep. Floor division snaps
     * down: min 0, step 0.5, value 1.7 gives 3.4, so index 3; right-to-left with max 4 gives 2.3 /
     * 0.5 = 4.6, so index 4.
     */
    public final void setCurrentDecimalValue(@NonNull BigDecimal currentValue) {
        if (AppUtil.isLayoutDirectionRtl()) {
            this.valueCurrentIndex = this.maxValue.subtract(currentValue).divide(this.valueStep, BigDecimal.ROUND_FLOOR).intValue();
            this.lastNotifiedIndex = this.maxValue.subtract(currentValue).divide(this.valueStep, BigDecimal.ROUND_FLOOR).intValue();
        } else {
            this.valueCurrentIndex = currentValue.subtract(this.minValue).divide(this.valueStep, BigDecimal.ROUND_FLOOR).intValue();
            this.lastNotifiedIndex = currentValue.subtract(this.minValue).divide(this.valueStep, BigDecimal.ROUND_FLOOR).intValue();
        }

        this.thumb.moveTo(this.getDotX(this.valueCurrentIndex));
    }

    /**
     * Enables the capture mode check on touch down.
     */
    public final void enableModeCheck() {
        this.enableModeCheck = true;
    }


    /**
     * Set a prefix of text
     *
     * @param prefix prefix
     */
    public final void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public final void setOnRulerChangedListener(OnRulerChangedListener listener) {
        this.valueChangedListener = listener;
    }

    public final void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Set extra parameter for a float value
     *
     * @param extraParameterText extraParameterText
     * @param extraParameterType extraParameterType
     */
    public final void setExtraParameter(String extraParameterText, ExtraParameterType extraParameterType) {
        this.title = extraParameterText;
        this.extraParameterType = extraParameterType;
    }

    /**
     * Set start and end bitmaps
     *
     * @param startDrawable  start drawable
     * @param endDrawable end drawable
     */
    public final void setBitmaps(Drawable startDrawable, Drawable endDrawable) {
        if (startDrawable != null) {
            boolean isLayoutDirectionRtl = AppUtil.isLayoutDirectionRtl();
            Bitmap drawableBitmap = ShadowUtil.createShadowedBitmap(startDrawable);
            if (isLayoutDirectionRtl) {
                this.endBitmap = drawableBitmap;
            } else {
                this.startBitmap = drawableBitmap;
            }
        }

        if (endDrawable != null) {
            if (AppUtil.isLayoutDirectionRtl()) {
                this.startBitmap = ShadowUtil.createShadowedBitmap(endDrawable);
            } else {
                this.endBitmap = ShadowUtil.createShadowedBitmap(endDrawable);
            }
        }
    }

    /**
     * With the alt fold ui type labels turn a further 180 degrees, wrapped into 0 to 359: 270
     * becomes 90. The quick choice bar gets the AltProductUtil adjusted angle; the field keeps the
     * value passed in.
     */
    public final void setBaseRotation(int baseRotation) {
        this.baseRotation = baseRotation;
        this.textRotation = baseRotation;
        if (uiType == UiType.ALT_FOLD) {
            textRotation = baseRotation + 180;
            textRotation %= 360;
        } else {
            textRotation = baseRotation;
        }
        if (quickChoiceBar != null) {
            baseRotation = AltProductUtil.adjustRotation(baseRotation);
            quickChoiceBar.setTextRotation(baseRotation);
        }
        this.invalidate();
    }

    /**
     * Styles the bar as a speed bar: the slow motion type, whose labels carry the speed text.
     */
    public final void enableSpeedStyle() {
        setSeekBarType(SeekBarType.SLOW_MOTION_MODE_BAR);
    }

    /**
     * Styles the bar as a beauty level bar.
     */
    public final void enableBeautyStyle() {
        setSeekBarType(SeekBarType.EFFECT_BEAUTY_LEVEL_BAR);
    }

    /**
     * The type drives the center tip category, immersion mode, label formatting, accessibility
     * text, and the beauty bar's fast-switch filter.
     */
    public final void setSeekBarType(SeekBarType seekBarType) {
        this.seekBarType = seekBarType;
    }

    public final void setValueConvertor(ValueConvertor valueConvertor) {
        this.valueConvertor = valueConvertor;
    }

    /**
     * Set values range
     *
     * @param minValue minValue
     * @param maxValue maxValue
     * @param valueStep step value
     */
    public final void setRange(@NonNull BigDecimal minValue, @NonNull BigDecimal maxValue, @NonNull BigDecimal valueStep) {
        this.valueType = 1;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueStep = valueStep;
        // A zero step is replaced by 1 so the division below and later index math never divide by
        // zero.
        if (valueStep.floatValue() == 0) {
            this.valueStep = new BigDecimal(1);
        } else {
            this.valueStep = valueStep;
        }
        // Floor division plus one: min 0, max 10, step 0.5 gives 21 values; min 0, max 1, step 0.3
        // gives 3 + 1 = 4 values, ending at 0.9.
        this.valueCount = this.maxValue.subtract(minValue).divide(this.valueStep, BigDecimal.ROUND_FLOOR).intValue() + 1;
        // The count passed is the number of drawn dots, so big dots are chosen among 25 when there
        // are more than 100 values.
        this.updateBigDotIndexArray(this.valueCount > 100 ? 25 : this.valueCount, true);
    }

    /**
     * Set item string values seek bar
     *
     * @param values         values
     * @param isPlaySound dot layout flag
     */
    public final void setValues(List<String> values, boolean isPlaySound) {
        this.valueType = 2;
        this.valueList.clear();
        // A null list empties the values but returns before valueCount and the big dots are
        // recomputed, so they keep their earlier values.
        if (values == null) {
            return;
        }
        List<String> valueOpts = new ArrayList<>(values);
        // Reversing here keeps index 0 at the left dot in every layout direction.
        if (AppUtil.isLayoutDirectionRtl()) {
            Collections.reverse(valueOpts);
        }
        this.valueList.addAll(valueOpts);
        // Expects quickChoiceBar to have been set by onViewAdded, since the bar is used before its
        // null check.
        if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(this.featureId)) {
            Log.debug(TAG, "setValues, " + valueOpts);
            this.quickChoiceBar.updatePhysicalApertureValue(this.valueList);
            this.quickChoiceBar.updatePhysicalApertureValue(this.valueList);
            // Refreshing the visible views keeps hit tests in getCurrentQuickChoiceIndex in step
            // with the new values.
            this.quickChoiceViews.clear();
            if (this.quickChoiceBar != null) {
                this.quickChoiceViews = this.quickChoiceBar.getVisibleQuickChoiceList();
            }

            this.quickChoiceBar.announceForAccessibility(this.announceText);

            // Each aperture dot text gets the prefix, "F" and the dot's number as its spoken
            // description.
            String contentDescriptionF = prefix + "F";
            List<ApertureQuickDot> dotList = this.quickChoiceBar.getApertureQuickDots();
            for (ApertureQuickDot dot : dotList) {
                dot.getTextBgView().setContentDescription(contentDescriptionF + dot.getDotNumView().getText());
                dot.getTextBgView().announceForAccessibility("F" + dot.getDotNumView().getText());
            }
            this.quickChoiceBar.initApertureDotsChangeAnim();
            this.setQuickChoiceAccessable(this.quickChoiceBar);
            String clickDescription = AppUtil.getString(2131886296);
            String longClickDescription = AppUtil.getString(2131886292);

            // The fourth argument is true when there is no bar or it has more than one aperture
            // dot.
            AccessibilityUtil.changeClickAndLongPressAccessibility(this, clickDescription, longClickDescription,
                    this.quickChoiceBar == null || this.quickChoiceBar.getApertureQuickDots().size() > 1, false);
        }

        this.valueCount = this.valueList.size();
        // Counts above 100 are shown as 25 dots.
        this.updateBigDotIndexArray(this.valueCount > 100 ? 25 : this.valueCount, isPlaySound);
    }

    /**
     * Set quick choice bar accessable
     *
     * @param bar QuickChoiceBar
     */
    private void setQuickChoiceAccessable(@Nullable QuickChoiceBaseBar bar) {
        if (bar == null) {
            Log.error(TAG, "setQuickChoiceAccessable, bar is null");
            return;
        }
        List<ApertureQuickDot> list = bar.getApertureQuickDots();
        for (ApertureQuickDot apertureQuickDot : list) {
            if (apertureQuickDot.getTextBgView() != null) {
                apertureQuickDot.getTextBgView().setAccessibilityHeading(false);
                apertureQuickDot.getTextBgView().setFocusable(false);
            }
        }
    }

    /**
     * end sliding Ruler SeekBar
     *
     * @param isPlaySound show the center tip or not
     */
    public final void endSliding(boolean isPlaySound) {
        // Resuming lets the center tip and thumb bar draw again and restores label overlap checks.
        this.thumb.resume();
        this.invalidate();
        // The tip shows the text of the current value, and only when there are no bitmaps.
        if (isPlaySound && this.hasNoBitmap()) {
            this.uiService.showFadeoutCenterTip(this.getText2(this.valueCurrentIndex), getTipType(this.seekBarType));
        }
        this.updateAccessibilityText(this.seekBarType, this.valueCurrentIndex, false);
    }

    /**
     * Registers on the bus only while attached; with a sticky subscriber the last anti-background
     * event arrives on registration, so colors are right before the first touch.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.cameraContext != null && cameraContext.getUiService() != null) {
            this.cameraContext.getUiService().addUiTypeCallback(this.uiTypeCallback);
        }

        this.updateAccessibilityText(this.seekBarType, this.valueCurrentIndex, false);

        // In screen reader mode the bar takes accessibility focus as soon as it appears.
        if (AppUtil.isInScreenReadMode()) {
            AccessibilityUtil.obtainFocusActively(this);
        }

        if (this.cameraContext != null && cameraContext.getBus() != null) {
            this.cameraContext.getBus().register(this);
        }
    }

    /**
     * Removes the ui type callback and the bus registration added in onAttachedToWindow.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.cameraContext != null && cameraContext.getUiService() != null) {
            this.cameraContext.getUiService().removeUiTypeCallback(this.uiTypeCallback);
        }

        if (this.cameraContext != null && cameraContext.getBus() != null) {
            this.cameraContext.getBus().unregister(this);
        }
    }

    private boolean hasNoBitmap() {
        return this.startBitmap == null && this.endBitmap == null;
    }

    /**
     * Draws dots left to right at dotY, the line half a thumb box above the bottom padding. The
     * center tip goes first, because it records the label bounds that isInRange checks before each
     * dot label is drawn, and the thumb bar goes last so it sits on top.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // physical aperture uses quick choice bar to replace ruler bar
        if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(this.featureId)) {
            return;
        }
        super.onDraw(canvas);
        int rangeWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - edgePadding * 2;
        // Same rule as in setRange and setValues: more than 100 values are drawn as 25 dots; fewer
        // than two dots cannot be spaced, so nothing is drawn.
        int shownDotsCount = this.valueCount > 100 ? 25 : this.valueCount;
        if (shownDotsCount <= 1) {
            Log.error(TAG, "error shownDotsCount=" + shownDotsCount);
            return;
        }
        float dotGapX = (float) rangeWidth / (shownDotsCount - 1);
        float dotY;
        boolean isAltaFold = AltProductUtil.isAltaFolded();
        // When folded, the top padding is used in place of the bottom padding.
        if (isAltaFold) {
            dotY = this.getHeight() - this.getPaddingTop() - this.thumb.getBoxSize() / 2;
        } else {
            dotY = this.getHeight() - this.getPaddingBottom() - this.thumb.getBoxSize() / 2;
        }

        this.thumb.drawCenterTip(canvas, dotY);
        float dotX = 0;
        int smallDotsCount = 1;
        for (int dotIndex = 0; dotIndex < shownDotsCount; ++dotIndex) {
            dotX = dotIndex * dotGapX + this.getPaddingLeft() + edgePadding;
            int searchIndex;
            // With no big dot array every dot is big; otherwise a dot is big when its drawn index
            // is listed.
            boolean bigDot = this.bigDotIndexArray == null;
            if (!bigDot) {
                for (searchIndex = 0; searchIndex < this.bigDotIndexArray.length; ++searchIndex) {
                    if (dotIndex == this.bigDotIndexArray[searchIndex]) {
                        bigDot = true;
                        break;
                    }
                }
            }

            if (bigDot) {
                drawDot(canvas, true, dotX, 255, dotY);
                // Small dots fill the gap after each big dot except the last, and only when
                // dotMode is nonzero.
                if (this.dotMode != 0 && dotIndex != shownDotsCount - 1) {
                    float smallDotsInPixel = RulerSeekBar.dotSpacingPx;
                    // Picks the small dot count whose spacing is closest to dotSpacingPx. With a
                    // 52 px gap and a 10 px target, 5 dots give 52 / 6 = 8.67 (off by 1.33) and 4
                    // dots give 52 / 5 = 10.4 (off by 0.4), so 4 are drawn.
                    searchIndex = (int) (dotGapX / smallDotsInPixel);
                    int fewerSmallDotsCount = searchIndex - 1;
                    // pick the small dot count whose gap is closest to dotSpacingPx
                    if (Math.abs(dotGapX / (searchIndex + 1) - smallDotsInPixel)
                            > Math.abs(dotGapX / (fewerSmallDotsCount + 1) - smallDotsInPixel)) {
                        searchIndex = fewerSmallDotsCount;
                    }
                } else {
                    searchIndex = 0;
                }

                if (searchIndex != 0) {
                    // Small dot k sits at k / (n + 1) of the gap after the big dot, so n dots
                    // split the gap evenly.
                    for (smallDotsCount = 1; smallDotsCount < searchIndex + 1; ++smallDotsCount) {
                        // multiply and then divide to prevent the situation
                        // that divide take the integer part and discard the decimal part
                        BigDecimal x_gap_part1 = new BigDecimal(smallDotsCount).multiply(BigDecimal.valueOf(dotGapX));
                        BigDecimal x_gap = x_gap_part1.divide(new BigDecimal(searchIndex + 1), RoundingMode.HALF_UP);
                        drawDot(canvas, false, BigDecimal.valueOf(dotX).add(x_gap).floatValue(), 77, dotY);
                    }
                }

                // Text labels only appear when there are no bitmaps; the aperture bar labels every
                // big dot whatever the dot mode.
                if (this.hasNoBitmap()) {
                    boolean isDrawText = this.dotMode == 0 || dotIndex == 0 || dotIndex == shownDotsCount - 1;
                    if (this.seekBarType == SeekBarType.EFFECT_APERTURE_LEVEL_BAR) {
                        isDrawText = true;
                    }
                    if (isDrawText) {
                        // map the shown dot index back to a value index
                        String text = this.getText2((this.valueCount - 1) * dotIndex / (shownDotsCount - 1));
                        String text2 = this.getSlowMotionText(text);
                        canvas.save();
                        // When labels stand sideways their width runs vertically, so the canvas is
                        // lifted by half of the title and text widths minus textSize to keep them
                        // above the dot.
                        if (textRotation % 180 != 0) {
                            int prefix0 = 0;
                            if (title != null) {
                                prefix0 = (int) textPaint.measureText(title);
                            }
                            int prefix1 = 0;
                            if (text2 != null) {
                                prefix1 = (int) textPaint.measureText(text2);
                            }
                            canvas.translate(0, -(prefix0 + prefix1 - textSize) * 0.5f);
                        }
                        // Turning against textRotation around the label anchor, thumbOffset above
                        // the dot, keeps the text upright for the current orientation.
                        canvas.rotate(-this.textRotation, dotX, dotY - this.thumbOffset);
                        float drawMiddleY = UiUtil.getDrawTextBaseLine(this.textPaint, dotY - this.thumbOffset);

                        textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
                        float textWidth = this.textPaint.measureText(text2);
                        if (title != null) {
                            this.textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
                            float prefix = textPaint.measureText(title);
                            // Title and value are centered on the dot as a pair and drawn only
                            // when the pair stays clear of the current value tip, with the title
                            // on the side isExtraParameterPrefix picks.
                            if (this.thumb.isInRange(dotX - textWidth / 2 - prefix / 2, dotX + textWidth / 2 + prefix / 2)) {
                                canvas.drawText(this.title, isExtraParameterPrefix() ? dotX - textWidth / 2 : dotX + textWidth / 2, drawMiddleY, this.textPaint);
                                this.textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
                                canvas.drawText(text2, isExtraParameterPrefix() ? dotX + prefix / 2 : dotX - prefix / 2, drawMiddleY, this.textPaint);
                            }
                        } else if (this.thumb.isInRange(dotX - textWidth / 2, dotX + textWidth / 2)) {
                            canvas.drawText(text2, dotX, drawMiddleY, this.textPaint);
                        }

                        canvas.restore();
                    }
                } else {
                    // Bitmap bars draw the start image at the first dot and the end image at the
                    // last; other big dots get no label.
                    int dot_x = (int) dotX;
                    int bitmap_y = (int) (dotY - thumbOffset);
                    canvas.save();
                    canvas.rotate(-this.textRotation, dot_x, bitmap_y);
                    if (dotIndex == 0 && this.startBitmap != null) {
                        canvas.drawBitmap(this.startBitmap, dot_x - this.startBitmap.getWidth() / 2, bitmap_y - this.startBitmap.getWidth() / 2, null);
                    } else if (dotIndex == shownDotsCount - 1 && this.endBitmap != null) {
                        canvas.drawBitmap(this.endBitmap, dot_x - this.endBitmap.getWidth() / 2, bitmap_y - this.endBitmap.getWidth() / 2, null);
                    } else {
                        Log.pass();
                    }

                    canvas.restore();
                }
            } else {
                // Dots not listed as big are drawn at a lower alpha than big dots but above the
                // small dots between big dots.
                drawDot(canvas, false, dotX, 153, dotY);
            }
        }

        this.thumb.drawIndicatorBackground(canvas, dotY);
    }

    /**
     * Recolors labels and dots for light or dark backgrounds; drawDot also reads antiBackground on
     * each draw.
     */
    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        antiBackground = event.isAntiBackground();
        if (textPaint != null) {
            textPaint.setColor(AntiBackgroundUtil.getAntiBackgroundColor(antiBackground));
            linePaint.setColor(AntiBackgroundUtil.getAntiBackgroundColor(antiBackground));
        }
        invalidate();
    }

    /**
     * The width may have changed, so the thumb is placed again from the current index.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.thumb.moveTo(this.getDotX(this.valueCurrentIndex));
        Log.info(TAG, "onLayout update dirty thumb center x to " + this.thumb.getCenterX());
    }

    /**
     * Press records the start; moves past the threshold become a slide that updates the value
     * live; lift or cancel commits a tap or the slide, ends immersion mode and snaps the thumb to
     * the dot of the current index. Returning true keeps receiving the rest of the gesture.
     */
    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getAction();
        // A lift that switches between index 0 and a nonzero index within 700 ms of the last
        // accepted lift becomes a cancel. Example: index 0 accepted at 1000 ms, lift on index 2 at
        // 1500 ms is 500 ms later, so it is dropped and the last accepted lift is not updated.
        if (MotionEvent.ACTION_UP == action && physicalApertureTouch) {
            int valueIndex = getValueIndex(this.thumb.clampToRange(event.getX()), false);
            boolean isTooFast = false;
            long currentTouchTime = System.currentTimeMillis();
            if ((lastTouchIndex == 0 && valueIndex > 0) || (lastTouchIndex > 0 && valueIndex == 0)) {
                if ((currentTouchTime - lastTouchTime) < 700) {
                    Log.debug(TAG, "switching beauty level speed too fast lastTouchTime: "
                            + lastTouchTime + ", currentTouchTime: " + currentTouchTime);
                    isTooFast = true;
                }
            }
            if (!isTooFast) {
                lastTouchTime = currentTouchTime;
                lastTouchIndex = valueIndex;
            } else {
                Log.debug(TAG, "onTouchEvent: click too fast!");
                action = MotionEvent.ACTION_CANCEL;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // to the view.
                if (event.getY() < getHeight() - bottomTouchMargin) {
                    // touch down is above the bottom touch area, ignore
                    return false;
                }

                if (this.seekBarType == SeekBarType.SLOW_MOTION_MODE_BAR) {
                    CapturePreviewUtil.obtainCurrentFrameForBlur(this.getContext());
                }

                // Video capture with display mode 4 commits on lift and turns on the fast-switch
                // filter; other video modes keep only the filter; other modes turn both off.
                if (enableModeCheck) {
                    if (cameraContext.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE
                            && AppUtil.getDisplayMode() == 4) {
                        physicalApertureTouch = true;
                        changeValueWhenUp = true;
                    } else {
                        if (ModeType.VIDEO_CAPTURE == cameraContext.getModeConfiguration().getModeType()) {
                            physicalApertureTouch = true;
                        } else {
                            physicalApertureTouch = false;
                        }
                        changeValueWhenUp = false;
                    }
                }

                this.lastTouchX = event.getX();
                this.isSliding = false;
                this.hasSlid = false;
                this.pressedQuickChoiceIndex = this.getCurrentQuickChoiceIndex(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The physical aperture bar has no slider, so moves are consumed without effect.
                if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(this.featureId)) {
                    return true;
                }

                float offsetX = event.getX() - this.lastTouchX;
                // Crossing the threshold starts the slide once per gesture: immersion mode, slide
                // listener and the label animation.
                if (!this.isSliding && Math.abs(offsetX) > slideStartThreshold) {
                    this.isSliding = true;
                    this.hasSlid = true;
                    this.uiService.enterImmersionMode(getImmersionMode(this.seekBarType));
                    if (this.slideListener != null) {
                        this.slideListener.onEnterSlide();
                    }

                    this.fastAnimator.start();
                }

                if (this.isSliding) {
                    int result = this.updateValueByTouch(event.getX(), true);
                    Log.debug(TAG, "onActionMove: " + result);
                    // When the beauty bar drops a fast switch, lastTouchX stays put so the next
                    // move is measured from the last accepted position.
                    if (result != 2 || this.seekBarType != SeekBarType.EFFECT_BEAUTY_LEVEL_BAR) {
                        this.lastTouchX = event.getX();
                        this.invalidate();
                    }
                }

                if (slideTypes.contains(this.seekBarType)) {
                    ((UiServiceImpl) uiService).hideToggleHolder();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (action == MotionEvent.ACTION_UP) {
                    if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(this.featureId)) {
                        this.handleClickCircleBarActionUp(event);
                    } else {
                        float actionUpX;
                        // In screen reader mode a tap without a slide steps to the next value,
                        // wrapping from the last back to 0.
                        if (AppUtil.isInScreenReadMode() && !this.hasSlid) {
                            actionUpX = this.getDotX(this.valueCurrentIndex == this.valueCount - 1 ? 0 : this.valueCurrentIndex + 1);
                        } else {
                            actionUpX = event.getX();
                        }

                        // With isPlaySound false the index comes from plain rounding, and the
                        // listener is notified if it differs or a slow motion slide changed it.
                        this.updateValueByTouch(actionUpX, false);
                        // The tip appears after a tap, or after a slide when values are committed
                        // on lift; a committed slide cuts the return animation to 20 ms.
                        if (!this.isSliding || this.changeValueWhenUp) {
                            if (this.changeValueWhenUp && this.isSliding) {
                                this.fastAnimator.cancel();
                                slowAnimator.setDuration(20L);
                                this.slowAnimator.start();
                            }

                            if (this.hasNoBitmap()) {
                                this.uiService.showFadeoutCenterTip(this.getText2(this.valueCurrentIndex),
                                        getTipType(this.seekBarType));
                            }
                        }

                        this.slowMotionChanged = false;
                        if (this.slideTypes.contains(this.seekBarType) &&
                                this.uiService instanceof UiServiceImpl) {
                            ((UiServiceImpl) uiService).showToggleHolder();
                        }
                    }
                }

                // Ending a slide hides the live tip; the 150 ms return animation runs unless the
                // commit branch above already started it, while a cancel always runs it.
                if (this.isSliding) {
                    this.isSliding = false;
                    this.uiService.hideCenterTip();
                    if (!this.changeValueWhenUp || action == MotionEvent.ACTION_CANCEL) {
                        this.fastAnimator.cancel();
                        this.slowAnimator.setDuration(150L);
                        this.slowAnimator.start();
                    }
                }

                // Snaps the thumb from the finger position to the dot of the current index.
                this.thumb.moveTo(this.getDotX(this.valueCurrentIndex));
                if (changeValueWhenUp) {
                    // Commit-on-lift bars leave immersion mode after 400 ms, others at once.
                    uiService.exitImmersionModeDelay(getImmersionMode(this.seekBarType), 400);
                } else {
                    uiService.exitImmersionMode(getImmersionMode(this.seekBarType));
                }

                // Called on every lift or cancel, even when no slide started.
                if (this.slideListener != null) {
                    this.slideListener.onExitSlide();
                }

                this.invalidate();
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Immersion layout for a bar type; types not listed, including slow motion, use the horizontal
     * bar layout.
     */
    private static UiServiceInterface.ImmersionMode getImmersionMode(SeekBarType type) {
        UiServiceInterface.ImmersionMode mode;
        switch (type) {
            case EFFECT_BEAUTY_PORTRAIT_BAR:
            case EFFECT_BEAUTY_LEVEL_BAR:
            case EFFECT_APERTURE_LEVEL_BAR:
            case EFFECT_SUPER_NIGHT_ISO_BAR:
            case EFFECT_SUPER_NIGHT_SHUTTER_BAR:
            case TIME_LAPSE_INTERVAL_BAR:
            case TIME_LAPSE_KEEP_TIME_BAR:
                mode = UiServiceInterface.ImmersionMode.HORIZONTAL_BAR;
                break;
            case PRO_MENU_ISO:
            case PRO_MENU_A:
            case PRO_MENU_S:
            case PRO_MENU_EV:
                mode = UiServiceInterface.ImmersionMode.PRO_MENU_BAR;
                break;
            case PRO_MENU_MF_BAR:
                mode = UiServiceInterface.ImmersionMode.PRO_MENU_MF_BAR;
                break;
            default:
                mode = UiServiceInterface.ImmersionMode.HORIZONTAL_BAR;
                break;
        }

        return mode;
    }

    /**
     * Commits a tap on a quick choice. A lift outside all choices, or over a choice other than the
     * pressed one, changes nothing; screen reader taps without a slide step to the next value.
     */
    private void handleClickCircleBarActionUp(MotionEvent event) {
        Log.info(TAG, "handleClickCircleBarActionUp");
        int index;
        if (AppUtil.isInScreenReadMode() && !this.hasSlid) {
            index = this.valueCurrentIndex == this.valueCount - 1 ? 0 : this.valueCurrentIndex + 1;
        } else {
            index = this.getCurrentQuickChoiceIndex(event);
            if (index != this.pressedQuickChoiceIndex) {
                // touch up is not on the quick choice pressed at touch down
                return;
            }
            this.pinchOffset = event.getX() - this.lastTouchX;
            Log.info(TAG, "handleClickCircleBarActionUp, pinchOffset : " + this.pinchOffset);
        }
        if (index == -1) {
            // click on blank area
            Log.error(TAG, "handleClickCircleBarActionUp, index is invalid");
            return;
        }

        if (this.quickChoiceBar != null) {
            this.quickChoiceBar.setSelectVisibility(index, false);
            // Quick choices are in visual order, so right-to-left layouts mirror the index: with 4
            // views, choice 0 selects list index 3.
            this.valueCurrentIndex = AppUtil.isLayoutDirectionRtl() ? (quickChoiceViews.size() - 1 - index) : index;
            Log.info(TAG, "valueOptions:" + this.valueList);
            // Only an index inside the list reaches the listener; the tip and accessibility text
            // still update.
            if (this.valueCurrentIndex >= 0 && this.valueCurrentIndex < this.valueList.size()) {
                Log.info(TAG, "valueOption:" + (String) this.valueList.get(this.valueCurrentIndex));
                this.valueChangedListener.onValueChanged((String) this.valueList.get(this.valueCurrentIndex));
            }
            if (this.hasNoBitmap()) {
                this.uiService.showFadeoutCenterTip(this.getText2(this.valueCurrentIndex),
                        getTipType(this.seekBarType));
            }
            this.updateAccessibilityText(this.seekBarType, this.valueCurrentIndex, true);
        } else {
            Log.error(TAG, "handleClickCircleBarActionUp, bar is null");
        }
    }

    /**
     * True when the title goes to the left of the value: a prefix in left-to-right layouts, or a
     * suffix or no type in right-to-left ones.
     */
    private boolean isExtraParameterPrefix() {
        boolean isLTR = !AppUtil.isLayoutDirectionRtl();
        boolean isExtraParameterPrefix = this.extraParameterType != null
                && this.extraParameterType == ExtraParameterType.PREFIX;
        return isLTR && isExtraParameterPrefix || !isLTR && !isExtraParameterPrefix;
    }

    // update large dot and small dot
    private void updateBigDotIndexArray(int valueCount, boolean hasAnimation) {
        if (valueCount >= 13 || !hasAnimation) {
            this.dotMode = hasAnimation ? 0 : 2;
            if (this.hasNoBitmap()) {
                bigDotIndexArray = null;
                // try an even split first, then splits with one or two leftover values
                for (int remainder = 0; remainder <= 2 && bigDotIndexArray == null; remainder++) {
                    for (int dotCount : dotCountOptions) {
                        bigDotIndexArray = getBigDotIndexArray(valueCount, dotCount, remainder);
                        if (bigDotIndexArray != null) {
                            break;
                        }
                    }
                }

                // When no split fits, only the two ends are big.
                if (bigDotIndexArray == null) {
                    bigDotIndexArray = new int[]{0, valueCount - 1};
                }
            } else {
                // Bars with bitmaps only need big dots at the two ends, where the images are
                // drawn.
                this.bigDotIndexArray = new int[]{0, valueCount - 1};
            }

            Log.debug(TAG, "valueCount=" + valueCount + ", bigDotIndexArray="
                    + Arrays.toString(this.bigDotIndexArray));
        } else {
            this.bigDotIndexArray = null;
            this.dotMode = 2;
        }
    }

    /**
     * Builds dotCount big dot indices from 0 to valueCount - 1 when the values between them split
     * over the gaps with the given remainder, or null when they don't.
     */
    private int[] getBigDotIndexArray(int valueCount, int dotCount, int remainder) {
        int gapCount = dotCount - 1;
        int restCount = valueCount - dotCount;
        // A count below dotCount makes restCount negative, so the remainder check fails and null
        // is returned.
        if (restCount % gapCount != remainder) {
            return null;
        }
        // One leftover needs a single middle gap, which only an odd gap count has.
        if (remainder == 1 && gapCount % 2 != 1) {
            return null;
        }
        int[] bigDotIndexOptArray = new int[dotCount];

        int avgDotGap = restCount / gapCount;
        bigDotIndexOptArray[0] = 0;
        bigDotIndexOptArray[gapCount] = valueCount - 1;

        for (int i = 1; i < gapCount; ++i) {
            // Each gap holds avgDotGap values plus the big dot that ends it.
            bigDotIndexOptArray[i] = bigDotIndexOptArray[i - 1] + avgDotGap + 1;
            // spread the leftover values over the middle or the first gaps
            if (remainder == 1 && i == (gapCount + 1) / 2) {
                bigDotIndexOptArray[i]++;
            } else if (remainder == 2) {
                if (gapCount % 2 == 0) {
                    if (i == gapCount / 2 || i == gapCount / 2 + 1) {
                        bigDotIndexOptArray[i]++;
                    }
                } else if (i == 1) {
                    bigDotIndexOptArray[i]++;
                }
            }
        }

        return bigDotIndexOptArray;
    }

    /**
     * During a slide the value only changes when the finger crosses or lands on a dot. With a 50
     * px gap and no padding, moving from 40 to 60 crosses the dot at 50 and gives index 1. Without
     * the slide flag the nearest dot wins: x 74 rounds 1.48 to index 1.
     */
    private int getValueIndex(float cx, boolean isPlaySound) {
        int distance = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        distance -= edgePadding * 2;
        float dotGap = (float) distance / (float) (this.valueCount - 1);
        int pos;
        if (isPlaySound) {
            int result = -1;
            if (cx > this.lastTouchX) {
                // The scan starts at index 0 and skips the last dot, so it returns the
                // lowest-index dot strictly between the two positions.
                for (pos = 0; pos < this.valueCount - 1; ++pos) {
                    float x = this.getDotX(pos);
                    if (this.lastTouchX < x && x < cx) {
                        result = pos;
                        break;
                    }
                }
            } else if (this.lastTouchX > cx) {
                for (pos = 0; pos < this.valueCount - 1; ++pos) {
                    float x = this.getDotX(pos);
                    if (cx < x && x < this.lastTouchX) {
                        result = pos;
                        break;
                    }
                }
            } else {
                Log.pass();
            }

            // Snaps x to the nearest dot; within dotStrokeWidth of it counts as on the dot, and
            // then the rounded index is returned.
            float gridX = Math.round((cx - (float) this.getPaddingLeft() - (float) edgePadding) / dotGap) * dotGap + (float) this.getPaddingLeft() + (float) edgePadding;
            boolean isOnGrid = cx > gridX - dotStrokeWidth && cx < gridX + dotStrokeWidth;
            if (!isOnGrid) {
                // Off any dot, the crossed dot is used, or the current index when none was
                // crossed.
                return result >= 0 ? result : this.valueCurrentIndex;
            }
        }

        pos = Math.round((cx - (float) this.getPaddingLeft() - (float) edgePadding) / dotGap);
        return pos;
    }

    /**
     * Label for a value index. Range mode builds the value: min 0, step 0.5, index 3 gives "1.5",
     * counted down from max in right-to-left layouts. List mode returns "" for an index outside
     * the list, which includes -1.
     */
    private String getText2(int index) {
        String result = "";
        if (this.valueType == 1) {
            if (AppUtil.isLayoutDirectionRtl()) {
                result = this.valueConvertor.getTitle(this.maxValue.subtract(this.valueStep.multiply(new BigDecimal(index))).toString());
            } else {
                result = this.valueConvertor.getTitle(this.minValue.add(this.valueStep.multiply(new BigDecimal(index))).toString());
            }
        } else if (this.valueType == 2) {
            int valueLength = this.valueList.size();
            if (index >= 0 && index < valueLength) {
                // EV labels are localized directly, slow motion labels stay raw for
                // getSlowMotionText to localize, and the rest go through the convertor.
                if (this.seekBarType == SeekBarType.PRO_MENU_EV) {
                    result = LocalizeUtil.getLocalizeDigits((String) this.valueList.get(index),
                            0, 1, true);
                } else if (this.seekBarType == SeekBarType.SLOW_MOTION_MODE_BAR) {
                    result = (String) this.valueList.get(index);
                    Log.debug(TAG, "getText: " + result);
                } else {
                    result = this.valueConvertor.getTitle((String) this.valueList.get(index));
                }
            } else {
                Log.error(TAG, "getText failed, index " + index + " is invalid in array length " + valueLength);
                result = "";
            }
        } else {
            Log.error(TAG, "getText failed, unknown valueType " + this.valueType);
            result = "";
        }

        return result;
    }

    /**
     * Plural resource text with the quantity parsed from the label.
     */
    private String getCountText(String count) {
        return this.getContext().getResources().getQuantityString(
                2131755019,
                Util.parsePositiveInt(count), Util.parsePositiveInt(count));
    }

    /**
     * Both aperture features share the aperture bar type; features not listed get the beauty level
     * bar.
     */
    public static SeekBarType getSeekBarType(FeatureId featureId) {
        switch (featureId) {
            case SUPER_NIGHT_ISO:
                return SeekBarType.EFFECT_SUPER_NIGHT_ISO_BAR;
            case SUPER_NIGHT_SHUTTER:
                return SeekBarType.EFFECT_SUPER_NIGHT_SHUTTER_BAR;
            case APERTURE_LEVEL:
            case PHYSICAL_APERTURE_LEVEL:
                return SeekBarType.EFFECT_APERTURE_LEVEL_BAR;
            case TIME_LAPSE_INTERVAL:
                return SeekBarType.TIME_LAPSE_INTERVAL_BAR;
            case TIME_LAPSE_DURATION:
                return SeekBarType.TIME_LAPSE_KEEP_TIME_BAR;
            case SLOW_MOTION_FPS:
                return SeekBarType.SLOW_MOTION_MODE_BAR;
            default:
                return SeekBarType.EFFECT_BEAUTY_LEVEL_BAR;
        }
    }

    /**
     * Builds the spoken description and announcement for a value. The description is set on the
     * view every time; the announcement is only spoken when asked for and it differs from the last
     * spoken text, so repeated moves on one value stay silent. Types not listed keep the previous
     * texts.
     */
    private void updateAccessibilityText(SeekBarType mode, int index, boolean isNeedAnnounce) {
        if (mode == null) {
            return;
        }

        switch (mode) {
            case EFFECT_BEAUTY_THIN_FACE: {
                if (this.valueType == 2) {
                    this.contentDescription = AppUtil.getString(2131886560);
                    break;
                }
                String format = AppUtil.getString(2131886170);
                if (format != null) {
                    // Format arguments are the index, then the range 0 to valueCount - 1.
                    this.contentDescription = String.format(Locale.ENGLISH, format, index, 0, this.valueCount - 1);
                }
                this.announceText = this.getText2(index);
                break;
            }
            case EFFECT_BEAUTY_SKIN_QUL: {
                if (this.valueType == 2) {
                    this.contentDescription = AppUtil.getString(2131886559);
                    break;
                }
                String format = AppUtil.getString(2131886336);
                if (format != null) {
                    this.contentDescription = String.format(Locale.ENGLISH, format, index, 0, this.valueCount - 1);
                }
                this.announceText = this.getText2(index);
                break;
            }
            case EFFECT_BEAUTY_THIN_BODY:
            case TYPE_SKIN_COLOR:
            case PRO_MENU_ISO:
            case PRO_MENU_A:
            case PRO_MENU_EV:
            case PRO_MENU_MF_BAR:
                this.updateDescription(index);
                break;
            case EFFECT_BEAUTY_LEVEL_BAR: {
                if (this.valueType == 2) {
                    this.updateDescription(index);
                    break;
                }
                String format = AppUtil.getString(2131886146);
                if (format != null) {
                    this.contentDescription = String.format(Locale.ENGLISH, format, index, 0, this.valueCount - 1);
                }
                this.announceText = this.getText2(index);
                break;
            }
            case EFFECT_APERTURE_LEVEL_BAR:
                this.contentDescription = this.prefix + "F" + this.getText2(index);
                this.announceText = "F" + this.getText2(index);
                break;
            case EFFECT_SUPER_NIGHT_ISO_BAR:
            case EFFECT_SUPER_NIGHT_SHUTTER_BAR:
                // Index -1, set by reset, reads a fixed string instead of a value.
                if (index == -1) {
                    this.contentDescription = AppUtil.getString(2131887025);
                } else {
                    this.accessibilityFormat = AppUtil.getString(2131886321);
                    if (this.accessibilityFormat != null) {
                        // The prefix and value are formatted together with the first and last
                        // labels as the range.
                        this.contentDescription = this.prefix + ":" + this.getText2(index);
                        this.contentDescription = String.format(Locale.ENGLISH, this.accessibilityFormat,
                                this.contentDescription, this.getText2(0), this.getText2(this.valueCount - 1));
                    }
                }
                this.announceText = this.getText2(index);
                break;
            case PRO_MENU_S:
                this.contentDescription = this.prefix + StringUtil.getFractionDescriptionText(this.getText2(index));
                this.announceText = StringUtil.getFractionDescriptionText(this.getText2(index));
                break;
            case TIME_LAPSE_INTERVAL_BAR:
            case SLOW_MOTION_MODE_BAR: {
                // Labels of these types are parsed as integers to pick the plural form.
                int num = SecurityUtil.parseInt(this.getText2(index));
                String quantityText = getContext().getResources().getQuantityString(2131755024, num, num);
                this.contentDescription = prefix + quantityText;
                this.announceText = quantityText;
                break;
            }
            case TIME_LAPSE_KEEP_TIME_BAR:
                // A label equal to the infinity sign reads a fixed string instead of a count.
                if ("\u221e".equals(this.getText2(index))) {
                    this.contentDescription = this.prefix + AppUtil.getString(2131887015);
                    this.announceText = AppUtil.getString(2131887015);
                } else {
                    this.contentDescription = this.prefix + this.getCountText(this.getText2(index));
                    this.announceText = this.getCountText(this.getText2(index));
                }
                break;
            default:
                break;
        }

        this.setContentDescription(this.contentDescription);
        if (isNeedAnnounce && (this.lastAnnounceText == null || !this.lastAnnounceText.equals(this.announceText))) {
            this.announceForAccessibility(this.announceText);
            this.lastAnnounceText = this.announceText;
        }
    }

    /**
     * Index -1 reads a fixed string, with the prefix only for ISO. Otherwise the aperture type
     * reads prefix, "F" and the value, and the rest read prefix, ":" and the value, or just the
     * value when there is no prefix.
     */
    private void updateDescription(int index) {
        if (index == -1) {
            if (this.seekBarType != SeekBarType.PRO_MENU_ISO) {
                this.contentDescription = AppUtil.getString(2131887025);
            } else {
                this.contentDescription = this.prefix + ":" + AppUtil.getString(2131887025);
            }
        } else if (this.prefix != null && this.seekBarType == SeekBarType.PRO_MENU_A) {
            this.contentDescription = this.prefix + "F" + this.getText2(index);
        } else if (this.prefix == null) {
            this.contentDescription = this.getText2(index);
        } else {
            this.contentDescription = this.prefix + ":" + this.getText2(index);
        }

        this.announceText = this.seekBarType == SeekBarType.PRO_MENU_A ? "F" + this.getText2(index) : this.getText2(index);
    }

    public final void refreshDescription() {
        this.updateAccessibilityText(this.seekBarType, this.valueCurrentIndex, false);
    }

    /**
     * Re-applies the click and long press actions, which depend on the feature, and the spoken
     * description when the bar is shown again, as after an aperture tab switch.
     *
     * @param context context the descriptions are read from
     */
    public final void refresh(Context context) {
        setClickAndLongPressAccessibility(context);
        refreshDescription();
        invalidate();
    }

    /**
     * Labels sit thumbOffset above the dot line, so the animators move every label through this
     * value.
     */
    private static float getAdjustedThumbY(RulerSeekBar rulerSeekBar, float base) {
        return base - rulerSeekBar.thumbOffset;
    }

    /**
     * Full alpha marks a big dot and gets a darker shadow. Both sizes share a bottom edge at dotY
     * + thumbBoxSize / 2 - dotTopOffset and rise by their own height.
     */
    private void drawDot(Canvas canvas, boolean big, float dotX, int dotAlpha, float dotY) {
        linePaint.setColor(AntiBackgroundUtil.getAntiBackgroundColor(antiBackground));
        linePaint.setAlpha(dotAlpha);
        this.linePaint.setStyle(Paint.Style.FILL);
        this.linePaint.setAntiAlias(true);
        if (dotAlpha == 0xFF) { // special for big dot
            this.linePaint.setShadowLayer(2.0F, 0, 0, 0x33000000);
        } else {
            this.linePaint.setShadowLayer(2.0F, 0, 0, 0x14000000);
        }
        float w = (big ? dotWidth : smallDotWidth) / 2f;
        float h = thumbBoxSize / 2f + dotY - dotTopOffset;
        canvas.drawRect(dotX - w, h - (big ? bigDotHeight : smallDotHeight), dotX + w, h, this.linePaint);
    }

    /**
     * Localizes the digits of slow motion labels; other bar types pass the label through, and a
     * blank slow motion label becomes "".
     */
    private String getSlowMotionText(String label) {
        String result = label;
        if (this.seekBarType == SeekBarType.SLOW_MOTION_MODE_BAR) {
            if (label == null || label.trim().length() == 0) {
                result = "";
                Log.error(TAG, "getSlowMotionText: " + label);
            } else {
                result = LocalizeUtil.getLocalizeDigits(label, 0, 2, false);
                Log.debug(TAG, "drawDotWithTitle: " + result);
            }
        }

        return result;
    }

    public enum SeekBarType {
        EFFECT_BEAUTY_PORTRAIT_BAR,
        EFFECT_BEAUTY_THIN_FACE,
        EFFECT_BEAUTY_SKIN_QUL,
        EFFECT_BEAUTY_THIN_BODY,
        TYPE_SKIN_COLOR,
        EFFECT_BEAUTY_LEVEL_BAR,
        EFFECT_APERTURE_LEVEL_BAR,
        EFFECT_FILTER_LEVEL_BAR,

        EFFECT_SUPER_NIGHT_ISO_BAR,
        EFFECT_SUPER_NIGHT_SHUTTER_BAR,

        PRO_MENU_ISO,
        PRO_MENU_A,
        PRO_MENU_S,
        PRO_MENU_EV,
        PRO_MENU_MF_BAR,

        TIME_LAPSE_INTERVAL_BAR,
        TIME_LAPSE_KEEP_TIME_BAR,

        SLOW_MOTION_MODE_BAR
    }

    /**
     * Interface runs when the value changes
     *
     */
    public interface OnRulerChangedListener {
        /**
         * Run when the value changes
         *
         * @param value the value
         */
        void onValueChanged(String value);

        /**
         * Override function that run when the value changes
         *
         * @param currentValue the current value
         */
        void onValueChanged(BigDecimal currentValue);
    }

    /**
     * Interface runs when the value converts
     *
     */
    public interface ValueConvertor {
        /**
         * Run when convert a value to an item title
         *
         * @param value the value
         * @return the title
         */
        String getTitle(String value);
    }

    /**
     * onEnterSlide runs when a press crosses the slide threshold; onExitSlide runs on every lift
     * or cancel.
     */
    public interface OnSlideListener {
        void onEnterSlide();
        void onExitSlide();
    }

    /**
     * Converts raw screen coordinates with LandscapeUtil.getLayoutPoint and tests them against
     * each quick choice's on-screen rectangle; the first hit wins, and -1 means none.
     */
    private int getCurrentQuickChoiceIndex(MotionEvent event) {
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        Point point = LandscapeUtil.getLayoutPoint(touchX, touchY);
        boolean matched = false;
        int index = 0;
        for (; index < this.quickChoiceViews.size(); ++index) {
            Rect rect = DevkitUiUtil.getLocationOnScreen(this.quickChoiceViews.get(index));
            if (rect != null && rect.contains(point.x, point.y)) {
                matched = true;
                break;
            }
        }
        if (!matched) {
            index = -1;
        }

        Log.debug(TAG, "getCurrentQuickChoiceIndex, index = " + index);
        return index;
    }

    /**
     * A tagged quick choice child switches the feature to the physical aperture for the life of
     * the view; onDraw and move handling check that feature.
     */
    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof QuickChoiceBaseBar) {
            if ("quick_choice_view_tag".equals(child.getTag())) {
                Log.debug(TAG, "onViewAdded, ");
                this.featureId = FeatureId.PHYSICAL_APERTURE_LEVEL;
                this.quickChoiceBar = (QuickChoiceBaseBar) child;
                this.quickChoiceBar.setUiType(this.uiType);
                this.quickChoiceViews = this.quickChoiceBar.getVisibleQuickChoiceList();
            }
        }
    }

    /**
     * Applies a new ui type; the alt fold type flips the bar by 180 degrees.
     *
     * @param rulerSeekBar the seek bar
     * @param uiType the new ui type
     */
    public static void applyUiType(RulerSeekBar rulerSeekBar, UiType uiType) {
        rulerSeekBar.uiType = uiType;
        rulerSeekBar.setRotation(uiType == UiType.ALT_FOLD ? 180f : 0);

        rulerSeekBar.textRotation = rulerSeekBar.uiType == UiType.ALT_FOLD
                ? (rulerSeekBar.baseRotation + 180) : rulerSeekBar.baseRotation;

        rulerSeekBar.invalidate();
    }

    /**
     * Updates the value from a touch position.
     *
     * @return 2 if a quick switch was dropped, 0 if the value changed, 1 otherwise
     */
    private int updateValueByTouch(float x, boolean isPlaySound) {
        float clampedX = this.thumb.clampToRange(x);
        int newValueIndex = this.getValueIndex(clampedX, isPlaySound);

        if (this.seekBarType == SeekBarType.EFFECT_BEAUTY_LEVEL_BAR) {
            long currentTime = System.currentTimeMillis();
            // The stack keeps only consecutive zero crossings less than 700 ms apart. Index 0 at 0
            // ms, 3 at 300 ms and 0 at 500 ms fill it to three, so the last move is dropped before
            // the thumb moves.
            if (pairStack.isEmpty()) {
                Log.debug(TAG, "stack is empty");
            } else {
                Pair<Integer, Long> latestPair = pairStack.peek();
                Log.debug(TAG, "stack is not empty, latest: " + latestPair + ", current: " + newValueIndex + ", " + currentTime);
                // Index -1 counts as the zero side, like 0.
                boolean isCrossZero = (latestPair.first <= 0 && newValueIndex > 0) || (latestPair.first > 0 && newValueIndex <= 0);
                if (!isCrossZero || (currentTime - latestPair.second > 700)) {
                    pairStack.clear();
                }
            }

            pairStack.push(new Pair<>(newValueIndex, currentTime));
            // a third quick switch across zero is dropped
            if (pairStack.size() == 3) {
                pairStack.pop();
                return 2;
            }
        }

        this.thumb.moveTo(clampedX);
        boolean hasChanged = false;
        // Commit-on-lift slides vibrate only when the index differs from the last one felt, never
        // notify the listener, and still count as changed so the tip and spoken text follow the
        // finger.
        if (changeValueWhenUp && isPlaySound && AppUtil.getDisplayMode() != 4) {
            if (newValueIndex != lastNotifiedIndex) {
                lastNotifiedIndex = newValueIndex;

                Log.debug(TAG, "notifyValueChanged: doSeekBarVibrate");
                // big dots vibrate with a click, other dots with a gear slip
                boolean isBigDot = false;
                if (this.bigDotIndexArray != null) {
                    for (int index : this.bigDotIndexArray) {
                        if (index == newValueIndex) {
                            isBigDot = true;
                            break;
                        }
                    }
                }
                if (isBigDot) {
                    VibrateUtil.doClick();
                } else {
                    VibrateUtil.doGearSlip();
                }
            }
            hasChanged = true;
        } else if (newValueIndex != valueCurrentIndex || !isPlaySound && slowMotionChanged) {
            hasChanged = true;

            // big dots vibrate with a click, other dots with a gear slip
            boolean isBigDot = false;
            if (this.bigDotIndexArray != null) {
                for (int index : this.bigDotIndexArray) {
                    if (index == newValueIndex) {
                        isBigDot = true;
                        break;
                    }
                }
            }
            if (isBigDot) {
                VibrateUtil.doClick();
            } else {
                VibrateUtil.doGearSlip();
            }

            // Range mode sends the value counted from minValue, or down from maxValue in
            // right-to-left layouts: max 4, step 0.5, index 2 gives 3.0.
            if (this.valueType == 1) {
                BigDecimal newValue;
                if (AppUtil.isLayoutDirectionRtl()) {
                    newValue = this.maxValue.subtract(this.valueStep.multiply(new BigDecimal(newValueIndex)));
                } else {
                    newValue = this.minValue.add(this.valueStep.multiply(new BigDecimal(newValueIndex)));
                }
                this.valueChangedListener.onValueChanged(newValue);
                Log.info(TAG, "notifyValueChanged " + newValue);
            } else if (this.valueType == 2) {
                int valueLength = this.valueList.size();
                if (newValueIndex < 0 || newValueIndex >= valueLength) {
                    Log.error(TAG, "notifyValueChanged failed, index " + newValueIndex + " is invalid in array length " + valueLength);
                } else {
                    String lastOptValue = (String) this.valueList.get(newValueIndex);
                    this.valueChangedListener.onValueChanged((lastOptValue));
                    Log.info(TAG, "notifyValueChanged " + lastOptValue);
                }
            } else {
                Log.error(TAG, "notifyValueChanged failed, unknown valueType " + this.valueType);
            }
        }

        if (hasChanged) {
            if (isPlaySound) {
                if (hasNoBitmap()) { // has no bitmap
                    Log.debug(TAG, "onActionMove: " + this.seekBarType +
                            "valueCurrentIndex" + newValueIndex);
                    uiService.showCenterTip(getText2(newValueIndex),
                            getTipType(this.seekBarType));
                }
            }
            this.updateAccessibilityText(this.seekBarType, newValueIndex, true);
        }

        if (isPlaySound && Objects.equals(this.seekBarType, SeekBarType.SLOW_MOTION_MODE_BAR)) {
            if (newValueIndex != valueCurrentIndex) {
                slowMotionChanged = true;
            }
        }

        // When values are committed on lift during a slide, the index is not stored, so the lift
        // sees the difference and notifies; slow motion bars and display mode 4 always store it.
        boolean doNotify = changeValueWhenUp && isPlaySound && !Objects.equals(this.seekBarType, SeekBarType.SLOW_MOTION_MODE_BAR)
                && AppUtil.getDisplayMode() != 4;
        if (!doNotify) {
            this.valueCurrentIndex = newValueIndex;
            this.lastNotifiedIndex = newValueIndex;

            Log.debug(TAG, "updateThumbCenterX  centerX=" + this.thumb.getCenterX() + ", valueCurrentIndex="
                    + this.valueCurrentIndex + ", isChangeValueWhenUp=" + this.changeValueWhenUp);
        }

        return hasChanged ? 0 : 1;
    }

    /**
     * Holds the marker position and the bounds of the current value tip, which onDraw uses to keep
     * dot labels from overlapping it.
     */
    private final class Thumb {
        private float centerX;
        // left and right bounds of the current value label
        private float thumbRangeX1;
        private float thumbRangeX2;
        private boolean isSuspend;
        final int boxSize = AppUtil.dpToPixel(24);
        // extra gap kept between the current value label and dot labels
        private final float rangeMargin;

        Thumb() {
            this.rangeMargin = AppUtil.dpToPixel(5);
        }

        private void drawCenterTip(Canvas canvas, float cy) {
            if (isSuspend) {
                return;
            }
            // The right edge check uses the current value's dot, while the left check and the
            // drawing use centerX.
            int dotX = (int) getDotX(valueCurrentIndex);
            // With bitmaps or during a slide no tip is drawn; setting both bounds to infinity
            // makes isInRange true for every label.
            if (!hasNoBitmap() || isSliding) {
                this.thumbRangeX1 = Float.POSITIVE_INFINITY;
                this.thumbRangeX2 = Float.POSITIVE_INFINITY;
                return;
            }
            float cx = this.centerX;
            String centerTipText = getSlowMotionText(getText2(valueCurrentIndex));
            RulerSeekBar.this.textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
            RulerSeekBar.this.textPaint.setFakeBoldText(false);
            float textWidth = textPaint.measureText(centerTipText);
            // Keeps the tip inside the view: in a 300 px view a 40 px text at x 10 moves to 20,
            // and at x 290 to 280.
            if (cx - textWidth / 2 < 0) {
                cx = (int) (textWidth / 2);
            } else if (dotX + textWidth / 2 > getWidth()) {
                cx = (int) (getWidth() - textWidth / 2);
            }
            thumbRangeX1 = cx - textWidth / 2;
            thumbRangeX2 = textWidth / 2 + cx;

            canvas.save();
            if (textRotation % 180 != 0) {
                int prefix0 = 0;
                if (title != null) {
                    prefix0 = (int) textPaint.measureText(title);
                }
                canvas.translate(0, -(prefix0 + textWidth - textSize) * 0.5f);
            }
            canvas.rotate(-textRotation, cx, getAdjustedThumbY(RulerSeekBar.this, cy));
            if (title == null) {
                canvas.drawText(centerTipText, cx,
                        UiUtil.getDrawTextBaseLine(textPaint, getAdjustedThumbY(RulerSeekBar.this, cy)), textPaint);
            } else {
                textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
                float prefix = textPaint.measureText(title);
                canvas.drawText(title, isExtraParameterPrefix() ? thumbRangeX1 : thumbRangeX2,
                        UiUtil.getDrawTextBaseLine(textPaint, getAdjustedThumbY(RulerSeekBar.this, cy)), textPaint);
                RulerSeekBar.this.textPaint.setTypeface(TypefaceUtil.getBoldTypeface());
                canvas.drawText(centerTipText, isExtraParameterPrefix() ? cx + prefix / 2 : cx - prefix / 2,
                        UiUtil.getDrawTextBaseLine(RulerSeekBar.this.textPaint, getAdjustedThumbY(RulerSeekBar.this, cy)), textPaint);
            }
            canvas.restore();
        }

        /**
         * Draws the marker as a rounded vertical bar centered on centerX, ending thumbBoxBottomGap
         * above the thumb box bottom.
         */
        private void drawIndicatorBackground(Canvas canvas, float cy) {
            if (isSuspend) {
                return;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(255);
            paint.setColor(AppUtil.getThemeContext().getColor(2131101108));
            paint.setAntiAlias(true);
            float x2 = centerX - (float) thumbWidth / 2;
            float x3 = centerX + (float) thumbWidth / 2;
            float y2 = cy + (float) thumbBoxSize / 2 - (float) thumbBoxBottomGap;
            float y1 = y2 - (float) RulerSeekBar.thumbBoxHeight;
            canvas.drawRoundRect(x2, y1, x3, y2, thumbCornerRadius, thumbCornerRadius, paint);
        }

        /**
         * Limits x to the span between the first and last dots.
         */
        final float clampToRange(float x) {
            float x1 = getDotX(0);
            float x2 = getDotX(valueCount - 1);
            if (x < x1) {
                x = x1;
            } else if (x > x2) {
                x = x2;
            }
            return x;
        }

        final int getBoxSize() {
            return this.boxSize;
        }

        private void suspend() {
            this.isSuspend = true;
        }

        private void resume() {
            this.isSuspend = false;
        }

        // true when the given label range does not overlap the current value label
        private boolean isInRange(float labelLeft, float labelRight) {
            if (this.isSuspend) {
                return true;
            }

            return (labelLeft - rangeMargin >= thumbRangeX2) || (labelRight + rangeMargin <= thumbRangeX1);
        }

        /**
         * The marker never leaves the span between the first and last dots, so index -1 puts it on
         * the first dot.
         */
        private void moveTo(float x) {
            this.centerX = clampToRange(x);
        }

        public final float getCenterX() {
            return this.centerX;
        }
    }
}
