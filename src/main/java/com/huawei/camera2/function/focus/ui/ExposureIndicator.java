/*
 * Draws and drives an exposure-compensation slider that sits beside a focus area: a ball bitmap on
 * a dotted line, where the ball's position maps to a compensation value sent to the camera through
 * operation.lock. Public entry points such as show, hide, keep, hideOn, showFirst, reset and
 * setVisible post messages to a main-looper handler, and its cases call the private *Msg methods
 * that start or cancel the three animator sets and set the alphas. Touch moves go through
 * handleActionMove to moveBallBy, which shifts ballRect and recomputes compensationValue in
 * calcExposureValue. onDraw paints from ballRect, aroundRect and the alpha fields. showFirst has
 * to run first, because it loads the value range and sets aroundRect; until then the geometry,
 * drawing and value methods return early.
 */
package com.huawei.camera2.function.focus.ui;

import focusutil.CurrentModeHolder;

import app.mode22.TypefaceUtil;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.TouchEventLimit;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Indicator of exposure
 */

public class ExposureIndicator extends BaseConflictableIndicator {
    private static final String TAG = ExposureIndicator.class.getSimpleName();

    /**
     * Message codes for handler. View changes are funnelled through them so they run on the main
     * thread in the order they were posted.
     */
    private static final int MSG_FADE_OUT = 0;
    private static final int MSG_CANCLE_FADE_OUT = 1;
    private static final int MSG_SHOW = 2;
    private static final int MSG_HIDE = 3;
    private static final int MSG_LINE_HIDE = 4;
    private static final int MSG_SHOW_FIRST = 5;
    private static final int MSG_HIDE_ON = 6;
    private static final int HALF = 2;
    private static final float HALF_FLOAT = 2.0f;

    /**
     * Side in pixels of the square around the ball centre that isInAdjustableArea accepts before
     * the first slide.
     */
    private static final int BALL_TOUCH_HOT_AREA = AppUtil.dpToPixel(48);
    /**
     * Distance a finger must travel along the slide axis, more than across it, before a gesture
     * counts as a slide.
     */
    private static final float BALL_TOUCH_SLOP = AppUtil.dpToPixel(7);
    private static final int STROKE_WIDTH = 2;
    private static final int DRAW_TEXT_OFFSET = 5;
    /**
     * Milliseconds a fade animation stays paused when the system animator duration scale is below
     * MIN_SCALE.
     */
    private static final int DELAY_1500 = 1500;
    private static final float MIN_SCALE = 0.01f;

    /**
     * Set only when the platform's UserActionService also implements ActionCallback; while it is
     * null, the first-slide report is skipped.
     */
    private UserActionService.ActionCallback userActionCallback = null;

    /**
     * Dot i is placed at lineMinY or lineMinX plus i times this margin, for 17 dots. Only dots
     * between a ball edge and a line end are drawn.
     */
    private static final int EXPOSURE_LINE_DOTS_MARGIN = AppUtil.dpToPixel(6);
    private static final int EXPOSURE_LINE_DOTS_COUNT = 17;
    /**
     * Finger movement is divided by this ratio. A 20 px drag moves the ball 2 px, and the 4 px
     * remainder is carried in lastX/lastY.
     */
    private static final int EXPOSURE_BALL_SPEED_RATIO = 8;
    /**
     * Values strictly between -0.05 and 0.05 are drawn as 0 and get no sign icon.
     */
    private static final float EV_ROUND_VALUE = 0.05f;

    private final Bus bus;
    private final Context context;
    // temp value for move
    private float lastX, lastY;
    private float downX, downY;
    /**
     * Placeholder range used until calcExposureValueRange replaces it with the operation's range.
     * The span max - min converts between ball offset and value.
     */
    private float compensationValueMin = -2F;
    private float compensationValueMax = 2F;
    /**
     * Focus area the line is centred on. It is replaced by a copy in setAroundRect and moved by
     * setFocusPos.
     */
    private Rect aroundRect;
    /**
     * Ball bounds. calcExposureRect replaces them and moveBallBy shifts them; onDraw and onTouch
     * read them.
     */
    private Rect ballRect = new Rect();
    private Bitmap drawableExposureBall;
    private Bitmap drawableExposureDot;
    private Bitmap drawableNegative;
    private Bitmap drawablePositive;
    private Paint linePaint;
    private Paint ballPaint;
    private Paint textPaint;
    private int lineColor;
    /**
     * Line ends, recomputed by every drawExposureLine call. moveBallBy refuses to move while they
     * are still 0, so the ball cannot move before the first draw.
     */
    private int lineMaxX;
    private int lineMinX;
    private int lineMaxY;
    private int lineMinY;
    private int ballWidth;
    private int lineLength;
    /**
     * Degrees from the sticky orientation event. 0 and 180 count as portrait, with a vertical
     * slide line; any other value gives a horizontal line.
     */
    private int orientation;
    private float compensationValue = 0;
    /**
     * Ball alpha from 0 to 255. At 0 the indicator counts as hidden: onTouch ignores events and
     * onDraw draws nothing.
     */
    private int ballAlpha;
    private int lineAlpha;

    /**
     * Makes the first slide report the user action only once. It is cleared by hide(boolean,
     * boolean) and by setAssistPersist(false).
     */
    private boolean isBallHasBeenTouched;
    /**
     * False between showFirst and show. During that time sliding updates the value but does not
     * send it to the camera; show then sends any nonzero pending value.
     */
    private boolean isFocusEnd;
    /**
     * When true, show and finger-up leave the ball in place and fade only the line (hideOn plus
     * MSG_LINE_HIDE) instead of fading the whole indicator.
     */
    private boolean isNeedPersist = false;
    private boolean hasEnterImmersionMode = false;
    /**
     * Once set, onDraw draws the dotted line and the touch hot-area check is skipped.
     */
    private boolean hasBeenSlided;
    /**
     * Set by the first move of a real slide, which keeps this indicator and the master. It is
     * cleared on finger-up or by setAssistPersist(false).
     */
    private boolean isIndicatorKeeped;
    /**
     * True once the slop was passed in the current gesture. Reset on up, on cancel and in
     * hide(boolean, boolean).
     */
    private boolean isInSliding;

    /**
     * Time and value of the last vibration, used by doExposureVibrate.
     */
    private long preExposureTime;
    private float preExposureValue;
    /**
     * The full fade ends in hide(false) and the line fade ends with line alpha 0. The hide-on set
     * has no listener.
     */
    private AnimatorSet fadeOutAnimations;
    private AnimatorSet lineFadeOutAnimations;
    private AnimatorSet ballHideOnAnimations;

    /**
     * Set to 1 by showMsgFirst and back to 2 by showMsg and fadeOutMsg.
     */
    private int mPriority = 2;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    fadeOutMsg();
                    break;
                case MSG_CANCLE_FADE_OUT:
                    cancelFadeOutMsg();
                    break;
                case MSG_SHOW:
                    showMsg();
                    break;
                case MSG_HIDE:
                    hideMsg();
                    break;
                case MSG_LINE_HIDE:
                    hideMsgLine();
                    break;
                case MSG_SHOW_FIRST:
                    showMsgFirst();
                    break;
                case MSG_HIDE_ON:
                    hideOnMsg();
                    break;
                default:
                    break;
            }
        }
    };

    /** create a exposure indicator
     * @param context context
     * @param operator operator
     */
    public ExposureIndicator(@NonNull Context context, @NonNull OperatorController operator, @NonNull PlatformService platformService, @NonNull Bus bus) {
        // this.context must be assigned before initViews, because initViews loads every bitmap and
        // dimension through that field.
        super(context, operator);
        this.context = context;
        this.bus = bus;
        Object callbackService = platformService.getService(UserActionService.class);
        if (callbackService instanceof UserActionService.ActionCallback) {
            this.userActionCallback = (UserActionService.ActionCallback) callbackService;
        }
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering while attached means the sticky orientation event is delivered straight
        // away, so orientation is known before drawing.
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        bus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void show(Point point, boolean lock, boolean screenStable) {
        // Called when focus ends. A value slid during focusing was not applied, so it is sent now.
        // The three branches then choose: persist mode keeps the ball and fades the line, an
        // active slide keeps the indicator and master, and otherwise the whole indicator fades.
        Log.debug(TAG, "show isNeedPersist=" + isNeedPersist);
        isFocusEnd = true;
        if (compensationValue != 0) {
            setCompensation(compensationValue);
        }
        if (!isNeedPersist) {
            if (isIndicatorKeeped) {
                this.keep();
                this.controller.keepMaster();
            } else {
                handler.sendEmptyMessage(MSG_FADE_OUT);
            }
        } else {
            this.keep();
            this.hideOn();
            handler.sendEmptyMessage(MSG_LINE_HIDE);
        }
    }

    @Override
    public void hide() {
        Log.debug(TAG, "hide");
        // Dropping a pending fade first leaves exactly one queued fade-out.
        handler.removeMessages(MSG_FADE_OUT);
        handler.sendEmptyMessage(MSG_FADE_OUT);
    }

    @Override
    public void hide(boolean animate) {
        // Also leaves EV immersion mode. hideMsg and the fade-out end reach this override through
        // hide(false).
        super.hide(animate);
        exitImmersionMode();
    }

    @Override
    public void hide(boolean isPersisted, boolean temporary) {
        // The parameters are only logged. The method clears the slide state and posts MSG_HIDE,
        // which sets the alpha to 0 at once.
        Log.debug(TAG, "hide " + isPersisted + " " + temporary);
        isBallHasBeenTouched = false;
        hasBeenSlided = false;
        isInSliding = false;
        handler.sendEmptyMessage(MSG_HIDE);
    }

    @Override
    public void hideOn() {
        // Replaces any pending request. hideOnMsg restarts the animation from its beginning.
        handler.removeMessages(MSG_HIDE_ON);
        handler.sendEmptyMessage(MSG_HIDE_ON);
    }

    @Override
    public void keep() {
        handler.sendEmptyMessage(MSG_SHOW);
    }

    @Override
    public void setAssistPersist(boolean isPersisted) {
        // Turning persistence off releases the master, clears the keep and slide flags and hides
        // at once through reset(0).
        if (!isPersisted) {
            controller.resetMaster(0L);
            isIndicatorKeeped = false;
            reset(0L);
            hasBeenSlided = false;
            isBallHasBeenTouched = false;
        }
        isNeedPersist = isPersisted;
    }

    @Override
    public void showResultAt(Point point, boolean adjustView) {
    }

    @Override
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        // A hidden ball never consumes touches. The method returns true only for a move that
        // belongs to an active slide.
        if (ballAlpha == 0) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                return handleActionDown(event);
            case MotionEvent.ACTION_MOVE:
                return handleActionMove(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a slide that kept the indicator is ended here: it fades fully and releases
                // the master, or, in persist mode, fades the line and runs the ball hide-on.
                if (isIndicatorKeeped) {
                    if (!isNeedPersist) {
                        controller.hideMaster();
                        isIndicatorKeeped = false;
                        handler.sendEmptyMessage(MSG_FADE_OUT);
                    } else {
                        hideOn();
                        handler.sendEmptyMessage(MSG_LINE_HIDE);
                        controller.hideOnMaster();
                    }
                    exitImmersionMode();
                }
                isInSliding = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ball is drawn whenever ballAlpha > 0. drawExposureLine(canvas, true) draws no dots
        // but still updates the line ends that moveBallBy needs, and the value text appears only
        // in immersion mode.
        if (!isEnabled()) {
            return;
        }

        if (ballAlpha > 0) {
            canvas.drawBitmap(drawableExposureBall, ballRect.left, ballRect.top, ballPaint);
            if (hasBeenSlided) {
                drawExposureLine(canvas, false);
                if (hasEnterImmersionMode) {
                    drawExposureValue(canvas);
                }
            } else {
                drawExposureLine(canvas, true);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        orientation = orientationChanged.getOrientationChanged();
        // Ball placement depends on orientation, so it is recomputed while the ball is visible.
        if (0 != ballAlpha) {
            calcExposureRect();
        }
        postInvalidate();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public void setTouchEventLimit(TouchEventLimit limit) {
        Log.warn(TAG, "unimplemented method invoked: setTouchEventLimit");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Going invisible hides at once, replacing any queued hide.
        if (!visible) {
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessage(MSG_HIDE);
        }
    }

    /**
     * The message is handled later, but the range reset and aroundRect (which places the ball) are
     * applied synchronously here.
     */
    public void showFirst(Rect rect) {
        Log.debug(TAG, "showFirst");
        isFocusEnd = false;
        handler.sendEmptyMessage(MSG_SHOW_FIRST);
        calcExposureValueRange();
        setAroundRect(rect);
    }

    public void hideFirst() {
        Log.debug(TAG, "hideFirst");
        handler.sendEmptyMessage(MSG_FADE_OUT);
    }

    @Override
    public void reset(long delayMillis) {
        // Hides the base view immediately, then schedules the full MSG_HIDE after delayMillis,
        // replacing any earlier one.
        super.hide(false);
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, delayMillis);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }


    /** Get RangeExposure Ball Rect.
     * @return the rect of Exposure Ball
     */

    public Rect getExposureBallRect() {
        // Returns the field itself, so a caller that changes it moves the drawn ball.
        return ballRect;
    }

    /** RangeExposure Ball Out Ranged sliding.
     * @param aroundRect rect of actual indicator
     * @param frameWidth width of preview frame
     * @param frameHeight height of preview frame
     * @return Rect Rect specified with ball
     */
    public Rect getExposureBallRect(Rect aroundRect, int frameWidth, int frameHeight) {
        // Returns null when aroundRect is null. In portrait the ball centre sits ballGap to the
        // right of the area if it fits inside activeWidth - ballMargin, otherwise ballGap to the
        // left. Example: left 100, width 200, gap 20, ballWidth 40, width 1080, margin 30 gives
        // 360 <= 1050, so left = 300 and the centre is at 320.
        Rect ballOutRangeRect = null;
        if (null == aroundRect) {
            return ballOutRangeRect;
        }
        int activeWidth = frameWidth;

        int frameHeightIncludeNavi = frameHeight;

        int left = 0;
        int top = 0;
        int ballGap = context.getResources().getDimensionPixelSize(R.dimen.ball_indicator_gap);
        int ballMargin = AppUtil.getDimensionPixelSize(R.dimen.exposure_ball_margin);

        if (isScreenPortrait()) {
            if (aroundRect.left + aroundRect.width() + ballGap + ballWidth <= activeWidth - ballMargin) {
                left = aroundRect.left + aroundRect.width() + ballGap - ballWidth / 2;
            } else {
                left = aroundRect.left - ballGap - ballWidth / 2;
            }
            // Centred on the area's vertical middle using its width, which assumes a square area,
            // then clamped so the ball stays inside the frame.
            top = MathUtil.clamp((int) (aroundRect.top + aroundRect.width() / 2f - ballWidth / 2f), 0,
                    frameHeightIncludeNavi - ballWidth);
        } else {
            // At 270 the ball goes below the area unless it would reach the frame bottom. At other
            // landscape angles it goes above unless its top would be negative. In both cases it is
            // centred horizontally and clamped.
            if (orientation == 270) {
                if (aroundRect.top + aroundRect.width() + ballGap + ballWidth >= frameHeightIncludeNavi) {
                    top = aroundRect.top - ballGap - ballWidth / 2;
                } else {
                    top = aroundRect.top + ballGap + aroundRect.width() - ballWidth / 2;
                }
                left = MathUtil.clamp(aroundRect.left + aroundRect.width() / 2 - ballWidth / 2, 0, activeWidth - ballWidth);
            } else {
                if (aroundRect.top - ballGap - ballWidth < 0) {
                    top = aroundRect.top + aroundRect.width() + ballGap - ballWidth / 2;
                } else {
                    top = aroundRect.top - ballGap - ballWidth / 2;
                }
                left = MathUtil.clamp(aroundRect.left + aroundRect.width() / 2 - ballWidth / 2, 0, activeWidth - ballWidth);
            }
        }
        ballOutRangeRect = new Rect(left, top, left + ballWidth, top + ballWidth);
        return ballOutRangeRect;
    }

    /** init Views
     *
     */
    private void initViews() {
        // Every piece of ball geometry uses ballWidth, taken from the shadowed ball bitmap.
        // lineLength is the slide range in pixels.
        drawableExposureBall = ShadowUtil.createShadowedBitmap(context.getDrawable(R.drawable.bg_ball), 2, 0x99000000);
        drawableExposureDot = ShadowUtil.createShadowedBitmap(context.getDrawable(R.drawable.bg_point), 2, 0x99000000);
        drawablePositive = ShadowUtil.createShadowedBitmap(context.getDrawable(R.drawable.ev_positive), 2, 0x99000000);
        drawableNegative = ShadowUtil.createShadowedBitmap(context.getDrawable(R.drawable.ev_negative), 2, 0x99000000);
        ballWidth = drawableExposureBall.getWidth();
        lineLength = context.getResources().getDimensionPixelSize(R.dimen.exposure_line_min_length);
        lineColor = Color.WHITE;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(STROKE_WIDTH);

        ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ballPaint.setColor(lineColor);
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setStrokeWidth(STROKE_WIDTH);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(lineColor);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.asd_detecte_scene_text_size));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        textPaint.setShadowLayer(STROKE_WIDTH, 0, 0, 0x99000000);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 300, false));
        // Starts hidden. The paints must exist before this call because it sets their alpha.
        setExposureAlpha(0);

        // getAnimatorSetWithInterpolate returns null when the resource is not an AnimatorSet, so
        // listeners and targets are attached only to non-null sets.
        fadeOutAnimations = getAnimatorSetWithInterpolate(context, R.animator.exposure_fade_out_animations, R.interpolator.exposure_fadeout_show_interpolator);
        if (null != fadeOutAnimations) {
            fadeOutListener();
            fadeOutAnimations.setTarget(this);
        }

        lineFadeOutAnimations = getAnimatorSetWithInterpolate(context, R.animator.exposure_line_fade_out_animations, R.interpolator.exposure_fadeout_show_interpolator);
        if (null != lineFadeOutAnimations) {
            lineFadeOutListener();
            lineFadeOutAnimations.setTarget(this);
        }

        ballHideOnAnimations = getAnimatorSetWithInterpolate(context, R.animator.exposure_ball_hide_on_animations, R.interpolator.exposure_fadeout_show_interpolator);
        if (null != ballHideOnAnimations) {
            ballHideOnAnimations.setTarget(this);
        }
    }

    /** calc Exposure Rect.
     * Calculate the rand ball rect
     */
    private void calcExposureRect() {
        // Places the ball at its neutral spot and then offsets it by the current value. Example:
        // value 1, range -2..2 and lineLength 200 give 50 px, which moves the ball up at 0
        // degrees, down at 180, right in landscape and left at 90.
        if (aroundRect == null) {
            return;
        }
        ballRect = getExposureBallRect(aroundRect, getWidth(), getHeight());
        if (null == ballRect) {
            return;
        }
        float compensationOffset = compensationValue / (compensationValueMax - compensationValueMin) * lineLength;
        // portrait
        if (isScreenPortrait()) {
            if (orientation == 180) {
                compensationOffset = -compensationOffset;
            }
            ballRect.offset(0, (int) -compensationOffset);
        } else {
            if (orientation == 90) {
                compensationOffset = -compensationOffset;
            }
            ballRect.offset((int) compensationOffset, 0);
        }

    }

    /** calc Exposure Value */
    private void calcExposureValue() {
        if (null == aroundRect || null == ballRect) {
            return;
        }

        // The inverse of calcExposureRect. Example: the ball centre is 50 px above the area
        // centre, with lineLength 200 and span 4; that gives -(-50/200) = 0.25, times 4 = 1.0.
        if (isScreenPortrait()) {
            compensationValue = -((float) (ballRect.centerY() - aroundRect.centerY()) / lineLength);

            if (orientation == 180) {
                compensationValue = -compensationValue;
            }
        } else {
            compensationValue = ((float) (ballRect.centerX() - aroundRect.centerX()) / lineLength);
            if (orientation == 90) {
                compensationValue = -compensationValue;
            }
        }

        compensationValue = compensationValue * (compensationValueMax - compensationValueMin);
        // The camera gets the value only after focus ended, while vibration feedback runs on every
        // move.
        if (isFocusEnd) {
            setCompensation(compensationValue);
        }
        doExposureVibrate(compensationValue);
    }

    /** do Exposure Vibrate */
    private void doExposureVibrate(float value) {
        // The value and time are stored only when a vibration fires, so each change is measured
        // from the last vibration, not from the last move.
        float []vibrateArray = new float[]{0.1f, 0f};
        // rounded change of the exposure value since the last vibration
        float curValue = Math.abs(VibrateUtil.getDecimalZoomValue(value) - VibrateUtil.getDecimalZoomValue(preExposureValue));
        float decimalValue = VibrateUtil.getDecimalZoomValue(curValue);
        boolean isZeroToTwo = Math.abs(decimalValue - vibrateArray[0]) < 0.001;
        boolean isOverZeroToTwo = Math.abs(decimalValue - vibrateArray[1]) < 0.001;
        // a change of one step always vibrates, no change never does, other changes at most once per 32 ms
        if (!isZeroToTwo) {
            if (isOverZeroToTwo) {
                return;
            }
            if (Math.abs(System.currentTimeMillis() - preExposureTime) <= 32) {
                return;
            }
        }
        VibrateUtil.doZoom();
        preExposureValue = value;
        preExposureTime = System.currentTimeMillis();
    }

    /** draw Exposure Line */
    private void drawExposureLine(Canvas canvas, boolean lineFaded) {
        // Centres a line of lineLength on the area and draws dots from each ball edge to the
        // matching line end. A segment is skipped once the ball covers that end.
        if (aroundRect == null || ballRect == null) {
            return;
        }
        Point lowerPointOnLine = new Point();
        Point lowerPointOnBall = new Point();
        Point topPointOnLine = new Point();
        Point topPointOnBall = new Point();
        // portrait
        if (isScreenPortrait()) {
            int ballCenterXOnScreen = ballRect.centerX();
            int aroundCenterYOnScreen = aroundRect.centerY();
            // In portrait the line runs vertically through the ball's x. The upper segment goes
            // from the ball top to lineMinY and the lower one from the ball bottom to lineMaxY.
            lineMinY = (int) (aroundCenterYOnScreen - lineLength * 0.5f);
            lineMaxY = (int) (aroundCenterYOnScreen + lineLength * 0.5f);

            topPointOnLine.x = ballCenterXOnScreen;
            lowerPointOnLine.x = ballCenterXOnScreen;
            topPointOnLine.y = (int) (ballRect.centerY() - ballWidth * 0.5f);
            lowerPointOnLine.y = lineMinY;
            if (topPointOnLine.y > lowerPointOnLine.y) {
                if (!lineFaded) {
                    drawDotsLine(topPointOnLine.x, topPointOnLine.y, lowerPointOnLine.x, lowerPointOnLine.y, canvas);
                }
            }

            topPointOnBall.x = ballCenterXOnScreen;
            lowerPointOnBall.x = ballCenterXOnScreen;
            topPointOnBall.y = (int) (ballRect.centerY() + ballWidth * 0.5f);
            lowerPointOnBall.y = lineMaxY;
            if (topPointOnBall.y < lowerPointOnBall.y) {
                if (!lineFaded) {
                    drawDotsLine(topPointOnBall.x, topPointOnBall.y, lowerPointOnBall.x, lowerPointOnBall.y, canvas);
                }
            }
        } else {
            int lineCenterXOnScreen = aroundRect.centerX();
            int ballCenterYOnScreen = ballRect.centerY();
            // In landscape the line runs horizontally through the ball's y, from the right edge to
            // lineMaxX and from the left edge to lineMinX.
            lineMaxX = (int) (lineCenterXOnScreen + lineLength * 0.5f);
            lineMinX = (int) (lineCenterXOnScreen - lineLength * 0.5f);

            topPointOnLine.y = ballCenterYOnScreen;
            lowerPointOnLine.y = ballCenterYOnScreen;
            topPointOnLine.x = (int) (ballRect.centerX() + ballWidth * 0.5f);
            lowerPointOnLine.x = lineMaxX;
            if (topPointOnLine.x < lowerPointOnLine.x) {
                if (!lineFaded) {
                    drawDotsLine(topPointOnLine.x, topPointOnLine.y, lowerPointOnLine.x, lowerPointOnLine.y, canvas);
                }
            }

            topPointOnBall.y = ballCenterYOnScreen;
            lowerPointOnBall.y = ballCenterYOnScreen;
            topPointOnBall.x = (int) (ballRect.centerX() - ballWidth * 0.5f);
            lowerPointOnBall.x = lineMinX;
            if (topPointOnBall.x > lowerPointOnBall.x) {
                if (!lineFaded) {
                    drawDotsLine(topPointOnBall.x, topPointOnBall.y, lowerPointOnBall.x, lowerPointOnBall.y, canvas);
                }
            }
        }
    }


    /** draw Exposure Value */
    private void drawExposureValue(Canvas canvas) {
        // Anchors the text at the area edge on the ball's side. Alignment flips with orientation
        // because drawText rotates the canvas around that anchor.
        if (aroundRect == null) {
            return;
        }
        int pointX = 0;
        int pointY = 0;
        if (isScreenPortrait()) {
            pointY = ballRect.centerY();
            if (aroundRect.centerX() < ballRect.centerX()) {
                textPaint.setTextAlign((orientation == 0) ? Paint.Align.RIGHT : Paint.Align.LEFT);
                pointX = aroundRect.right;
            } else {
                textPaint.setTextAlign((orientation == 0) ? Paint.Align.LEFT : Paint.Align.RIGHT);
                pointX = aroundRect.left;
            }
        } else {
            pointX = ballRect.centerX();
            if (aroundRect.centerY() < ballRect.centerY()) {
                textPaint.setTextAlign((orientation == 90) ? Paint.Align.LEFT : Paint.Align.RIGHT);
                pointY = aroundRect.bottom;
            } else {
                textPaint.setTextAlign((orientation == 90) ? Paint.Align.RIGHT : Paint.Align.LEFT);
                pointY = aroundRect.top;
            }
        }
        drawText(canvas, pointX, pointY);
    }

    private void enterImmersionMode() {
        // The flag makes each enter and exit reach the UI service once per pair.
        if (!hasEnterImmersionMode) {
            Log.debug(TAG, "enterImmersionMode");
            hasEnterImmersionMode = true;
            UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
            uiService.enterImmersionMode(UiServiceInterface.ImmersionMode.EV);
        }
    }

    private void exitImmersionMode() {
        if (hasEnterImmersionMode) {
            Log.debug(TAG, "exitImmersionMode");
            hasEnterImmersionMode = false;
            UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
            uiService.exitImmersionMode(UiServiceInterface.ImmersionMode.EV);
        }
    }

    private void drawText(Canvas canvas, int pointX, int pointY) {
        // Rotating by 360 - orientation around the anchor turns the text upright for the device.
        // The canvas is rotated back around the same point at the end.
        int rotation = 360 - orientation;
        int stringBaseX = pointX;
        canvas.rotate(rotation, stringBaseX, pointY);

        // values close to zero are shown as zero
        float exposureValue = compensationValue;
        if (exposureValue > -EV_ROUND_VALUE && exposureValue < EV_ROUND_VALUE) {
            exposureValue = 0;
        }
        String tempString = LocalizeUtil.getLocalizeDigits(String.valueOf(Math.abs(exposureValue)), 1, 1, false);

        Bitmap drawableBitmap = null;
        if (exposureValue < 0) {
            drawableBitmap = drawableNegative;
        } else if (exposureValue > 0) {
            drawableBitmap = drawablePositive;
        }
        // Only nonzero values get a sign icon. Right-aligned text puts the icon before the text,
        // and Arabic locales swap the icon to the other side.
        if (drawableBitmap != null) {
            textPaint.setTypeface(TypefaceUtil.getRegularTypeface());
            float focusbitmapBaseX;
            if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                focusbitmapBaseX = pointX - textPaint.measureText(tempString) - drawableBitmap.getWidth();
                stringBaseX = pointX;
                if (LocalizeUtil.isArabic()) {
                    focusbitmapBaseX = pointX - drawableBitmap.getWidth();
                    stringBaseX = pointX - drawableBitmap.getWidth();
                }
            } else {
                focusbitmapBaseX = pointX;
                stringBaseX = pointX + drawableBitmap.getWidth();
                if (LocalizeUtil.isArabic()) {
                    focusbitmapBaseX = pointX + textPaint.measureText(tempString);
                    stringBaseX = pointX;
                }
            }
            canvas.drawBitmap(drawableBitmap, focusbitmapBaseX, pointY - drawableBitmap.getHeight() * 0.5f, null);
        } else {
            stringBaseX = pointX;
        }

        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 300, false));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int baseline = pointY;
        // Subtracting (top + bottom) / 2 centres the glyphs vertically on pointY, and then the
        // text is raised by DRAW_TEXT_OFFSET.
        canvas.drawText(tempString, stringBaseX, (int) (baseline - (fm.top + fm.bottom) * 0.5f - DRAW_TEXT_OFFSET), textPaint);
        canvas.rotate(-rotation, pointX, pointY);
    }

    /** Move the indicator so that it is centered on the given position.
     * @param centerX x position of indicator
     * @param centerY y position of indicator
     */
    public void setFocusPos(int centerX, int centerY) {
        // Keeps the size but uses half the width for both axes, so the area becomes square. An odd
        // width such as 201 gives half 100 and a width of 200.
        if (null == aroundRect) {
            return;
        }
        int half = (aroundRect.right - aroundRect.left) / 2;
        setAroundRect(new Rect(centerX - half, centerY - half, centerX + half, centerY + half));
        postInvalidate();
    }

    /** draw dots line of exposure */
    private void drawDotsLine(int x, int y, int lowerPointX, int lowerPointY, Canvas canvas) {

        // Equal x values mean a vertical segment. A dot is drawn when it lies between the two ends
        // inclusive, which is when the product of its signed distances is <= 0. Example: ends 300
        // and 200 with a dot at 250 give (-50)(50) < 0, so it is drawn.
        if (x == lowerPointX) {
            int lineDotsY = 0;
            for (int index = 0; index < EXPOSURE_LINE_DOTS_COUNT; ++index) {
                lineDotsY = lineMinY + EXPOSURE_LINE_DOTS_MARGIN * index;
                if ((lineDotsY - y) * (lineDotsY - lowerPointY) <= 0) {
                    canvas.drawBitmap(drawableExposureDot, x - drawableExposureDot.getWidth() * 0.5f, lineDotsY - drawableExposureDot.getHeight() * 0.5f, linePaint);
                }
            }
        } else {
            int lineDotsX = 0;
            for (int index = 0; index < EXPOSURE_LINE_DOTS_COUNT; ++index) {
                lineDotsX = lineMinX + EXPOSURE_LINE_DOTS_MARGIN * index;
                if ((lineDotsX - x) * (lineDotsX - lowerPointX) <= 0) {
                    canvas.drawBitmap(drawableExposureDot, lineDotsX - drawableExposureDot.getWidth() * 0.5f, y - drawableExposureDot.getHeight() * 0.5f, linePaint);
                }
            }
        }
    }

    private boolean isInAdjustableArea(float downX, float downY) {
        // Before the first slide only touches inside the square hot area around the ball count;
        // after that, any point does.
        if (!hasBeenSlided) {
            Rect mAdjustHotArea = new Rect(ballRect.centerX() - BALL_TOUCH_HOT_AREA / 2, ballRect.centerY() - BALL_TOUCH_HOT_AREA / 2,
                    ballRect.centerX() + BALL_TOUCH_HOT_AREA / 2, ballRect.centerY() + BALL_TOUCH_HOT_AREA / 2);
            return mAdjustHotArea.contains((int) downX, (int) downY);
        }
        return true;
    }

    private void setAroundRect(Rect rect) {
        // Stores a copy so later changes to the caller's rect do not move the indicator, then
        // repositions the ball.
        aroundRect = new Rect(rect);
        calcExposureRect();
    }

    public void setLineAlpha(float alpha) {
        // Maps 0..1 to 0..255 for the line only, so the line can fade while the ball stays.
        lineAlpha = (int) (alpha * 255);
        linePaint.setAlpha(lineAlpha);
        postInvalidate();
    }

    public void setExposureAlpha(float alpha) {              //set exposure ball and line alpha
        // Sets ball and line together. At 0, onTouch and onDraw treat the indicator as hidden.
        ballAlpha = (int) (alpha * 255);
        lineAlpha = ballAlpha;
        ballPaint.setAlpha(ballAlpha);
        linePaint.setAlpha(lineAlpha);
        postInvalidate();
    }

    private void calcExposureValueRange() {
        // The down position is reset to 0, so moves before the next ACTION_DOWN are ignored by
        // handleActionMove.
        compensationValueMin = (Float) operation.getRange().getLower();
        compensationValueMax = (Float) operation.getRange().getUpper();
        compensationValue = 0;
        downX = 0;
        downY = 0;
    }

    /** Load an animator set and apply the given interpolator to it. */
    public static AnimatorSet getAnimatorSetWithInterpolate(Context context, int aniID, int intID) {
        AnimatorSet animatorSet = null;
        // Returns null if the resource is not an AnimatorSet; the interpolator is then loaded but
        // not applied.
        Animator animatorSource = AnimatorInflater.loadAnimator(context, aniID);
        if (animatorSource instanceof AnimatorSet) {
            animatorSet = (AnimatorSet) animatorSource;
        }
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, intID);
        if (null != animatorSet) {
            animatorSet.setInterpolator(interpolator);
        }
        return animatorSet;
    }

    private boolean handleActionDown(MotionEvent event) {
        // Records the gesture origin and cancels a pending ball hide-on so the ball stays while
        // the finger is down. It returns false, so the down is not consumed.
        downX = event.getX();
        downY = event.getY();
        lastX = downX;
        lastY = downY;

        // stop the hide operation
        handler.removeMessages(MSG_HIDE_ON);
        ballHideOnAnimations.cancel();

        return false;
    }

    private boolean handleActionMove(MotionEvent event) {
        // Runs in two phases. Until the slop is passed along the slide axis, moves only decide
        // whether this is a slide and do not move the ball. After that, each move shows the line,
        // enters immersion, keeps the indicator once, moves the ball and cancels pending hides.
        if (!isEnabled()) {
            return false;
        }
        // Zero means no down was recorded since calcExposureValueRange reset the position.
        if (downX == 0 || downY == 0) {
            return false;
        }
        // start to slide
        if (!isInSliding) {
            float moveY = Math.abs(event.getY() - downY);
            float moveX = Math.abs(event.getX() - downX);
            if (isScreenPortrait()) {
                if (moveY > moveX && moveY > BALL_TOUCH_SLOP) {
                    isInSliding = true;
                    hasBeenSlided = true;
                    if (!isBallHasBeenTouched) {
                        if (null != userActionCallback) {
                            userActionCallback.onAction(UserActionService.UserAction.ACTION_ADJUST_EXPOSURE_BALL, null);
                        }
                    }
                    isBallHasBeenTouched = true;
                }
            } else {
                if (moveY < moveX && moveX > BALL_TOUCH_SLOP) {
                    isInSliding = true;
                    hasBeenSlided = true;
                    if (!isBallHasBeenTouched) {
                        if (null != userActionCallback) {
                            userActionCallback.onAction(UserActionService.UserAction.ACTION_ADJUST_EXPOSURE_BALL, null);
                        }
                    }
                    isBallHasBeenTouched = true;
                }
            }
        } else {
            setLineAlpha(1);
            enterImmersionMode();
            if (!isIndicatorKeeped) {
                this.keep();
                this.controller.keepMaster();
                isIndicatorKeeped = true;
            }
            // move the ball by whole units of the slide distance and keep the remainder for the next move
            if (moveBallBy((int) ((event.getX() - lastX) / EXPOSURE_BALL_SPEED_RATIO),
                    (int) ((event.getY() - lastY) / EXPOSURE_BALL_SPEED_RATIO))) {

                // Example: lastX 100 and x 123 give a 23 px difference, so the ball moves 2 px and
                // lastX becomes 116, keeping 7 px for the next move. When the clamp stops the
                // ball, lastX is not updated and the distance keeps accumulating.
                lastX = event.getX() - ((event.getX() - lastX) % EXPOSURE_BALL_SPEED_RATIO);
                lastY = event.getY() - ((event.getY() - lastY) % EXPOSURE_BALL_SPEED_RATIO);
            }
            // stop the hide operation
            handler.removeMessages(MSG_HIDE_ON);
            ballHideOnAnimations.cancel();

            handler.removeMessages(MSG_LINE_HIDE);
            lineFadeOutAnimations.cancel();
            return true;
        }

        return false;
    }


    /**
     * Stops both fade sets; each show, hide and fade message starts from this.
     */
    private void cancelFadeOutMsg() {
        fadeOutAnimations.cancel();
        lineFadeOutAnimations.cancel();
        Log.info(TAG, Log.Domain.GUI, "Cancel fade out animations");
    }

    /* stop a pending or running ball hide-on animation */
    private void ballHideOnAnimationsClear() {
        // Removes a queued hide-on as well as cancelling one that is already running.
        if (null != handler) {
            handler.removeMessages(MSG_HIDE_ON);
        }
        if (null == ballHideOnAnimations) {
            return;
        }
        if (ballHideOnAnimations.isRunning() || ballHideOnAnimations.isStarted()) {
            ballHideOnAnimations.cancel();
        }
    }

    private void showMsgFirst() {
        // show(true) is the base view's show. The ball and line then become fully opaque.
        mPriority = 1;
        cancelFadeOutMsg();
        show(true);
        setExposureAlpha(1);
        Log.info(TAG, Log.Domain.GUI, "Show first");
    }

    private void hideMsg() {
        // Cancels every fade and hide-on before zeroing the alpha, so no running animation can
        // raise it again. hide(false) also exits immersion mode.
        cancelFadeOutMsg();
        ballHideOnAnimationsClear();
        setExposureAlpha(0);
        hide(false);
        Log.info(TAG, Log.Domain.GUI, "Hide");
    }

    private void hideMsgLine() {
        cancelFadeOutMsg();
        // Restarting the line fade sets the line alpha to 1 at its start; its end sets it to 0.
        lineFadeOutAnimations.start();
        Log.info(TAG, Log.Domain.GUI, "Play hide line animations");
    }

    private void hideOnMsg() {
        // Cancelling first makes start replay the animation from its beginning.
        ballHideOnAnimations.cancel();
        ballHideOnAnimations.start();
    }

    private void showMsg() {
        // Unlike showMsgFirst, this restores priority 2 and also requests a redraw.
        mPriority = 2;
        cancelFadeOutMsg();
        show(true);
        setExposureAlpha(1);
        postInvalidate();
        Log.info(TAG, Log.Domain.GUI, "Show");
    }

    private void fadeOutMsg() {
        // The fade-out listener calls show(true) at the start and hide(false) at the end.
        mPriority = 2;
        cancelFadeOutMsg();
        fadeOutAnimations.start();
        Log.info(TAG, Log.Domain.GUI, "Play fade out animations");
    }

    private boolean isScreenPortrait() {
        return (orientation == 0 || orientation == 180);
    }

    /**
     * Returns false while the line ends are still 0. The clamp keeps the ball centre within the
     * line: centre 300, lineMinY 250 and byY -80 give an offset of -50. The value is recomputed
     * even when the offset is 0, and the return value reports whether the ball moved.
     */
    private boolean moveBallBy(int byX, int byY) {
        if (null == ballRect) {
            return false;
        }
        if (isScreenPortrait()) {
            if (lineMinY == 0 || lineMaxY == 0) {
                return false;
            }
        } else {
            if (lineMinX == 0 || lineMaxX == 0) {
                return false;
            }
        }
        boolean sliding = false;
        if (isScreenPortrait()) {
            int offsetY = MathUtil.clamp(byY, lineMinY - ballRect.centerY(), lineMaxY - ballRect.centerY());
            ballRect.offset(0, offsetY);
            sliding = (offsetY != 0);
        } else {
            int offsetX = MathUtil.clamp(byX, lineMinX - ballRect.centerX(), lineMaxX - ballRect.centerX());
            ballRect.offset(offsetX, 0);
            sliding = (offsetX != 0);
        }
        postInvalidate();

        calcExposureValue();

        return sliding;
    }

    private void lineFadeOutListener() {
        // Near-zero animation scale would end the fade at once, so the line is kept and the fade
        // is paused for DELAY_1500. The end callback drops a pending resume and sets the line
        // alpha to 0.
        lineFadeOutAnimations.addListener(new AnimatorListenerAdapter() {

            private Runnable resumeRunnable = new Runnable() {

                @Override
                public void run() {
                    lineFadeOutAnimations.resume();
                }
            };

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.removeCallbacks(resumeRunnable);
                setLineAlpha(0);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // with animations (nearly) disabled, hold the line for a while before letting it fade
                float animationScale = Util.getAnimatorDurationScale();
                if (animationScale < MIN_SCALE) {
                    keep();
                    lineFadeOutAnimations.pause();
                    handler.postDelayed(resumeRunnable, DELAY_1500);
                }
                Log.verbose(TAG, "Handling line onAnimationStart, start to show(true)");
                setLineAlpha(1);
                Log.verbose(TAG, "Finish line show(true)");
            }
        });
    }

    private void fadeOutListener() {
        // Same pause rule as the line fade. The end callback calls hide(false), which also exits
        // immersion mode.
        fadeOutAnimations.addListener(new AnimatorListenerAdapter() {

            private Runnable resumeRunnable = new Runnable() {

                @Override
                public void run() {
                    fadeOutAnimations.resume();
                }
            };

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.removeCallbacks(resumeRunnable);
                hide(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // with animations (nearly) disabled, hold the indicator for a while before letting it fade
                float animationScale = Util.getAnimatorDurationScale();
                if (animationScale < MIN_SCALE) {
                    keep();
                    fadeOutAnimations.pause();
                    handler.postDelayed(resumeRunnable, DELAY_1500);
                }
                show(true);
            }
        });
    }

    /**
     * Set the exposure value to camera
     *
     * @param value exposure value
     */
    private void setCompensation(float value) {
        if (null == aroundRect) {
            return;
        }

        // When AppUtil.isBackForFrontCaptureState() is true, x is mirrored across the screen
        // width: centre 300 on a 1080 px screen becomes 780.
        int aroundRectCenterX = aroundRect.centerX();

        if (AppUtil.isBackForFrontCaptureState()) {
            aroundRectCenterX = AppUtil.getScreenWidth() - aroundRect.centerX();
        }

        operation.lock(null,
                CurrentModeHolder.getFocusRegion(new Point(aroundRectCenterX,
                        aroundRect.centerY()), 1.5f), value, null);

    }

}
