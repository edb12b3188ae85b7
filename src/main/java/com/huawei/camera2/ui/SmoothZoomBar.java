/*
 * Draws a zoom ruler of evenly spaced ticks with a draggable thumb, and turns touches on it, and
 * on separate minus and plus wrap buttons, into camera zoom ratios while a recording mode is
 * active. While a finger drags, the thumb's offset from the bar centre, as a fraction of half the
 * ruler, scales a step proportional to the current zoom. That step is applied either by a
 * self-reposting runnable on a main-looper handler or through SmoothZoomController, chosen by
 * CustomConfigurationUtil.isSmoothZoomSupport. The wrap buttons step the zoom once on click,
 * repeat it on long press, and slide aside while the thumb nears their end of the ruler. curZoom,
 * minZoom and maxZoom are shared by every path, and each new value reaches the listener through
 * onZoomChange. onSwitchInRecordingMode looks up the wrap views, attaches their touch listeners
 * and builds their animators, all of which the wrap and thumb paths use afterwards.
 */
package com.huawei.camera2.ui;

import app.anim.AnimationInterpolator;
import anim.WrapInterpolator;
import app.mode22.TypefaceUtil;
import app.shortcut.AltProductUtil;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.ui.render.OnHalDynamicChangeListener;
import com.huawei.camera2.ui.render.OnZoomChangeListener;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;

import zoom.ZoomCapabilityManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class SmoothZoomBar extends View implements OnUiTypeChangedCallback,
        SmoothZoomController.ZoomStopListener {
    private static final String TAG = "SmoothZoomBar";
    /**
     * Passed as the ratio argument of onHalDynamicChange by setHalDynamicState, alongside the
     * dynamic flag.
     */
    private static final float UNVALID_ZOOM_RATIO = -1.0f;
    /**
     * Scale used by the wrap step when zoom precision is disabled: both values are cast to int
     * after multiplying by 1000, which truncates them to thousandths.
     */
    private static final int UI_ROUND_VALUE = 1000;
    /**
     * Both the distance a wrap button slides when the thumb comes near, and the margin in the
     * thumb's close-to-end tests.
     */
    private static final float RULE_CTRL_SPACE = AppUtil.dpToPixel(12);
    private static final String REPORT_TYPE_SMOOTH_BAR = "smoothBar";
    /**
     * Used as both corner radii of the thumb's rounded rectangle.
     */
    private static final int SELECTED_THUMB_DOT_SHADOW_RADIUS = AppUtil
            .dpToPixel(2.0f);

    private static final float SMALL_ZOOM_SEGMENT_WIDTH = AppUtil
            .dpToPixel(1.5f);

    private static final float SMALL_ZOOM_SEGMENT_HEIGHT = AppUtil
            .dpToPixel(5f);

    /**
     * Normal ticks span half of this value, so they are as tall as SMALL_ZOOM_SEGMENT_HEIGHT,
     * centred on centerY. The centre tick uses the full value.
     */
    private static final float CENTER_ZOOM_SEGMENT_HEIGHT = SMALL_ZOOM_SEGMENT_HEIGHT * 2;

    private static final float DRAG_ZOOM_SEGMENT_WIDTH = SMALL_ZOOM_SEGMENT_WIDTH * 2;

    /**
     * Thumb bar is 3 dp wide and 20 dp tall. With DRAG_SEGMENT_TOP_Y_RATIO it reaches 16.5 dp
     * above centerY and 3.5 dp below it.
     */
    private static final float DRAG_ZOOM_SEGMENT_HEIGHT = SMALL_ZOOM_SEGMENT_HEIGHT * 4;

    /**
     * The centre tick's top sits 0.75 × 10 dp = 7.5 dp above centerY and its bottom 2.5 dp below,
     * so it stands taller than the others mostly upward.
     */
    private static final float CENTER_SEGMENT_TOP_Y_RATIO = .75f;

    private static final float DRAG_SEGMENT_TOP_Y_RATIO = .825f;

    /**
     * Shared delay: immersion mode starts this long after a thumb press, and a wrap press counts
     * as a long press after the same wait.
     */
    private static final int IMMERSION_DELAY_MILLIS = 300;

    /**
     * Gap between the thumb's top and the anchor point of the zoom text drawn in the INIT state.
     */
    private static final float ZOOM_TEXT_HEIGHT = AppUtil.dpToPixel(14);

    /**
     * Duration of each wrap slide-out or slide-back animation.
     */
    private static final long WRAP_ANIMATOR_DURATION = 100L;

    /**
     * Zoom ratio shown and stepped by this bar. It is written by the thumb runnable, the wrap
     * steps, the smooth-zoom stop feedback and setCurrentZoom.
     */
    private float curZoom;

    private float minZoom;

    private float maxZoom;

    /**
     * Container of the smooth zoom controls, looked up lazily from the activity by id.
     */
    private LinearLayout smoothZoomControl;

    private ImageView subWrap;

    private ImageView addWrap;

    /**
     * Main-looper handler that runs every delayed runnable below. Its only handled message, what =
     * 2, clears the HAL dynamic state.
     */
    private Handler handler;

    /**
     * Used when smooth zoom is not supported: applies one thumb-driven step per run and reposts
     * itself until the finger lifts.
     */
    private Runnable thumbControlRunnable;

    private Runnable thumbImmersionRunnable;

    /**
     * Repeats the minus step for as long as each step succeeds. ACTION_UP or CANCEL on a wrap
     * removes it.
     */
    private Runnable subWrapLooper;

    private Runnable addWrapLooper;

    /**
     * Posted with IMMERSION_DELAY_MILLIS on a wrap's ACTION_DOWN. If it runs before the finger
     * lifts, the press is a long press and the looper starts.
     */
    private Runnable subWrapLongPressRunnable;

    private Runnable addWrapLongPressRunnable;

    private SmoothZoomController smoothZoomController;

    private OnZoomChangeListener zoomChangeListener;

    private CameraService cameraService;

    private ZoomBar zoomBar;

    private String curMode;

    /**
     * True on press and after release, cleared by the first in-ruler move, so each drag starts its
     * zoom driver exactly once.
     */
    private boolean isFirstMoveComing;

    /**
     * Target the smooth controller is given by the start feedback and that the stop feedback
     * commits to curZoom.
     */
    private float tmpZoomForSmoothController;

    /**
     * Last type reported through onUiType. LAND_PAD and TAH_FULL ignore layout direction in the
     * thumb ratio and wrap offsets.
     */
    private UiType uiType;

    /**
     * Slides the minus wrap. Its property switches between translationX and translationY depending
     * on the folded state.
     */
    private ObjectAnimator subWrapAnimator;

    private ObjectAnimator addWrapAnimator;

    public enum Wrap {
        SUB,ADD
    }

    /**
     * Touch-down time, then the duration of the zoom gesture
     */
    private long zoomMoveDurationTime = 0;

    /**
     * Display the current screen direction
     */
    private int orientation = 0;

    /**
     * -1 under right-to-left layout, so that outside the landscape types a thumb moved to the
     * right lowers the zoom and the wrap offsets mirror.
     */
    private float direction = AppUtil.isLayoutDirectionRtl() ? -1.f : 1.f;

    private UiServiceInterface uiService;

    private OnHalDynamicChangeListener halDynamicChangeListener;

    /**
     * Set in onLayout to half the view width. The ruler, the thumb and the ratio all measure from
     * it.
     */
    private float centerX;

    private float centerY;

    private DotsRuler dotsRuler;

    private Thumb thumb;

    /**
     * Set when a long-press runnable fires and cleared on the next wrap ACTION_DOWN. On release it
     * decides between a single click step and the report label.
     */
    private boolean isWrapEnterLongPress;

    /**
     * Slide offsets: the minus wrap moves 12 dp toward negative X (or positive Y when folded), the
     * plus wrap 12 dp toward positive X, before direction is applied.
     */
    private float subWrapTranslatedX = -RULE_CTRL_SPACE;

    private float subWrapTranslatedY = -RULE_CTRL_SPACE;

    private float addWrapTranslatedX = RULE_CTRL_SPACE;

    /**
     * Draws 25 ticks across the whole view width, with index 12 taller as the centre mark. It
     * records the outer tick edges that bound where thumb touches are accepted.
     */
    static class DotsRuler {
        /**
         * Alpha out of 255 for unselected ticks. The move and up handlers reset it to the same 76.
         */
        private static final int SEGMENTS_DEFAULT_ALPHA = 76;

        private static final int SEGMENTS_TOTAL_COUNT = 25;

        private SmoothZoomBar smoothZoomBar;

        private Paint paintNormalSegment;

        private Paint paintSelectSegment;

        /**
         * View width. The thumb uses it to judge nearness to the right end.
         */
        private float totalWidth;

        private float rulerLength;

        /**
         * Left edge of tick 0 and right edge of tick 24. Only onDraw writes them, so they read 0
         * until the first draw.
         */
        private float startLeft;

        /**
         * With rulerLength equal to the width these are simply 0 and the view width. The up
         * handler clamps the release x to them.
         */
        private float leftEnd;

        private float rightEnd;

        private float endRight;

        /**
         * width / 24: the 25 ticks have 24 gaps, so tick 0 is centred on x = 0 and tick 24 on x =
         * width.
         */
        private float segmentSpace;

        DotsRuler(SmoothZoomBar smoothZoomBar) {
            this.smoothZoomBar = smoothZoomBar;
            initNormalSegmentPaint();
            initSelectSegmentPaint();
        }

        private void initNormalSegmentPaint() {
            paintNormalSegment = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintNormalSegment.setAntiAlias(true);
            paintNormalSegment.setStrokeWidth(ZoomUtils.THUMB_STROKE_WIDTH);
            paintNormalSegment.setColor(Color.WHITE);
            paintNormalSegment.setStyle(Paint.Style.FILL);
            // Shadow colour 0 is fully transparent, so unselected ticks draw with no visible
            // shadow.
            paintNormalSegment.setShadowLayer(2.f, 0.f, 0.f, 0x0);
            paintNormalSegment.setAlpha(SEGMENTS_DEFAULT_ALPHA);
        }

        private void initSelectSegmentPaint() {
            paintSelectSegment = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintSelectSegment.setAntiAlias(true);
            paintSelectSegment.setColor(Color.WHITE);
            paintSelectSegment.setStyle(Paint.Style.FILL);
            // LIGHTEN keeps the brighter of tick and background, so highlighted ticks drawn over
            // the normal ones are not darkened.
            paintSelectSegment.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.LIGHTEN));
            paintSelectSegment.setAlpha(0xff);
            paintSelectSegment.setPathEffect(new CornerPathEffect(1.f));
            paintSelectSegment.setShadowLayer(2.f, 0.f, 0.f, 0x99000000);
        }

        /**
         * Every tick is drawn; the drag highlight is added separately by Thumb.drawDrageSegment.
         */
        public void onDraw(Canvas canvas) {
            if (canvas == null) {
                return;
            }
            for (int i = 0; i < SEGMENTS_TOTAL_COUNT; ++i) {
                float left;
                float right;
                float top;
                float bottom;

                // Normal ticks span centerY ± CENTER_ZOOM_SEGMENT_HEIGHT / 4, which is ±2.5 dp.
                top = smoothZoomBar.centerY
                        - CENTER_ZOOM_SEGMENT_HEIGHT / 2.f / 2.f;
                bottom = smoothZoomBar.centerY
                        + CENTER_ZOOM_SEGMENT_HEIGHT / 2.f / 2.f;
                // Tick i is centred at segmentSpace × i. For example, width 480 px and a 3 px tick
                // width give space 20, so tick 0 spans -1.5..1.5 and tick 24 spans 478.5..481.5,
                // overhanging both edges by half a tick. The halving divide rounds HALF_UP at the
                // scale of the width value.
                left = BigDecimal.valueOf(segmentSpace)
                        .multiply(BigDecimal.valueOf(i))
                        .add(BigDecimal.valueOf(0))
                        .subtract(BigDecimal.valueOf(SMALL_ZOOM_SEGMENT_WIDTH)
                                .divide(BigDecimal.valueOf(2), RoundingMode.HALF_UP))
                        .floatValue();
                right = BigDecimal.valueOf(segmentSpace)
                        .multiply(BigDecimal.valueOf(i))
                        .add(BigDecimal.valueOf(0))
                        .add(BigDecimal.valueOf(SMALL_ZOOM_SEGMENT_WIDTH)
                                .divide(BigDecimal.valueOf(2), RoundingMode.HALF_UP))
                        .floatValue();
                // Index 12 is the middle of 0..24. Both branches use the same paint; only the
                // raised top differs.
                if (i == 12) {
                    top = smoothZoomBar.centerY
                            - CENTER_ZOOM_SEGMENT_HEIGHT * CENTER_SEGMENT_TOP_Y_RATIO;
                    canvas.drawRect(left, top, right, bottom, paintNormalSegment);
                } else {
                    canvas.drawRect(left, top, right, bottom, paintNormalSegment);
                }
                // The touch bounds are captured here, so they track the latest drawn layout.
                if (i == 0) {
                    startLeft = left;
                }
                if (i == (SEGMENTS_TOTAL_COUNT - 1)) {
                    endRight = right;
                }
            }
        }

        /**
         * Runs from the outer onLayout after centerX is set, because leftEnd and rightEnd depend
         * on it.
         */
        private void onLayout() {
            totalWidth = smoothZoomBar.getWidth();
            rulerLength = smoothZoomBar.getWidth();
            leftEnd = smoothZoomBar.centerX - rulerLength / 2.0f;
            rightEnd = smoothZoomBar.centerX + rulerLength / 2.0f;
            segmentSpace = rulerLength / (SEGMENTS_TOTAL_COUNT - 1);
        }

        /**
         * Inclusive bounds: a touch exactly on an outer tick edge still counts as inside.
         */
        private boolean isInRuler(float curPosX) {
            return (curPosX >= this.getStartLeft())
                    && (curPosX <= this.getEndRight());
        }

        public float getStartLeft() {
            return startLeft;
        }

        public float getEndRight() {
            return endRight;
        }

        public float getLeftEnd() {
            return leftEnd;
        }

        public float getRightEnd() {
            return rightEnd;
        }

        public float getSegmentSpace() {
            return segmentSpace;
        }

        public int getSegmentsTotalCount() {
            return SEGMENTS_TOTAL_COUNT;
        }
    }

    /**
     * Holds the thumb's x, state and radius and draws it. At rest (INIT) it shows the zoom text at
     * the centre; while pressed or sliding it highlights the ticks from the centre out to the
     * thumb.
     */
    static class Thumb {
        private static final long THUMB_ANIMATOR_DURATION = 300L;

        private SmoothZoomBar smoothZoomBar;

        private ZoomUtils.State state;

        private float lastPosX;

        private float curPosX;

        /**
         * Hit-test half-width used outside INIT. The return animator shrinks or grows it toward
         * the default radius.
         */
        private float curRaduis;

        private Paint paintTarget;

        private Paint paintText;

        private ValueAnimator thumbMoveAnimator;

        /**
         * Endpoints of the return animation, set by startAnimator just before it starts.
         */
        private float animatorStartPos;

        private float animatorEndPos;

        Thumb(SmoothZoomBar smoothZoomBar) {
            this.smoothZoomBar = smoothZoomBar;
            initTargetPaint();
            initTextPaint();
            initThumbMoveAnimator();
            setState(ZoomUtils.State.INIT);
        }

        /**
         * The thumb is the same rounded bar in every state. In INIT the zoom text is added above
         * it; in OPEN and SLIDE the highlighted ticks are drawn first, so the bar paints over
         * them.
         */
        @SuppressLint("DrawAllocation")
        private void onDraw(Canvas canvas) {
            float left = curPosX - DRAG_ZOOM_SEGMENT_WIDTH / 2f;
            float top = smoothZoomBar.centerY
                    - DRAG_ZOOM_SEGMENT_HEIGHT * DRAG_SEGMENT_TOP_Y_RATIO;
            float right = curPosX + DRAG_ZOOM_SEGMENT_WIDTH / 2f;
            float bottom = smoothZoomBar.centerY
                    + DRAG_ZOOM_SEGMENT_HEIGHT * (1 - DRAG_SEGMENT_TOP_Y_RATIO);
            switch (state) {
            case INIT:
                canvas.drawRoundRect(left, top, right, bottom,
                        SELECTED_THUMB_DOT_SHADOW_RADIUS,
                        SELECTED_THUMB_DOT_SHADOW_RADIUS, paintTarget);
                Log.debug(TAG, "On Draw smoothZoomBar.orientation = "
                        + smoothZoomBar.orientation);
                // if the screen rotates 90 degrees by folded
                int orientationDegree =
                        AltProductUtil.isAltaFolded() ? smoothZoomBar.orientation + 90
                        : smoothZoomBar.orientation;
                // The text is anchored at the bar centre, ZOOM_TEXT_HEIGHT above the thumb top.
                // The orientation angle gains 90 degrees when AltProductUtil.isAltaFolded() holds.
                ZoomUtils.drawSmoothZoomText(
                        canvas,
                        paintText,
                        new ThumbCircleDrawInfo(new PointF(
                                smoothZoomBar.centerX, top - ZOOM_TEXT_HEIGHT),
                                smoothZoomBar.curZoom, smoothZoomBar.minZoom,
                                smoothZoomBar.getScaleY(), orientationDegree));
                Log.debug(TAG, "On Draw smoothZoomBar.orientation = "
                        + smoothZoomBar.orientation);
                break;
            case OPEN:
            case SLIDE:
                drawDrageSegment(canvas);
                canvas.drawRoundRect(left, top, right, bottom,
                        SELECTED_THUMB_DOT_SHADOW_RADIUS,
                        SELECTED_THUMB_DOT_SHADOW_RADIUS, paintTarget);
                break;
            default:
                break;
            }
        }

        /**
         * Walks outward from the centre tick toward the thumb side, at most 13 ticks, and stops at
         * the first tick lying wholly past the thumb. Example: width 480, space 20, tick width 3,
         * thumb at 300: ticks at 240, 260, 280 and 300 are highlighted, and 320 (318.5..321.5)
         * breaks the loop.
         */
        private void drawDrageSegment(Canvas canvas) {
            float startPosX = curPosX;
            float centerPostion = smoothZoomBar.centerX;

            // draw the selected segments from the center of the ruler
            // toward the thumb position
            int segmentLeftPosition;
            for (segmentLeftPosition = 0; segmentLeftPosition < (smoothZoomBar.dotsRuler
                    .getSegmentsTotalCount() / 2 + 1); ++segmentLeftPosition) {
                float left;
                float right;
                float top;
                float bottom;
                // A thumb exactly at the centre takes this left-hand branch and highlights only
                // the centre tick.
                if ((smoothZoomBar.centerX >= startPosX)) {
                    left = centerPostion - smoothZoomBar.dotsRuler.getSegmentSpace()
                            * segmentLeftPosition - (SMALL_ZOOM_SEGMENT_WIDTH) / 2f + 0;
                    right = centerPostion - smoothZoomBar.dotsRuler.getSegmentSpace()
                            * segmentLeftPosition + (SMALL_ZOOM_SEGMENT_WIDTH) / 2f
                            + 0;
                    if (left <= startPosX && right <= startPosX) {
                        Log.error(TAG, "zoom reduce,left=" + left + ";right="
                                + right + ";endX=" + startPosX);
                        break;
                    }
                } else {
                    left = segmentLeftPosition * smoothZoomBar.dotsRuler.getSegmentSpace()
                            + centerPostion - (SMALL_ZOOM_SEGMENT_WIDTH) / 2f + 0;
                    right = segmentLeftPosition * smoothZoomBar.dotsRuler.getSegmentSpace()
                            + centerPostion + (SMALL_ZOOM_SEGMENT_WIDTH) / 2f + 0;
                    if (left >= startPosX && right >= startPosX) {
                        Log.error(TAG, "zoom add,left=" + left + ";right="
                                + right + ";endX=" + startPosX);
                        break;
                    }
                }
                top = smoothZoomBar.centerY
                        - CENTER_ZOOM_SEGMENT_HEIGHT / 2f / 2f;
                bottom = smoothZoomBar.centerY + CENTER_ZOOM_SEGMENT_HEIGHT
                        / 2.f / 2.f;
                // The first highlighted tick is the centre one, so it gets the same raised top as
                // in DotsRuler.
                if (segmentLeftPosition == 0) {
                    top = smoothZoomBar.centerY
                            - CENTER_ZOOM_SEGMENT_HEIGHT * CENTER_SEGMENT_TOP_Y_RATIO;
                }
                canvas.drawRect(left, top, right, bottom,
                        smoothZoomBar.dotsRuler.paintSelectSegment);
            }
        }

        private void initTargetPaint() {
            paintTarget = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintTarget.setStyle(Paint.Style.FILL);
            // Colour comes from the zoom_btn resource, then alpha is forced to opaque.
            paintTarget.setColor(smoothZoomBar.getContext().getColor(
                    R.color.zoom_btn));
            paintTarget.setAlpha(255);
            paintTarget.setAntiAlias(true);
        }

        private void initTextPaint() {
            paintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paintText.setColor(Color.WHITE);
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setShadowLayer(2.0f, 0.0f, 0.0f, 0x99000000);
            paintText.setTypeface(TypefaceUtil.getRegularTypeface());
            paintText.setFakeBoldText(false);
        }

        /**
         * Drives the release animation. rate runs 0 to 1; state stays SLIDE until rate equals 1
         * and then becomes INIT. Each frame moves curPosX along the start-to-end line, eases the
         * radius from the selected to the default size, redraws, and pulls the wraps back. state
         * is assigned directly rather than through setState, so frames do not snap the thumb to
         * the centre.
         */
        private void initThumbMoveAnimator() {
            thumbMoveAnimator = ValueAnimator.ofFloat(0, 1);
            thumbMoveAnimator.setInterpolator(new AnimationInterpolator());
            thumbMoveAnimator.setDuration(THUMB_ANIMATOR_DURATION);
            thumbMoveAnimator
            .addUpdateListener(animation -> {
                float rate = (float) animation
                        .getAnimatedValue();
                state = MathUtil.floatEqual(rate, 1) ? ZoomUtils.State.INIT
                        : ZoomUtils.State.SLIDE;
                lastPosX = curPosX;
                curPosX = (animatorEndPos - animatorStartPos) * rate
                        + animatorStartPos;
                curRaduis = (ZoomUtils.THUMB_RADIUS_DEFAULT - ZoomUtils.THUMB_RADIUS_SELECTED) * rate
                        + ZoomUtils.THUMB_RADIUS_SELECTED;
                smoothZoomBar.invalidate();
                smoothZoomBar.checkAndMoveWrapOnUpEvent();
            });
        }

        /**
         * The first animation frame sets curPosX to posX, overriding the centre position that
         * setState(INIT) wrote just before.
         */
        private void startAnimator(float posX, float dstX) {
            animatorStartPos = posX;
            animatorEndPos = dstX;
            thumbMoveAnimator.start();
        }

        /**
         * Only a resting thumb is recentred, so a layout pass during a drag keeps the finger
         * position.
         */
        private void onLayout() {
            if (state == ZoomUtils.State.INIT) {
                curPosX = smoothZoomBar.centerX;
                lastPosX = smoothZoomBar.centerX;
                curRaduis = ZoomUtils.THUMB_RADIUS_DEFAULT;
            }
        }

        private void setCurPosX(float curPosX) {
            lastPosX = this.curPosX;
            this.curPosX = curPosX;
            Log.debug(TAG, "setCurPosX lst:" + lastPosX + " cur:" + this.curPosX);
        }

        /**
         * Every state other than INIT uses the selected radius. INIT also restores the default
         * radius and puts the thumb back at the centre.
         */
        private void setState(ZoomUtils.State s) {
            state = s;
            curRaduis = ZoomUtils.THUMB_RADIUS_SELECTED;
            if (state == ZoomUtils.State.INIT) {
                curRaduis = ZoomUtils.THUMB_RADIUS_DEFAULT;
                setCurPosX(smoothZoomBar.centerX);
            }
        }

        /**
         * Returns roughly -1..1: offset from the centre over half the ruler. Example: width 480,
         * thumb at 360 gives (360 - 240) / 240 = 0.5. Under right-to-left layout outside the
         * landscape types it becomes -0.5, so the same drag zooms out.
         */
        private float calcRatio() {
            return ((curPosX - smoothZoomBar.centerX) / (smoothZoomBar.dotsRuler.rulerLength / 2f))
                    * (isCurLandScape(smoothZoomBar.uiType) ? 1.f : smoothZoomBar.direction);
        }

        /**
         * Strict inequalities: a point exactly one radius from the thumb counts as outside. INIT
         * always tests with the default radius.
         */
        private boolean isPointInThumbCircle(float curPosX) {
            boolean insideImmersionCircle = false;
            boolean insideCircle = false;
            if (state == ZoomUtils.State.INIT) {
                insideImmersionCircle = (curPosX > (this.curPosX - ZoomUtils.THUMB_RADIUS_DEFAULT)
                        && curPosX < (this.curPosX + ZoomUtils.THUMB_RADIUS_DEFAULT));
            }
            if (state != ZoomUtils.State.INIT) {
                insideCircle = curPosX > (this.curPosX - curRaduis)
                        && curPosX < (this.curPosX + curRaduis);
            }
            return insideCircle || insideImmersionCircle;
        }

        /**
         * Landscape types always place the minus wrap at the left end. Other types follow layout
         * direction, mirroring to the right end under right-to-left.
         */
        private boolean isCloseToSubWrap() {
            if (isCurLandScape(smoothZoomBar.uiType)) {
                return isCloseToLeftEnd();
            } else {
                return AppUtil.isLayoutDirectionRtl() ? isCloseToRightEnd() : isCloseToLeftEnd();
            }
        }

        private boolean isCloseToAddWrap() {
            if (isCurLandScape(smoothZoomBar.uiType)) {
                return isCloseToRightEnd();
            } else {
                return AppUtil.isLayoutDirectionRtl() ? isCloseToLeftEnd() : isCloseToRightEnd();
            }
        }

        /**
         * True only when curPosX is below THUMB_RADIUS_SELECTED minus 12 dp.
         */
        private boolean isCloseToLeftEnd() {
            return curPosX < (ZoomUtils.THUMB_RADIUS_SELECTED - RULE_CTRL_SPACE);
        }

        /**
         * Mirror of the left test: true when curPosX is above totalWidth - THUMB_RADIUS_SELECTED +
         * 12 dp.
         */
        private boolean isCloseToRightEnd() {
            return curPosX + ZoomUtils.THUMB_RADIUS_SELECTED - RULE_CTRL_SPACE > smoothZoomBar.dotsRuler.totalWidth;
        }
    }

    public SmoothZoomBar(Context context) {
        this(context, null);
    }

    public SmoothZoomBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The ruler and thumb are built first. Thumb's constructor calls setState(INIT), which reads
     * centerX while it is still 0; the first onLayout recentres it. The services come from the
     * activity's camera environment, so the context must provide one.
     */
    public SmoothZoomBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dotsRuler = new DotsRuler(this);
        thumb = new Thumb(this);
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 2:
                    setHalDynamicState(false);
                    break;
                default:
                    Log.verbose(TAG, "Unhandled message: " + msg.what);
                }
            }
        };
        smoothZoomController = new SmoothZoomController(getContext());
        uiService = ActivityUtil.getCameraEnvironment(getContext()).get(
                UiServiceInterface.class);
        cameraService = ActivityUtil.getCameraEnvironment(getContext()).get(
                CameraService.class);
        isWrapEnterLongPress = false;
        // Reposts itself after a delay that ZoomUtils derives from the current zoom, for as long
        // as handleOnClickWrapEvent reports that a step was applied.
        subWrapLooper = () -> {
            if (handleOnClickWrapEvent(Wrap.SUB)) {
                handler.postDelayed(this.subWrapLooper,
                        ZoomUtils.getCaptureStateCommandDelay(getContext(),
                                this.curZoom));
            }
        };

        addWrapLooper = () -> {
            if (handleOnClickWrapEvent(Wrap.ADD)) {
                handler.postDelayed(this.addWrapLooper,
                        ZoomUtils.getCaptureStateCommandDelay(getContext(),
                                this.curZoom));
            }
        };
        // Marks the press as long before starting the looper, so the release skips the extra click
        // step.
        subWrapLongPressRunnable = () -> {
            wrapLongPressPreprocess();
            handler.post(this.subWrapLooper);
        };
        addWrapLongPressRunnable = () -> {
            wrapLongPressPreprocess();
            handler.post(this.addWrapLooper);
        };
        // One drag step: delta = ratio × curZoom × SMOOTH_ZOOM_CHANGE_COEF, clamped to the zoom
        // range and rounded by ZoomUtils. Because the step scales with curZoom, ratio 0.5 at zoom
        // 4 moves twice as far as at zoom 2. It stops without reposting once curZoom falls outside
        // the range.
        thumbControlRunnable = () -> {
            if (isInvalidCurZoom()) {
                return;
            }
            float ratio = thumb.calcRatio();
            float deltaZoom = ratio * calcMaxZoomDelta(this.curZoom);
            float tmp = MathUtil.clamp(this.curZoom + deltaZoom,
                    this.minZoom, this.maxZoom);
            this.curZoom = ZoomUtils
                    .roundSpecialZoomValueForWideLenSkip(tmp);
            Log.debug(TAG, "thumbControlRunnable run");
            ZoomUtils.showCenterZoomTips(uiService, this.curZoom, this.minZoom);
            onZoomChange(this.curZoom);
            handler.postDelayed(
                    this.thumbControlRunnable,
                    ZoomUtils.getCaptureStateCommandDelay(getContext(),
                            this.curZoom));
        };
        thumbImmersionRunnable = () -> {
            uiService.enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
        };
        // Registers the bar's accessibility label through AccessibilityUtil, passing false and
        // true as its two flags.
        AccessibilityUtil.changeClickAndLongPressAccessibility(this, null,
                AppUtil.getString(R.string.app_accessibility_zoom_scroller),
                false, true);
    }

    /**
     * Largest step a full-edge thumb gives per tick: proportional to the current zoom, so stepping
     * is geometric rather than linear.
     */
    private float calcMaxZoomDelta(float curZoom) {
        return curZoom * ZoomUtils.SMOOTH_ZOOM_CHANGE_COEF;
    }

    /**
     * Ruler first, then thumb, so the thumb and its highlight draw over the plain ticks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dotsRuler.onDraw(canvas);
        thumb.onDraw(canvas);
    }

    /**
     * The centre must be set before the ruler and thumb lay out, since both read centerX and
     * centerY.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() * 0.5f;
        centerY = getHeight() * 0.5f;
        dotsRuler.onLayout();
        thumb.onLayout();
    }

    /**
     * Sticky, so registering in onSwitchInRecordingMode delivers the last known orientation at
     * once. The orientation only affects the angle of the zoom text.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(
            @NonNull GlobalChangeEvent.OrientationChanged event) {
        orientation = event.getOrientationChanged();
        postInvalidate();
    }

    /**
     * Redraws the bar after its zoom parameters changed; posted through DispatchRunnable.
     *
     * @param bar the bar
     */
    public static void runOnParameterChanged(SmoothZoomBar bar) {
        bar.invalidate();
    }

    /**
     * Only ratios whose trigger type is "twoFinger" are mirrored into curZoom; every other trigger
     * is ignored. The redraw runs on the main thread through HandlerThreadUtil.
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(
            @NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        if (event == null) {
            return;
        }
        if ("twoFinger".equals(event.getTriggerType())) {
            setCurrentZoom(event.getRatio());
            HandlerThreadUtil.runOnMainThread(() -> invalidate());
        }
    }

    /**
     * Values outside minZoom..maxZoom are dropped silently. An accepted value reaches the listener
     * with true, sets the HAL dynamic state and is announced for accessibility.
     */
    private void onZoomChange(float newZoom) {
        Log.debug(TAG, "onZoomChange: " + newZoom);
        if (zoomChangeListener == null) {
            Log.error(TAG, "zoomChangeListener is null");
            return;
        }
        if (newZoom < minZoom || newZoom > maxZoom) {
            return;
        }
        zoomChangeListener.onZoomChange(newZoom, true);
        setHalDynamicState(true);
        Log.debug(TAG, "video recording zoom changed!");
        ZoomUtils.announceZoomValue(this, newZoom, minZoom);
    }

    /**
     * Any smooth zoom in progress is cancelled before the view state is saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Log.debug(TAG, "onSaveInstanceState");
        smoothZoomController.cancelZoom();
        return super.onSaveInstanceState();
    }

    /**
     * Resolves both views lazily from the activity. The zoom bar is hidden only when the range is
     * not a single value.
     */
    public void hideZoomBarInRecording(Activity activity) {
        if (activity == null) {
            return;
        }
        if (smoothZoomControl == null) {
            smoothZoomControl = (LinearLayout) activity
                    .findViewById(R.id.smooth_ctrl_zoom);
        }
        if (zoomBar == null) {
            zoomBar = (ZoomBar) activity.findViewById(R.id.zoombar);
        }
        if (smoothZoomControl == null || zoomBar == null) {
            return;
        }
        if (!MathUtil.floatEqual(minZoom, maxZoom)) {
            Log.debug(TAG, "hideZoomBarInRecording");
            zoomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Casts context to Activity for the view lookups and registers this bar on the event bus,
     * which delivers the sticky orientation and zoom events. A single-value range hides the
     * controls. Otherwise either ZoomBar handles recording itself, or the smooth controls are
     * shown and the wrap listeners and animators are set up. When hot zoom switching is
     * unsupported, the minimum is forced to 1 and the controls are hidden if curZoom is below 1.
     */
    public void onSwitchInRecordingMode(@NonNull Context context, String mode) {
        //set SmoothZoomBar content description.
        setContentDescription(
                ZoomUtils.getAnnounceZoomValue(this, curZoom, minZoom));
        ActivityUtil.getBus(context).register(this);
        curMode = mode;
        if (smoothZoomControl == null) {
            smoothZoomControl = (LinearLayout) ((Activity) context)
                    .findViewById(R.id.smooth_ctrl_zoom);
        }
        smoothZoomController.setZoomStopListener(this);
        if (zoomBar == null) {
            zoomBar = (ZoomBar) ((Activity) context).findViewById(R.id.zoombar);
        }

        // Registered before the visibility logic, so later UiType changes reach onUiType.
        uiService.addUiTypeCallback(this);
        if (smoothZoomControl != null && zoomBar != null) {
            if (MathUtil.floatEqual(minZoom, maxZoom)) {
                smoothZoomControl.setVisibility(View.GONE);
            } else {
                if (UiUtil.isNewZoomSupported()) {
                    zoomBar.onSwitchInRecordingMode();
                } else {
                    smoothZoomControl.setVisibility(View.VISIBLE);
                    zoomBar.setVisibility(View.INVISIBLE);
                    zoomBar.setUseSmoothZoomBar(true);
                    setWrapListener(context);
                    setWrapAnimator();
                }
            }
        }
        if (!CameraMtkUtil.isHotZoomSwitchSupported(cameraService)) {
            setMinZoom(1f);
            // current zoom < 1 ,hide smooth zoom bar
            if (smoothZoomControl != null && curZoom < 1f) {
                smoothZoomControl.setVisibility(View.GONE);
            }
        }
    }

    private void setWrapAnimator() {
        if (subWrapAnimator == null) {
            subWrapAnimator = new ObjectAnimator();
            subWrapAnimator.setTarget(subWrap);
            subWrapAnimator.setPropertyName("translationX");
            subWrapAnimator.setDuration(WRAP_ANIMATOR_DURATION);
            subWrapAnimator.setInterpolator(new WrapInterpolator());
        }
        if (addWrapAnimator == null) {
            addWrapAnimator = new ObjectAnimator();
            addWrapAnimator.setTarget(addWrap);
            addWrapAnimator.setPropertyName("translationX");
            addWrapAnimator.setDuration(WRAP_ANIMATOR_DURATION);
            addWrapAnimator.setInterpolator(new WrapInterpolator());
        }
    }

    /**
     * Reverses onSwitchInRecordingMode: unregisters from the bus and the UI type callbacks, hides
     * the smooth controls (or calls ZoomBar.hide on the new zoom path), and makes the regular zoom
     * bar visible and no longer bound to this bar.
     */
    public void onSwitchOutRecordingMode(Context context) {
        ActivityUtil.getBus(context).unregister(this);
        if (smoothZoomControl == null) {
            smoothZoomControl = (LinearLayout) ((Activity) context)
                    .findViewById(R.id.smooth_ctrl_zoom);
        }
        if (zoomBar == null) {
            zoomBar = (ZoomBar) ((Activity) context).findViewById(R.id.zoombar);
        }
        if (smoothZoomControl != null && zoomBar != null) {
            if (UiUtil.isNewZoomSupported()) {
                zoomBar.hide();
            } else {
                smoothZoomControl.setVisibility(View.GONE);
            }
            zoomBar.setVisibility(View.VISIBLE);
            zoomBar.setUseSmoothZoomBar(false);
        }

        uiService.removeUiTypeCallback(this);
        if (!CameraMtkUtil.isHotZoomSwitchSupported(cameraService)) {
            setMinZoom(minZoom);
        }
    }

    /**
     * Returns true for every action, so this view keeps the whole gesture. zoomMoveDurationTime
     * holds the press timestamp until the up handler turns it into a duration.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float curPosX = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            zoomMoveDurationTime = SystemClock.elapsedRealtime();
            Log.debug(TAG, "smooth zoom bar action down zoomMoveDurationTime:"
                    + zoomMoveDurationTime);
            handleActionDownEvent(curPosX);
            break;
        case MotionEvent.ACTION_MOVE:
            handleActionMoveEvent(curPosX);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            handleActionUpEvent(curPosX);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Each wrap slides out when the thumb nears its end while the wrap sits at rest (translation
     * 0), and slides back when the thumb leaves while it sits at its full offset. A wrap caught
     * mid-animation matches neither exact check and is left alone. Example: left-to-right portrait
     * moves minus to -12 dp and plus to +12 dp; right-to-left portrait flips both signs.
     */
    private void checkAndMoveWrap() {
        float subWrapTranslatedX = this.subWrapTranslatedX * (isCurLandScape(this.uiType) ? 1.f : direction);
        float subWrapTranslatedY = this.subWrapTranslatedY * (isCurLandScape(this.uiType) ? 1.f : direction);
        // When folded the minus wrap slides along Y by the negated offset, +12 dp under direction
        // 1; the plus wrap always moves along X.
        if (AltProductUtil.isAltaFolded()) {
            subWrapAnimator.setPropertyName("translationY");
            if (thumb.isCloseToSubWrap()
                    && MathUtil.floatEqual(subWrap.getTranslationY(), 0)) {
                startWrapAnimation(subWrapAnimator, 0, -subWrapTranslatedY);
            }
            if (!thumb.isCloseToSubWrap()
                    && MathUtil.floatEqual(subWrap.getTranslationY(), -subWrapTranslatedY)) {
                startWrapAnimation(subWrapAnimator, -subWrapTranslatedY, 0);
            }
        } else {
            subWrapAnimator.setPropertyName("translationX");
            if (thumb.isCloseToSubWrap()
                    && MathUtil.floatEqual(subWrap.getTranslationX(), 0)) {
                startWrapAnimation(subWrapAnimator, 0, subWrapTranslatedX);
            }
            if (!thumb.isCloseToSubWrap()
                    && MathUtil.floatEqual(subWrap.getTranslationX(), subWrapTranslatedX)) {
                startWrapAnimation(subWrapAnimator, subWrapTranslatedX, 0);
            }
        }
        float addWrapTranslatedX =
                this.addWrapTranslatedX * (isCurLandScape(this.uiType) ? 1.f : direction);
        if (thumb.isCloseToAddWrap()
                && MathUtil.floatEqual(addWrap.getTranslationX(), 0)) {
            startWrapAnimation(addWrapAnimator, 0, addWrapTranslatedX);
        }
        if (!thumb.isCloseToAddWrap()
                && MathUtil.floatEqual(addWrap.getTranslationX(), addWrapTranslatedX)) {
            startWrapAnimation(addWrapAnimator, addWrapTranslatedX, 0);
        }
    }

    /**
     * Runs on every frame of the thumb's return animation. It only returns wraps that are fully
     * out, since the thumb is heading back to the centre.
     */
    private void checkAndMoveWrapOnUpEvent() {
        float subWrapTranslatedX = this.subWrapTranslatedX * (isCurLandScape(this.uiType) ? 1.f : direction);
        float subWrapTranslatedY = this.subWrapTranslatedY * (isCurLandScape(this.uiType) ? 1.f : direction);
        if (AltProductUtil.isAltaFolded()) {
            subWrapAnimator.setPropertyName("translationY");
            if (MathUtil.floatEqual(subWrap.getTranslationY(), -subWrapTranslatedY)) {
                startWrapAnimation(subWrapAnimator, -subWrapTranslatedY, 0);
            }
        } else {
            subWrapAnimator.setPropertyName("translationX");
            if (MathUtil.floatEqual(subWrap.getTranslationX(), subWrapTranslatedX)) {
                startWrapAnimation(subWrapAnimator, subWrapTranslatedX, 0);
            }
        }
        float addWrapTranslatedX =
                this.addWrapTranslatedX * (isCurLandScape(this.uiType) ? 1.f : direction);
        if (MathUtil.floatEqual(addWrap.getTranslationX(), addWrapTranslatedX)) {
            startWrapAnimation(addWrapAnimator, addWrapTranslatedX, 0);
        }
    }

    /**
     * A request that arrives while the animator is running is dropped with a warning rather than
     * restarting it, which is why the wrap checks run again on later moves and frames.
     */
    private void startWrapAnimation(ObjectAnimator animator, float start,
        float end) {
        if (animator.isRunning()) {
            Log.warn(TAG, "startWrapAnimation: animation is running");
            return;
        }
        animator.setFloatValues(start, end);
        animator.start();
    }

    /**
     * Presses outside the outer tick edges are ignored. Otherwise the thumb opens at the finger
     * and immersion mode is scheduled after 300 ms, cancelled if the finger lifts sooner. Quick
     * response 1 is requested for the press.
     */
    private void handleActionDownEvent(float curPosX) {
        Log.debug(TAG, "handleActionDownEvent: " + curPosX);
        if (!dotsRuler.isInRuler(curPosX)) {
            Log.warn(TAG, "handleActionDownEvent: Pos not in ruler");
            return;
        }
        thumb.setState(ZoomUtils.State.OPEN);
        thumb.setCurPosX(curPosX);
        isFirstMoveComing = true;
        //show the progress tips
        ZoomUtils.showCenterZoomTips(uiService, curZoom, minZoom);
        handler.removeCallbacks(thumbImmersionRunnable);
        handler.postDelayed(thumbImmersionRunnable, IMMERSION_DELAY_MILLIS);
        setZoomQuickResponse((byte) 1);
    }

    /**
     * A move outside the ruler pins the thumb at the nearer outer tick and returns before any zoom
     * driver starts. Inside, the thumb slides to the finger and the wraps are checked. Only the
     * first move of a gesture starts either the smooth controller or the repeating thumb runnable.
     */
    private void handleActionMoveEvent(float curPosX) {
        if (!dotsRuler.isInRuler(curPosX)) {
            if (curPosX > thumb.smoothZoomBar.centerX) {
                thumb.setCurPosX(thumb.smoothZoomBar.dotsRuler.getEndRight());
            }
            if (curPosX < thumb.smoothZoomBar.centerX) {
                thumb.setCurPosX(thumb.smoothZoomBar.dotsRuler.getStartLeft());
            }
            Log.warn(TAG, "handleActionMoveEvent: Pos not in ruler");
            return;
        }
        Log.debug(TAG, "handleActionMoveEvent");
        thumb.setState(ZoomUtils.State.SLIDE);
        thumb.setCurPosX(curPosX);
        checkAndMoveWrap();
        if (isFirstMoveComing) {
            isFirstMoveComing = false;
            if (CustomConfigurationUtil.isSmoothZoomSupport(getContext())) {
                // Handed to SmoothZoomController. It computes the target from the thumb's current
                // ratio, using the same formula as thumbControlRunnable.
                Runnable startFeedback = () -> {
                    tmpZoomForSmoothController =
                            ZoomUtils.roundSpecialZoomValueForWideLenSkip(MathUtil.clamp(curZoom +
                                    thumb.calcRatio() * calcMaxZoomDelta(curZoom), minZoom, maxZoom));
                    smoothZoomController.addZoomValue(tmpZoomForSmoothController, -1f);
                };
                // Commits the controller's last target to curZoom and shows and sends it.
                Runnable stopFeedback = () -> {
                    curZoom = tmpZoomForSmoothController;
                    Log.debug(TAG, "[Smooth Zoom] Consume zoom value: " + curZoom);
                    ZoomUtils.showCenterZoomTips(uiService, curZoom, minZoom);
                    onZoomChange(curZoom);
                };
                Log.debug(TAG, "[Smooth Zoom] Start thumb zooming.");
                // The current value is sent first, and any earlier smooth zoom is cancelled,
                // before the new slide zoom starts.
                onZoomChange(curZoom);
                smoothZoomController.cancelZoom();
                smoothZoomController.startSlideZoom(startFeedback, stopFeedback);
            } else {
                handler.postDelayed(this.thumbControlRunnable,
                        ZoomUtils.getCaptureStateCommandDelay(getContext(),
                                this.curZoom));
            }
        }
        dotsRuler.paintNormalSegment.setAlpha(76);
    }

    /**
     * The release x is clamped to 0..width before the thumb animates from it back to the centre.
     * Every zoom driver is then stopped, isFirstMoveComing is re-armed for the next drag,
     * immersion and the tip are dismissed, and the gesture is reported.
     */
    private void handleActionUpEvent(float curPosX) {
        Log.debug(TAG, "handleActionUpEvent");
        zoomMoveDurationTime = SystemClock.elapsedRealtime()
                - zoomMoveDurationTime;
        Log.debug(TAG,
                "smooth zoom bar action up zoomMoveDurationTime:"
                        + zoomMoveDurationTime);
        setZoomQuickResponse((byte) 0);
        curPosX = Math.min(Math.max(curPosX, dotsRuler.getLeftEnd()),
                dotsRuler.getRightEnd());
        thumb.setState(ZoomUtils.State.INIT);
        thumb.startAnimator(curPosX, centerX);

        // Also cancels when the controller still reports a slide zoom even though smooth zoom is
        // not supported.
        if (CustomConfigurationUtil.isSmoothZoomSupport(getContext())
                || smoothZoomController.isSlideZooming()) {
            // When thumb Stop moving, need to stop zoom animation or to pan the
            // zoom value
            smoothZoomController.cancelZoom();
        }
        handler.removeCallbacks(thumbImmersionRunnable);
        handler.removeCallbacks(thumbControlRunnable);
        isFirstMoveComing = true;
        //thumb exit bigger state , hide the zoom progress tips
        uiService.exitImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
        uiService.hideCenterTip();
        dotsRuler.paintNormalSegment.setAlpha(76);
        dotsRuler.paintNormalSegment.setShadowLayer(2.f,0.f,0.f,0x00000000);
        reportPoint("Circle", "Slide");
    }

    /**
     * Locale.ENGLISH keeps the two-decimal zoom text using a point as separator whatever the
     * device locale. The camera id sent is front or back as AppUtil.isBackForFrontCaptureState()
     * reports.
     */
    private void reportPoint(String posConstant, String actionConstant) {
        String logicMode = ConfigurationMap.getReportModeName(curMode);
        Locale locale = Locale.ENGLISH;
        String zoomRatio = String.format(locale, "%.2f", curZoom);
        ReporterWrap.atZoom(logicMode, REPORT_TYPE_SMOOTH_BAR, zoomRatio,
                AppUtil.isBackForFrontCaptureState() ? ConstantValue.CAMERA_FRONT_ID : ConstantValue.CAMERA_BACK_ID,
                        zoomMoveDurationTime);
        ReporterWrap.reportSmoothZoomUserEvent(logicMode, posConstant,
                actionConstant, zoomRatio);
    }

    /**
     * Press paths send 1 and release paths send 0. Without a listener the request is only logged.
     */
    private void setZoomQuickResponse(byte quick) {
        if (halDynamicChangeListener != null) {
            halDynamicChangeListener.onHalCustomZoomQuickResponse(quick);
        } else {
            Log.error(TAG,
                    "setZoomQuickResponse, onHalCustomZoomQuickResponse, "
                            + halDynamicChangeListener);
        }
    }

    /**
     * Set true by each accepted zoom change and by a wrap press. It is cleared only when message 2
     * fires, 5 s after a wrap release.
     */
    private void setHalDynamicState(boolean dynamic) {
        if (halDynamicChangeListener != null) {
            halDynamicChangeListener.onHalDynamicChange(dynamic,
                    UNVALID_ZOOM_RATIO);
        } else {
            Log.error(TAG, "setHalDynamicState, halDynamicChangeListener, "
                    + halDynamicChangeListener);
        }
    }

    /**
     * Stored as given; the code does not check the order of min and max.
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * No clamping here; the step paths first check isInvalidCurZoom and stop if the value is
     * outside the range.
     */
    public void setCurrentZoom(float curZoom) {
        this.curZoom = curZoom;
    }

    public void setOnZoomChangeListener(OnZoomChangeListener listener) {
        zoomChangeListener = listener;
    }

    public void setOnHalDynamicChangeListener(OnHalDynamicChangeListener listener) {
        halDynamicChangeListener = listener;
    }

    @Override
    public void onUiType(UiType uiType, boolean isPortrait) {
        this.uiType = uiType;
    }

    @Override
    public void onZoomStop() {
        uiService.hideCenterTip();
    }

    /**
     * True when curZoom lies outside minZoom..maxZoom, inclusive bounds counting as valid.
     */
    private boolean isInvalidCurZoom() {
        return curZoom < minZoom || curZoom > maxZoom;
    }

    /**
     * Returns false without changing anything when curZoom is already out of range; otherwise it
     * applies one step and returns true. The step is curZoom × SMOOTH_ZOOM_CHANGE_COEF /
     * RULER_GEAR_NUM, positive for ADD, negative for SUB. In screen-reader mode it is a fixed
     * ±0.1.
     */
    private boolean handleOnClickWrapEvent(Wrap whichWrapViewEventHapped) {
        if (isInvalidCurZoom()) {
            return false;
        }
        boolean isAdd = (whichWrapViewEventHapped == Wrap.ADD);
        float deltaZoom;

        deltaZoom = (isAdd ? calcMaxZoomDelta(curZoom) : -calcMaxZoomDelta(curZoom))
                / ZoomUtils.RULER_GEAR_NUM;
        if (AppUtil.isInScreenReadMode()) {
            deltaZoom = isAdd ? 0.1f : -0.1f;
        }

        float tmp;
        // Example of the truncating branch: curZoom 1.2345 and delta 0.0517 give (1234 + 51) /
        // 1000 = 1.285. With delta -0.0517 the int cast gives -51, so the result is 1.183.
        if (ZoomCapabilityManager.isZoomPrecisionEnabled()) {
            tmp = MathUtil.clamp(curZoom + deltaZoom,
                    minZoom, maxZoom);
        } else {
            // Truncate both values to thousandths before adding.
            tmp = MathUtil.clamp(
                    ((int) (curZoom * UI_ROUND_VALUE) + (int) (deltaZoom * UI_ROUND_VALUE)) / (float) UI_ROUND_VALUE,
                    minZoom, maxZoom);
        }
        this.curZoom = ZoomUtils.roundSpecialZoomValueForWideLenSkip(tmp);
        ZoomUtils.showCenterZoomTips(uiService, this.curZoom, this.minZoom);
        onZoomChange(this.curZoom);
        return true;
    }

    /**
     * Immersion mode starts here because a long press skips the thumb's delayed immersion
     * runnable.
     */
    private void wrapLongPressPreprocess() {
        isWrapEnterLongPress = true;
        uiService.enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
    }

    /**
     * Down: store the time, clear the long-press flag, schedule the long press, cancel any pending
     * message 2 so the HAL dynamic state is not cleared during the press, and set it and quick
     * response. Up or cancel: apply one click step unless a long press fired, close any slide
     * zoom, schedule message 2 after 5 s, stop both runnables, leave immersion and report. Move
     * only refreshes the tip.
     */
    private void handleWrapOnTouchEvent(Wrap whichWrapViewEventHapped,
            int motionEvent) {
        Runnable whichLongPressDo = whichWrapViewEventHapped == Wrap.SUB ? subWrapLongPressRunnable
                : addWrapLongPressRunnable;
        Runnable whichLooperDo = whichWrapViewEventHapped == Wrap.SUB ? subWrapLooper : addWrapLooper;
        switch (motionEvent) {
        case MotionEvent.ACTION_DOWN:
            zoomMoveDurationTime = SystemClock.elapsedRealtime();
            Log.debug(TAG, "smooth zoom bar action down zoomMoveDurationTime:"
                    + zoomMoveDurationTime);
            isWrapEnterLongPress = false;
            handler.postDelayed(whichLongPressDo, IMMERSION_DELAY_MILLIS);
            handler.removeMessages(2);
            setHalDynamicState(true);
            setZoomQuickResponse((byte) 1);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            zoomMoveDurationTime = SystemClock.elapsedRealtime()
                    - zoomMoveDurationTime;
            Log.debug(TAG,
                    "smooth zoom bar action up zoomMoveDurationTime:"
                            + zoomMoveDurationTime);
            if (!isWrapEnterLongPress) {
                handleOnClickWrapEvent(whichWrapViewEventHapped);
            }
            setZoomQuickResponse((byte) 0);
            if (smoothZoomController.isSlideZooming()) {
                smoothZoomController.cancelZoom();
                if (!ZoomCapabilityManager.isZoomPrecisionEnabled()) {
                    ZoomUtils.setZoomScale(2);
                }
                ZoomUtils.showCenterZoomTips(uiService, this.curZoom, this.minZoom);
                // The value is rebuilt from its decimal text and cut to two places, down for SUB
                // and up for ADD. For example 1.234 gives 1.23 on minus and 1.24 on plus, so the
                // final value never moves against the button's direction.
                BigDecimal zoomValue = new BigDecimal(Float.toString(curZoom));
                onZoomChange(zoomValue.setScale(2, whichWrapViewEventHapped == Wrap.SUB ? BigDecimal.ROUND_DOWN :
                        BigDecimal.ROUND_UP).floatValue());
            }
            handler.sendEmptyMessageDelayed(2, 5000L);
            handler.removeCallbacks(whichLongPressDo);
            handler.removeCallbacks(whichLooperDo);
            //exit bigger state, hide the zoom progress tips,
            uiService.exitImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
            uiService.hideCenterTip();
            reportPoint(whichWrapViewEventHapped == Wrap.SUB ? "Sub"
                    : "Add",
                    isWrapEnterLongPress ? "LongPress"
                            : "Click");
            break;
        case MotionEvent.ACTION_MOVE:
            Log.debug(TAG, "handle action move");
            ZoomUtils.showCenterZoomTips(uiService, this.curZoom, this.minZoom);
            break;
        default:
            break;
        }
    }

    private void setWrapListener(Context context) {
        // Computed once when the listeners are attached: under right-to-left layout on LAND_PAD
        // the two buttons swap roles and icons. The lambdas capture this value, and views already
        // found keep their listeners, so later UiType changes do not re-swap them.
        boolean isLeftAndRightExchanged = (AppUtil.isLayoutDirectionRtl() && this.uiType == UiType.LAND_PAD);
        if (subWrap == null) {
            subWrap = ((Activity) context).findViewById(R.id.zoom_sub);
            String desc =
                    context.getString(R.string.app_accessibility_minus)
                            + context
                            .getString(R.string.media_accessibility);
            subWrap.setContentDescription(desc);
            subWrap.setOnTouchListener((v, e) -> {
                handleWrapOnTouchEvent(
                        isLeftAndRightExchanged ? Wrap.ADD : Wrap.SUB,
                        e.getAction());
                return true;
            });
            subWrap.setImageResource(isLeftAndRightExchanged ? R.drawable.zoom_add_selector
                    : R.drawable.zoom_sub_selector);
        }
        // Unlike the minus lookup above, the plus lookup checks that context is an Activity before
        // casting.
        if (addWrap == null && context instanceof Activity) {
            addWrap = ((Activity) context).findViewById(R.id.zoom_add);
            String desc =
                    context.getString(R.string.app_accessibility_add)
                            + context
                            .getString(R.string.media_accessibility);
            addWrap.setContentDescription(desc);
            addWrap.setOnTouchListener((v, e) -> {
                handleWrapOnTouchEvent(
                        isLeftAndRightExchanged ? Wrap.SUB : Wrap.ADD,
                        e.getAction());
                return true;
            });
            addWrap.setImageResource(isLeftAndRightExchanged ? R.drawable.zoom_sub_selector
                    : R.drawable.zoom_add_selector);
        }
    }

    /**
     * LAND_PAD and TAH_FULL count as landscape, where thumb ratios and wrap offsets ignore layout
     * direction.
     */
    private static boolean isCurLandScape(UiType curUiType) {
        return curUiType == UiType.LAND_PAD || curUiType == UiType.TAH_FULL;
    }

    /**
     * Starts the long press of the add wrap, as addWrapLongPressRunnable does.
     */
    public static void startAddWrapLongPress(SmoothZoomBar bar) {
        // Posting the looper directly skips the 300 ms wait and the HAL dynamic and quick-response
        // setup done on a wrap's ACTION_DOWN.
        bar.wrapLongPressPreprocess();
        bar.handler.post(bar.addWrapLooper);
    }

    /**
     * Hands the zoom of the current thumb position to the smooth zoom controller, as the start
     * feedback of a thumb slide does; called by the dispatch runnables.
     */
    public static void requestSmoothZoom(SmoothZoomBar bar) {
        // Same target as the slide start feedback: curZoom + ratio × curZoom × coefficient,
        // clamped and rounded. For example, a thumb at ratio 0.25 and zoom 2 asks for 2 + 0.5 ×
        // SMOOTH_ZOOM_CHANGE_COEF.
        bar.tmpZoomForSmoothController =
                ZoomUtils.roundSpecialZoomValueForWideLenSkip(MathUtil.clamp(bar.curZoom
                        + bar.thumb.calcRatio() * bar.calcMaxZoomDelta(bar.curZoom), bar.minZoom, bar.maxZoom));
        bar.smoothZoomController.addZoomValue(bar.tmpZoomForSmoothController, -1f);
    }
}
