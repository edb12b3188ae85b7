/*
 * Draws a custom View of evenly spaced tick lines that maps a numeric range onto line indices and
 * pixel positions, and lets the user drag or tap to pick a value. Callers set the range, step, mid
 * and optional sub-mid values, orientation and bar height, then call init. init computes the line
 * count and centering offset and, when the mid value lies strictly inside the range, per-section
 * step scales and a TwoSectionSeekBarController. Touches flow from onTouchEvent to onMovingBy or
 * setValueByIndex and end in setValueToInner, which clamps the value, notifies the
 * ScaleValueChangedListener and updates accessibility text. In stretch-by-width mode onLayout
 * instead derives the lines from the view size, and the values become line indices mapped to an
 * origin range.
 */
package com.huawei.camera2.ui.element;

import app.beauty.ModeRequestHelper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.SecurityUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Locale;

/**
 * To draw a scale bar
 *
 */
public class ScaleBar extends AntiColorView {
    /**
     * type of simple scale bar
     */
    public static final int SCALE_BAR_TYPE_SIMPLE = 0;

    /**
     * type of normal scale bar
     */
    public static final int SCALE_BAR_TYPE_NORMAL = 1;

    /**
     * Distance along the bar, in pixels, that the finger must travel from the touch-down point
     * before a gesture counts as a drag rather than a tap; see ACTION_MOVE and ACTION_UP in
     * onTouchEvent.
     */
    protected static final int MOVE_MINDISSTANCE = AppUtil.getDimensionPixelSize(2131167592);

    private static final String TAG = "ScaleBar";
    private static final int DEFAULT_LINE_HIGHT =
            AppUtil.getDimensionPixelSize(2131167176);
    private static final int MAX_LINE_HIGHT =
            AppUtil.getDimensionPixelSize(2131167167);
    private static final int MID_LINE_HIGHT =
            AppUtil.getDimensionPixelSize(2131167168);
    private static final int DEFAULT_LINE_LENGTH =
            AppUtil.getDimensionPixelSize(2131167177);
    private static final int MAX_LINE_LENGTH =
            AppUtil.getDimensionPixelSize(2131167171);
    private static final int MIN_LINE_NUM = 30;
    private static final int PER_STEP = 3;
    private static final int HIGH_LIGHT_ANIMATOR_TIME = 1500;
    private static final float STEP_NUMBER_OFFSET = 0.5f;
    // offset for int to float
    private static final float FLOAT2INT_OFFSET = 0.5f;
    /**
     * Tolerances for comparing minValue with midValue: the larger one decides whether
     * setValueByIndex bypasses the controller, the smaller one whether the bar has a distinct
     * first section when drawing and highlighting.
     */
    private static final float SCALE_BAR_DRAW_OFFSET_BIG = 1e-3f;
    private static final float SCALE_BAR_DRAW_OFFSET_SMALL = 1e-5f;
    private static final int LINE_SPACE_SCALE = 3;
    private static final int STEP_NUMBER_SCALE = 10;
    private static final float ZOOM_DEFAULT_VALUE = 1.0f;
    private static final int COLOR_BLACK = 0xb3000000;
    private static final int COLOR_WHITE = 0xb3ffffff;
    private static final int HIGHLIGHT_EXTEND_NUM = 3;
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;
    private static final int INDEX_5 = 5;
    private static final int INDEX_6 = 6;
    private static final int MINUS_ONE = -1;
    private static final float MID_INDEX = 0.6f;
    private static final float SUB_MID = 0.2f;
    // center offset should use -0.5 instead of 0.5
    private static final float VERTICAL_OFFSET = -0.5f;
    // center offset should use 0.5
    private static final float HORIZONTAL_OFFSET = 0.5f;
    /**
     * Number of tick lines drawn; zero until calcuLineNum, or onLayout in stretch mode, sets it,
     * and drawLines draws nothing while it stays zero.
     */
    protected int lineNum = 0;
    private float minValue = 0;
    private float midValue = 0;
    private float maxValue = 0;
    private float subMidValue = 0;
    private float thirdMidValue = 0;
    /**
     * Selected value; setValueToInner keeps it within minValue and maxValue, while setCurrentValue
     * stores whatever it is given.
     */
    private float currentValue;
    /**
     * Value difference between two labelled steps; zero makes calcuLineNum skip its work and
     * getIndexByValue return 0.
     */
    private float valueStep;
    private String valueDescription;
    private int valueDescriptionType;
    private boolean isLeft;
    // right relative to width position of scale bar
    private float marginRight = AppUtil.getDimensionPixelSize(2131167180);

    // distance between lines
    private float lineSpace = AppUtil.getDimensionPixelSize(2131167178);

    /**
     * Extent of the bar across its lines, used with marginRight to anchor lines to the far edge;
     * onLayout replaces it in stretch mode.
     */
    private float width = AppUtil.getDimensionPixelSize(2131167569);
    /**
     * lineWidth and lineLength are scratch state for the line being drawn; updateLineInfo or
     * drawLines sets them before each line is drawn.
     */
    private int lineWidth = DEFAULT_LINE_HIGHT;
    private int lineLength = DEFAULT_LINE_LENGTH;
    /**
     * Number of line intervals per valueStep; calcuLineNum sets it, e.g. 9 steps spread over 37
     * lines give 4.
     */
    private int stepBy = PER_STEP;
    /**
     * Pixel position of the selected line at touch down; drags move relative to it, so the
     * selection follows the finger's displacement rather than its absolute position.
     */
    private float scaleBarPostionWhenDown;
    // whether the finger moved beyond the touch slop since touch down
    private boolean isMoving = false;
    // highlight the line
    private int currentIndex = -1;
    /**
     * Single shared paint whose colour updateLineInfo and drawLines switch per line.
     */
    private Paint linePaint;
    private MovingListener movingListener;
    private boolean isVertical = true;
    private boolean isNeedDoMirrorInRtlLanguage = true;
    /**
     * Drives currentHighlightLengthScale from 1 down to 0 after each gesture; setOneActionStart
     * cancels it when the next gesture begins.
     */
    private ValueAnimator lineHighlightAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
    private float currentHighlightLengthScale = 0.0f;
    private int realYonDraw;

    /**
     * Created by init only when the mid value splits the range or equals the max, and null
     * otherwise; drawing, highlighting and setValueByIndex all behave differently on that null.
     */
    private TwoSectionSeekBarController twoSectionSeekBarController;

    private MenuConfiguration menuConfiguration;
    // stretchByWidth
    private boolean isStretchByWidth = false;

    /**
     * originMinValue and originMaxValue bound the real value range in stretch mode, where the
     * bar's own values are line indices; onValueChanged and setValueTo convert between the two.
     */
    private float originMinValue = 0;

    private float originMaxValue = 0;
    private ScaleValueChangedListener scaleValueChangedListener;
    private int currentY = MINUS_ONE;
    // used by twoSectionSeekBarController
    private int midIndex = MINUS_ONE;
    // used by piecewise interpolation
    private int subMidIndex = -1;
    /**
     * Multipliers on valueStep per section, set by init. Section one runs from min to mid, or from
     * 1 to mid when a sub-mid exists. Section two runs from mid to max, and the sub-section from
     * min to 1. midIndex and subMidIndex, stored in drawing coordinates, mark where the sections
     * meet.
     */
    private float stepScaleInSectionOne = 1;
    private float stepScaleInSectionTwo = 1;
    private float stepScaleInSubSectionOne = 1;
    // down yposition
    private int downY;
    /**
     * yyPositionMove and currentValueMove record the last drag sample; only the release log reads
     * them.
     */
    private int yyPositionMove;
    private float currentValueMove;
    /**
     * Source flag of the last setValueTo call; a change of source alone is enough to re-apply a
     * value.
     */
    private boolean mIsFromUser = false;
    /**
     * Length of the bar along its lines in pixels, used to centre them; it must be set before
     * init, and in stretch mode it comes from the view size.
     */
    private int barHeight;

    public ScaleBar(Context context) {
        super(context);
        initPainter();
    }

    public ScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPainter();
    }

    public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPainter();
    }

    /**
     * Picks colour, thickness and length for line offsetWithCurrent from its distance to
     * currentIndex. Distances 0 to 3 use the theme colour with tapering sizes, 4 to 6 the normal
     * colour with further dimension lengths, and anything farther the defaults. Results go into
     * the shared linePaint, lineWidth and lineLength.
     */
    private void updateLineInfo(int offsetWithCurrent) {

        int diffWithCurrent = Math.abs(offsetWithCurrent - currentIndex);

        if (diffWithCurrent <= HIGHLIGHT_EXTEND_NUM) {
            linePaint.setColor(UiUtil.getProductThemeColor());
            switch (diffWithCurrent) {
                case INDEX_0:
                    setLine(MAX_LINE_HIGHT, MAX_LINE_LENGTH);
                    currentY = getRawyByy((int) convertIndexToValue(offsetWithCurrent));
                    break;
                case INDEX_1:
                    setLine(MID_LINE_HIGHT, AppUtil.getDimensionPixelSize(2131167175));
                    break;
                case INDEX_2:
                    setLine(MID_LINE_HIGHT, AppUtil.getDimensionPixelSize(2131167174));
                    break;
                case INDEX_3:
                    setLine(DEFAULT_LINE_HIGHT, AppUtil.getDimensionPixelSize(2131167170));
                    break;
                default:
                    setLine(DEFAULT_LINE_HIGHT, DEFAULT_LINE_LENGTH);
                    linePaint.setColor(getLineNormalColor());
                    break;
            }
        } else {
            linePaint.setColor(getLineNormalColor());
            switch (diffWithCurrent) {
                case INDEX_4:
                    setLine(DEFAULT_LINE_HIGHT, AppUtil.getDimensionPixelSize(2131167169));
                    break;
                case INDEX_5:
                    setLine(DEFAULT_LINE_HIGHT, AppUtil.getDimensionPixelSize(2131167173));
                    break;
                case INDEX_6:
                    setLine(DEFAULT_LINE_HIGHT, AppUtil.getDimensionPixelSize(2131167172));
                    break;
                default:
                    setLine(DEFAULT_LINE_HIGHT, DEFAULT_LINE_LENGTH);
                    // Lines farther than six from the selection return here, before the highlight
                    // scaling, so they keep the default length.
                    return;
            }
        }
        // Adjusts the chosen length through ModeRequestHelper.computeOffset with
        // currentHighlightLengthScale, which the highlight animator drives from 1 to 0, so
        // highlighted lengths depend on how far that animation has run.
        lineLength = (int) ModeRequestHelper.computeOffset(ZOOM_DEFAULT_VALUE, currentHighlightLengthScale,
                lineLength - DEFAULT_LINE_LENGTH, lineLength);
    }

    /**
     * Builds the rectangle for one line: offsetY is its start along the bar, length runs across
     * the bar and height along it. Vertical bars anchor lines at marginRight from the left or from
     * the far edge, per isLeft. Horizontal bars swap the axes and shift by the top padding.
     */
    private RectF calcLineRect(int length, int height, float offsetY) {
        RectF rect = new RectF();
        if (isVertical) {
            if (isLeft) {
                rect.set(marginRight, offsetY, length + marginRight, height + offsetY);
            } else {
                rect.set(width - marginRight - length, offsetY, width - marginRight, height + offsetY);
            }
        } else {
            rect.set(offsetY, width - marginRight - length + getPaddingTop(), height + offsetY,
                    width - marginRight + getPaddingTop());
        }
        return rect;
    }

    //CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
    private int getLineNormalColor() {
        return isAntiBackground ? 0xff000000 : 0xffffffff;
    }

    private boolean isHighlightArea(int offsetWithCurrent) {
        // current out of range..
        if (currentIndex < 0 || currentIndex > lineNum - 1) {
            return false;
        }
        if (offsetWithCurrent - currentIndex <= HIGHLIGHT_EXTEND_NUM
                && offsetWithCurrent - currentIndex >= -HIGHLIGHT_EXTEND_NUM) {
            return true;
        }
        return false;
    }

    /**
     * Limits highlighting in two-section mode. When the controller reports that the gesture
     * started in section one, only lines on the min side of its mid progress may highlight: larger
     * indices when vertical, smaller when horizontal. Otherwise, or without a distinct first
     * section, every line may.
     */
    private boolean isCanShowAsHighlight(int offsetWithCurrent) {
        if (twoSectionSeekBarController != null && Math.abs(minValue - midValue) >= SCALE_BAR_DRAW_OFFSET_SMALL) {
            boolean rightUpOrLeft = isVertical && offsetWithCurrent >= twoSectionSeekBarController.getMidProgress()
                    || !isVertical && offsetWithCurrent <= twoSectionSeekBarController.getMidProgress();
            if (twoSectionSeekBarController.isStartedInSectionOne() && rightUpOrLeft) {
                return true;
            } else if (twoSectionSeekBarController.isStartedInSectionOne()) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Mirroring applies only to horizontal bars in a right-to-left layout and can be turned off;
     * draw and onTouchEvent both check it, so touch positions match what is drawn.
     */
    private boolean isNeedDoMirror() {
        return DevkitUiUtil.isLayoutDirectionRtl(getContext()) && !isVertical && isNeedDoMirrorInRtlLanguage;
    }

    /**
     * Derives lineNum and stepBy from the range and step. The raw step count is multiplied by
     * growing integers until it reaches MIN_LINE_NUM, and one line is added for the end point.
     * Example: range 1 to 10 with step 1 gives 9 steps; 9, 18 and 27 are too few and 36 passes, so
     * lineNum is 37 and stepBy is 37 / 9 = 4. Ranges of 30 or more steps keep one line per step.
     */
    protected void calcuLineNum() {
        // A zero step or an inverted range leaves lineNum and stepBy unchanged.
        if (MathUtil.floatEqual(valueStep, 0) || maxValue < minValue) {
            Log.warn(TAG, "calcLineNum ignored, step="
                    + valueStep + ", max=" + maxValue + ", min=" + minValue);
            return;
        }
        // Truncation drops a final partial step when the range is not a whole number of steps.
        int numInit = (int) ((maxValue - minValue) / valueStep);
        if (numInit <= 0) {
            Log.warn(TAG, "calcLineNum ignored, numInit=" + numInit);
            return;
        }
        int tmpInit = numInit;
        int i = 1;
        while (tmpInit < MIN_LINE_NUM) {
            tmpInit = i * numInit;
            i++;
        }
        lineNum = tmpInit + 1;
        Log.debug(TAG, "lineNum = " + lineNum);
        stepBy = lineNum / numInit;
    }

    /**
     * Maps a line index to its pixel position along the bar; lines are lineSpace apart, starting
     * at realYonDraw.
     */
    private float convertIndexToValue(int index) {
        return realYonDraw + index * lineSpace;
    }

    public void changed(@NonNull MenuConfiguration menuConfiguration) {
        Log.debug(TAG, "menuConfiguration changed. old:" + this.menuConfiguration + ", new:" + menuConfiguration
                + ", stretchByWidth:" + isStretchByWidth);
        this.menuConfiguration = menuConfiguration;
    }

    /**
     * These getters give the pixel positions of key values by way of their line indices, so they
     * follow the section mapping set up by init.
     */
    public float getMinPosition() {
        return convertIndexToValue(getIndexByValue(minValue));
    }

    public float getMidPosition() {
        return convertIndexToValue(getIndexByValue(midValue));
    }

    public float getSubMidPosition() {
        return convertIndexToValue(getIndexByValue(subMidValue));
    }

    public float getThirdMidPosition() {
        return convertIndexToValue(getIndexByValue(thirdMidValue));
    }

    public float getMaxPosition() {
        return convertIndexToValue(getIndexByValue(maxValue));
    }

    public float getPosition() {
        return convertIndexToValue(currentIndex);
    }

    public int getyByRawy(int rawY) {
        return -1;
    }

    public int getRawyByy(int y) {
        return -1;
    }

    /**
     * Converts a value to a line index: the number of whole steps from min (rounded via moveup)
     * times stepBy, scaled per section once init has set up sections. Vertical bars then reverse
     * the index so that max sits at index 0. Example, linear, stepBy 4, min 1, step 1, lineNum 37:
     * 2.6 is off-step, so 1.6 + 0.5 truncates to 2, giving 8 horizontally or 28 vertically.
     */
    public int getIndexByValue(float value) {
        int index = 0;
        float moveup = 0;

        // A zero step returns index 0 directly, skipping the vertical reversal as well.
        if (MathUtil.floatEqual(valueStep, 0)) {
            return index;
        }
        // values between two steps are rounded to the nearest step
        if ((value * STEP_NUMBER_SCALE) % (STEP_NUMBER_SCALE * valueStep) != 0) {
            moveup = STEP_NUMBER_OFFSET;
        }

        // midIndex stays -1 during the calls made inside init, so those calls use the linear
        // mapping.
        if (midIndex > 0) {
            if (value < midValue) {
                if (subMidIndex > 0) {
                    index = getIndexToMinValue(value, moveup);
                } else {
                    index = (int) ((value - minValue) / valueStep / stepScaleInSectionOne + moveup) * stepBy;
                }
            } else {
                // midIndex is stored in drawing coordinates; this converts it back to a count from
                // the min end before section-two lines are added.
                int section2Index = isVertical ? lineNum - 1 - midIndex : midIndex;
                index = (int) ((value - midValue) / valueStep / stepScaleInSectionTwo + moveup) * stepBy
                        + section2Index;
            }
        } else {
            index = (int) ((value - minValue) / valueStep + moveup) * stepBy;
        }

        return isVertical ? (lineNum - 1 - index) : index;
    }

    /**
     * Builds the layout from values set beforehand: first the line count and centering offset,
     * then the section split and step scales if midValue lies strictly between min and max. Range,
     * step, mid values, orientation, current value and barHeight must be set before calling, and
     * init must run again after any of them change.
     */
    public void init(int type) {
        initBarDescription(type);

        int midIndx = -1;
        int topIndex = -1;
        // Resetting midIndex makes every getIndexByValue call below use the linear mapping; the
        // new split is stored only at the end.
        midIndex = -1;
        subMidIndex = -1;
        float totalOffset = VERTICAL_OFFSET;
        TwoSectionSeekBarController twoSectionSeekBarControllerTmp = null;
        // The product is negative only when midValue lies strictly between minValue and maxValue.
        if ((maxValue - midValue) * (minValue - midValue) < 0) {
            // The split line is the one for the arithmetic middle of the range, so each section
            // gets about half the lines wherever midValue falls.
            midIndx = getIndexByValue((minValue + maxValue) * 0.5f);
            float midValuePercent = (midValue - minValue) / (maxValue - minValue);
            int minIndex = getIndexByValue(minValue);
            int maxIndex = getIndexByValue(maxValue);

            // In vertical bars both differences are negative, so the ratio is still a fraction
            // between 0 and 1.
            float midIndexPercent = (float) (midIndx - minIndex) / (float) (maxIndex - minIndex);
            // A range starting below 1 whose sub-mid or third-mid is exactly 1 gets three
            // sections: min to 1, 1 to mid, and mid to max. Their split lines sit at 20 and 60
            // percent of the value range.
            if (minValue < 1 && (subMidValue == 1 || thirdMidValue == 1)) {
                midIndx = getIndexByValue(minValue + (maxValue - minValue) * MID_INDEX);
                midIndexPercent = (float) (midIndx - minIndex) / (float) (maxIndex - minIndex);
                subMidIndex = getIndexByValue(minValue + (maxValue - minValue) * SUB_MID);
                Log.debug(TAG, "lineNum = " + lineNum + " subMidIndex = " + subMidIndex + " midIndex = " + midIndx);
                float midSubIndexPercent = (float) (midIndx - subMidIndex) / (float) (maxIndex - minIndex);
                float midSubValuePercent = (midValue - 1) / (maxValue - minValue);
                // Scale for 1 to mid: its share of the value range divided by its share of the
                // lines.
                stepScaleInSectionOne = midSubValuePercent / midSubIndexPercent;
                Log.debug(TAG, "midToSubMidValuePercent = " + midSubValuePercent + " midToSubMidIndexPercent = "
                        + midSubIndexPercent + " stepScaleInSectionOne = " + stepScaleInSectionOne);
                // Scale for min to 1: the value share left below mid divided by the line share
                // left below the mid split.
                stepScaleInSubSectionOne =
                        (midValuePercent - midSubValuePercent) / (midIndexPercent - midSubIndexPercent);
                Log.debug(TAG, "midToMinValuePercent - midToSubMidValuePercent = "
                        + (midValuePercent - midSubValuePercent)
                        + " midToMinIndexPercent - midToSubMidIndexPercent = "
                        + (midIndexPercent - midSubIndexPercent)
                        + " stepScaleInSubSectionOne = " + stepScaleInSubSectionOne);
            } else {
                stepScaleInSectionOne = midValuePercent / midIndexPercent;
            }
            stepScaleInSectionTwo = (1 - midValuePercent) / (1 - midIndexPercent);
            topIndex = getIndexByValue(maxValue);
            // The controller receives the split index minus half a line for vertical bars or plus
            // half a line for horizontal ones, together with the max value's index.
            twoSectionSeekBarControllerTmp = new TwoSectionSeekBarController(midIndx + (isVertical ? totalOffset :
                    HORIZONTAL_OFFSET), topIndex);
        } else {
            // When mid equals max, the value mapping gets no split and midIndex stays -1, but a
            // controller is still created at the max end.
            if (midValue == maxValue) {
                twoSectionSeekBarControllerTmp = new TwoSectionSeekBarController(getIndexByValue(midValue) +
                        (isVertical ? totalOffset : HORIZONTAL_OFFSET),
                        getIndexByValue(maxValue));
            }
        }
        twoSectionSeekBarController = twoSectionSeekBarControllerTmp;
        midIndex = midIndx;
        // currentIndex is computed after midIndex is stored, so it uses the new section mapping.
        currentIndex = getIndexByValue(currentValue);
        Log.debug(TAG, "init currentIndex = " + currentIndex);
    }

    /**
     * Same as init, then forwards needStopUpMid to the controller if one was created.
     */
    public void init(int type, boolean needStopUpMid) {
        init(type);
        if (twoSectionSeekBarController != null) {
            twoSectionSeekBarController.setNeedStopUpMid(needStopUpMid);
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (movingListener == null) {
            return;
        }
        // Only the screen-on state notifies the listener; other states go only to the superclass.
        if (screenState == View.SCREEN_STATE_ON) {
            movingListener.onStartMoving(this);
        }
    }

    /**
     * Moves the selection to currentPosition plus move, clamped between the pixel positions of min
     * and max; these are swapped first because vertical bars put max at the smaller position. The
     * value comes from the pixel position and the line index from the nearest line. A
     * movingListener must be set, since it is called unconditionally at the end.
     */
    public void onMovingBy(float currentPosition, float move) {
        float newPosition = currentPosition + move;
        float maxPosition = getMaxPosition();
        float minPosition = getMinPosition();
        if (maxPosition < minPosition) {
            float tmpPosition = maxPosition;
            maxPosition = minPosition;
            minPosition = tmpPosition;
        }
        if (newPosition > maxPosition) {
            newPosition = maxPosition;
        }
        if (newPosition < minPosition) {
            newPosition = minPosition;
        }

        float newValue = getValueByY(newPosition);
        // Only a changed value updates the index and notifies; the listener still receives the
        // unsnapped position on every call, so its UI can follow the finger.
        if (currentValue != newValue) {
            currentIndex = getLineIndexByY((int) newPosition);
            currentValue = newValue;
            setValueToInner(newValue, true);
        }
        // Add for move smoothly
        movingListener.moving(this, newPosition + this.getTop());
    }

    @Override
    @SuppressFBWarnings("SF_SWITCH_FALLTHROUGH")
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Position along the bar's axis, mirrored in right-to-left horizontal layouts so it
        // matches the mirrored drawing.
        final int yPosition =
                (int) (isNeedDoMirror() ? getWidth() - event.getX() : (isVertical ? event.getY() : event
                        .getX()));
        // Returning false here, including for ACTION_DOWN, means the view receives no later events
        // of that gesture.
        if (movingListener == null || !movingListener.isHandleEvent(event)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // isMoving latches once the finger passes the slop, but every move still updates
                // the selection from the down position.
                if (Math.abs(yPosition - downY) >= MOVE_MINDISSTANCE) {
                    isMoving = true;
                }
                onMovingBy(scaleBarPostionWhenDown, yPosition - downY);
                setContentDescription(currentValue);
                yyPositionMove = yPosition;
                currentValueMove = currentValue;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap. The line under the
                // touch-down point is selected through setValueByIndex, so the two-section rules
                // apply.
                if (!isMoving) {
                    int index = getLineIndexByY(downY);
                    setValueByIndex(index, true);
                    movingListener.moving(this, downY + this.getTop());
                    Log.debug(TAG, "action up, yPosition = " + yPosition + " currentValue = " + currentValue);
                }
                // onUp clamps and reports the final value, then setOneActionStop starts the
                // highlight shrink.
                onUp();
                Log.debug(TAG, "action up, yPositionMove = " + yyPositionMove
                        + " currentValueMove = " + currentValueMove
                        + " currentValue = " + currentValue + " yPosition = " + yPosition);
                setOneActionStop();
                break;
            case MotionEvent.ACTION_DOWN:
                setOneActionStart();
                // Same axis mapping as yPosition above; drags are measured from this point.
                this.downY = (int) (isNeedDoMirror() ? getWidth() - event.getX() : (isVertical ? event.getY() : event
                        .getX()));
                this.isMoving = false;
                // Captured before the listener is told, so drag deltas are relative to the line
                // that was selected at touch down.
                this.scaleBarPostionWhenDown = getPosition();
                movingListener.onStartTouching(this);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Commits the value at the end of a gesture. It clamps currentValue into range, reports it as
     * user-originated, refreshes the accessibility text and tells the movingListener, which must
     * be set.
     */
    public void onUp() {
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }
        if (currentValue < minValue) {
            currentValue = minValue;
        }
        onValueChanged(currentValue, true);
        updateContentDescription();
        setContentDescription(currentValue);
        movingListener.onStopTouching(this);
        invalidate();
    }

    /**
     * Reports a value to the listener along with lineNum and currentIndex. In stretch mode the
     * value is a line index and is mapped back: with origin 0 to 100 over 51 lines, 25 becomes 100
     * * 25 / 50 = 50.
     */
    private void onValueChanged(float value, boolean isFromUser) {
        if (isStretchByWidth) {
            // map the line index back to the original value range
            value = (originMaxValue - originMinValue) * value / (lineNum - 1) + originMinValue;
        }
        if (scaleValueChangedListener != null) {
            scaleValueChangedListener.onScaleValueChanged(value, lineNum, currentIndex, isFromUser);
        }
    }

    /**
     * Sets the accessibility text to the value with one decimal, using Locale.ROOT so the
     * separator is a point; for example, 3.14 becomes "3.1".
     */
    private void setContentDescription(float ds) {
        final String pattern = "%.1f";
        // CHECKSTYLE:OFF
        this.setContentDescription(String.format(Locale.ROOT, pattern, ds));
        // CHECKSTYLE:ON
    }

    /**
     * Formats the caller's description pattern with the value. Type 2 rounds to an int by adding
     * 0.5 and truncating (2.6 gives 3), so the pattern needs an integer conversion; type 3 passes
     * the float. Any other type leaves the description unchanged.
     */
    private void setContentDescription(String description, float dt) {
        String actualDescription = null;
        if (valueDescriptionType == 2) {
            //CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
            actualDescription = String.format(Locale.ENGLISH, description, (int) (dt + 0.5f));
        } else if (valueDescriptionType == 3) {
            actualDescription = String.format(Locale.ENGLISH, description, dt);
        } else {
            Log.debug(TAG, "ignored description");
            return;
        }
        this.setContentDescription(actualDescription);
    }

    /**
     * With a description pattern set, this also requests focus and announces the view to
     * accessibility services.
     */
    private void updateContentDescription() {
        if (valueDescription != null) {
            setContentDescription(valueDescription, currentValue);
            requestFocus();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    public void setCurrentValue(float value) {
        currentValue = value;
    }

    public void setDirection(boolean isLeft) {
        this.isLeft = isLeft;
        invalidate();
    }

    /**
     * set the line space ratio, a ratio below 1 shrinks the space between lines.
     *
     * @param ratio ratio
     */
    public void setLineSpaceRatio(final float ratio) {
        // Ratios below 1 derive the spacing through ModeRequestHelper.computeOffset from the
        // scaled default spacing, and 1 or more restores the default. realYonDraw is not
        // recomputed here; init and onLayout derive it from lineSpace.
        if (ratio < 1) {
            float newHeight = AppUtil.getDimensionPixelSize(2131167178) * ratio;
            lineSpace = ModeRequestHelper.computeOffset(ZOOM_DEFAULT_VALUE, ratio, DEFAULT_LINE_HIGHT, newHeight);
        } else {
            lineSpace = AppUtil.getDimensionPixelSize(2131167178);
        }
        Log.info(TAG, "new lineSpace is " + lineSpace + " lineNum is " + lineNum);
        invalidate();
    }

    public void setMaxValue(float mValue) {
        maxValue = mValue;
    }

    public void setMenuConfiguration(final MenuConfiguration menuConfiguration) {
        this.menuConfiguration = menuConfiguration;
    }

    public void setMidValue(float mValue) {
        midValue = mValue;
    }

    public void setMinValue(float mValue) {
        minValue = mValue;
    }

    public void setMovingListener(MovingListener listener) {
        this.movingListener = listener;
    }

    public void setNeedDoMirrorInRtlLanguage(boolean needDoMirrorInRtlLanguage) {
        this.isNeedDoMirrorInRtlLanguage = needDoMirrorInRtlLanguage;
    }

    /**
     * Begins a gesture: stops any running shrink animation and shows highlighted lines at full
     * scale until setOneActionStop.
     */
    public void setOneActionStart() {
        lineHighlightAnimator.cancel();
        currentHighlightLengthScale = 1.0f;
        invalidate();
        if (twoSectionSeekBarController != null) {
            twoSectionSeekBarController.setOneActionStart();
        }
    }

    /**
     * Ends a gesture. It replaces the animator's update listeners with one that copies the
     * animated scale and redraws, so repeated calls never stack listeners, then starts the 1500 ms
     * run from 1 to 0.
     */
    public void setOneActionStop() {
        if (twoSectionSeekBarController != null) {
            twoSectionSeekBarController.setOneActionStop();
        }
        lineHighlightAnimator.removeAllUpdateListeners();
        lineHighlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull final ValueAnimator animation) {
                currentHighlightLengthScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        lineHighlightAnimator.setDuration(HIGH_LIGHT_ANIMATOR_TIME);
        // Started on the main thread so animation updates and invalidate calls happen on the UI
        // thread.
        HandlerThreadUtil.runOnMainThread(() -> lineHighlightAnimator.start()); // start highlight animation
    }

    public void setOriginMaxValue(float originMax) {
        this.originMaxValue = originMax;
    }

    public void setOriginMinValue(float originMin) {
        this.originMinValue = originMin;
    }

    public void setScaleValueChangedListener(
            ScaleValueChangedListener scaleValueChangedListener) {
        this.scaleValueChangedListener = scaleValueChangedListener;
    }

    public void setStretchByWidth(boolean stretchByWidth) {
        isStretchByWidth = stretchByWidth;
    }

    /**
     * Sets the sub mid value, the second split point of a three-part mapping.
     *
     * @param value the sub mid value
     */
    public void setSubMidValue(float value) {
        subMidValue = value;
    }

    public void setThirdMidValue(float value) {
        thirdMidValue = value;
    }

    public void setToVerticalLayout(boolean vertical) {
        isVertical = vertical;
    }

    /**
     * Selects a line by index. The index first goes to MathUtil.clamp with the lines of the two
     * end values, taken in drawing order for either orientation. With a controller, the index is
     * accepted if onProgressChanged returns true or min and mid nearly coincide. Otherwise the
     * selection moves to the controller's mid progress, and currentValue is recomputed from that
     * line.
     */
    public void setValueByIndex(int index, final boolean isFromUser) {
        index =
                MathUtil.clamp(index, getIndexByValue(isVertical ? maxValue : minValue),
                        getIndexByValue(isVertical ? minValue : maxValue));
        if (twoSectionSeekBarController != null) {
            if (twoSectionSeekBarController.onProgressChanged(index, isFromUser)
                    || Math.abs(minValue - midValue) <= SCALE_BAR_DRAW_OFFSET_BIG) {
                setValueByIndexInner(index, isFromUser);
            } else {
                setValueByIndexInner(twoSectionSeekBarController.getMidProgress(), isFromUser);
                currentValue = getValueByIndex(currentIndex);
            }
        } else {
            setValueByIndexInner(index, isFromUser);
        }
    }

    /**
     * Does nothing when the index is already selected, so re-selecting the same line sends no
     * notification.
     */
    private void setValueByIndexInner(int index, final boolean isFromUser) {
        if (currentIndex != index) {
            currentIndex = index;
            float value = getValueByIndex(currentIndex);
            setValueToInner(value, isFromUser);
            invalidate();
        }
    }

    /**
     * Common end point of every value change: clamps to the range, notifies the listener, updates
     * both accessibility texts and redraws. Callers set currentIndex themselves beforehand.
     */
    private void setValueToInner(float proposedValue, final boolean isFromUser) {
        currentValue = MathUtil.clamp(proposedValue, minValue, maxValue);
        onValueChanged(currentValue, isFromUser);
        setContentDescription(currentValue);
        updateContentDescription();
        invalidate();
    }

    public void setValueDescription(String description) {
        valueDescription = description;
    }

    /**
     * set value description string type
     *
     * @param type int
     * 2: integer value  3: float value, other types are ignored
     */
    public void setValueDescriptionType(int type) {
        valueDescriptionType = type;
    }

    public void setValueStep(float step) {
        valueStep = step;
    }

    public void setValueTo(float value) {
        setValueTo(value, true);
    }

    /**
     * Sets the value from outside a gesture. In stretch mode the real value is first converted to
     * a line index, with anything above the last line capped at lineNum - 1. For example, origin 0
     * to 100 over 51 lines maps 50 to 25.
     */
    public void setValueTo(float value, boolean isFromUser) {
        if (isStretchByWidth) {
            value = (value - originMinValue) * (lineNum - 1) / (originMaxValue - originMinValue);
            // In stretch mode the call is dropped until onLayout has set lineNum.
            if (lineNum == 0) {
                return;
            }
            int lineNumTmp = lineNum - 1;
            if (value > lineNumTmp) {
                value = lineNumTmp;
            }
        }
        // The value is applied when it differs by more than 1e-5 or when the source flag differs
        // from the previous call, so the same value arriving from a new source still notifies.
        if (mIsFromUser != isFromUser || Math.abs(currentValue - value) > 1e-5) {
            mIsFromUser = isFromUser;
            currentIndex = getIndexByValue(value);
            setValueToInner(value, isFromUser);
        }
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public float getValue() {
        return currentValue;
    }

    public float getRawYofCurrentPosition() {
        return -1.0f;
    }

    /**
     * Returns the index, counted from the min end, of a value below mid in three-section mode.
     * Values under 1 step up from min using the sub-section scale. Others start at the sub-mid
     * line and step up from 1 using the section-one scale. Callers reverse the result for vertical
     * bars.
     */
    private int getIndexToMinValue(final float value, float roundOffset) {
        int section1Index = isVertical ? (lineNum - 1 - subMidIndex) : subMidIndex;
        // if value < 1, convert to normal index will use updated stepScale
        return value < 1
                ? (int) (roundOffset + (value - minValue) / valueStep / stepScaleInSubSectionOne) * stepBy
                : section1Index + (int) (roundOffset + (value - 1) / valueStep / stepScaleInSectionOne) * stepBy;
    }

    /**
     * Converts a line index back to a value, the inverse of getIndexByValue: the index becomes a
     * count from the min end, which is split into whole steps and scaled per section.
     */
    @SuppressFBWarnings("ICAST_IDIV_CAST_TO_DOUBLE")
    public float getValueByIndex(int index) {
        float value = MINUS_ONE;

        int offset = isVertical ? (lineNum - 1) : 0;
        index = isVertical ? (offset - index) : index;
        // 1 when the index is not on a step
        int stepOffset = index % stepBy == 0 ? 0 : 1;

        // An index between steps counts as the next step up. Linear example, stepBy 4, min 1, step
        // 1: index 9 is 9 / 4 = 2 whole steps plus 1, giving 4.
        if (midIndex > 0) {
            int splitIndex = isVertical ? (lineNum - 1 - midIndex) : midIndex;
            if (index <= splitIndex) {
                if (subMidIndex > 0) { // if subMid not exist, go on to else branch
                    value = getValueOne(index, stepOffset);
                } else {
                    value = minValue + (index / stepBy + stepOffset) * valueStep * stepScaleInSectionOne;
                }
            } else {
                value = midValue + ((index - splitIndex) / stepBy + stepOffset) * valueStep * stepScaleInSectionTwo;
            }
        } else {
            value = minValue + (index / stepBy + stepOffset) * valueStep;
        }

        try {
            String pattern = "%.2f";
            // Rounds to two decimals by formatting, with Locale.ENGLISH giving a point separator
            // that Float.valueOf can parse; a parse failure yields 1.
            value = Float.valueOf(String.format(Locale.ENGLISH, pattern, value));
        } catch (NumberFormatException e) {
            value = (float) 1;
            Log.error(TAG, "convert float exception: " + e);
        }
        return value;
    }

    // value below the mid index when a sub mid section exists: one step scale below the sub mid, another above it
    private float getValueOne(int index, int stepOffset) {
        float value = 0;
        // subMidIndex is in drawing coordinates, so vertical bars reverse it to count from the min
        // end, as index already does.
        int section1Index = isVertical ? (lineNum - 1 - subMidIndex) : subMidIndex;

        if (index < section1Index) {
            value = minValue + ((index / stepBy + stepOffset) * valueStep * stepScaleInSubSectionOne);
        } else {
            value = 1 + (((index - section1Index) / stepBy + stepOffset) * valueStep * stepScaleInSectionOne);
        }
        return value;
    }

    /**
     * Converts a pixel position into a value by linear interpolation within its section. Distances
     * are absolute differences, so the code works whichever end holds max. Example, linear, min 1
     * at pixel 0 and max 10 at pixel 360: position 180 gives 1 + 9 * 180 / 360 = 5.5. Unlike
     * getValueByIndex, the result is continuous rather than snapped to steps.
     */
    public float getValueByY(float yPosition) {
        float maxPosition = getMaxPosition();
        float minPosition = getMinPosition();
        // row is reverse here
        float wholeRange = (maxPosition > minPosition) ? (maxPosition - minPosition)
                : (minPosition - maxPosition);
        float valueY = (yPosition > minPosition) ? yPosition - minPosition : minPosition - yPosition;
        float valueBack = 0;
        if (midIndex > 0) {
            float midPosition = getMidPosition();
            // row is reverse here
            float wholeRangeMin = (midPosition > minPosition) ? (midPosition - minPosition)
                    : (minPosition - midPosition);
            float wholeRangeMax = (maxPosition > midPosition) ? (maxPosition - midPosition)
                    : (midPosition - maxPosition);
            // Positions at least as far from min as the mid line fall in section two and are
            // measured from the mid line.
            if (valueY >= wholeRangeMin) {
                float vluey2 = (yPosition > midPosition) ? yPosition - midPosition : midPosition - yPosition;
                valueBack = midValue + ((maxValue - midValue) * vluey2) / wholeRangeMax;
                return valueBack;
            }
            if (subMidIndex > 0) {
                // In three-section mode the boundary is the line of value 1, where the sub-section
                // ends.
                int splitIndex = getIndexByValue(1);
                float subMidPosition = convertIndexToValue(splitIndex);
                float wholeRangeMin1 = (subMidPosition > minPosition) ? (subMidPosition - minPosition)
                        : (minPosition - subMidPosition);
                float wholeRangeMin2 = (midPosition > subMidPosition) ? (midPosition - subMidPosition)
                        : (subMidPosition - midPosition);
                if (valueY < wholeRangeMin1) {
                    valueBack = minValue + ((1 - minValue) * valueY) / wholeRangeMin1;
                } else {
                    float vluey3 = (yPosition > subMidPosition) ? yPosition - subMidPosition
                            : subMidPosition - yPosition;
                    valueBack = 1 + (midValue - 1) * vluey3 / wholeRangeMin2;
                }
            } else {
                valueBack = minValue + ((midValue - minValue) * valueY) / wholeRangeMin;
            }

        } else {
            valueBack = minValue + ((maxValue - minValue) * valueY) / wholeRange;
        }
        return valueBack;
    }

    protected float getPostionOfValue(float value) {
        return convertIndexToValue(getIndexByValue(minValue));
    }

    private int getLineIndexByY(int yPosition) {
        if (yPosition <= 0) {
            return 0;
        }
        if (yPosition >= convertIndexToValue(lineNum - 1)) {
            return lineNum - 1;
        }

        for (int i = 0; i < lineNum; i++) {
            if (yPosition < convertIndexToValue(i) + lineSpace * FLOAT2INT_OFFSET
                    && yPosition >= convertIndexToValue(i) - lineSpace * FLOAT2INT_OFFSET) {
                return i;
            }
        }
        // Positive positions before the first line's band also end here and return 0.
        return 0;
    }

    private void initPainter() {
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(getLineNormalColor());
            linePaint.setDither(true);
            linePaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Runs the line-count and centering work for non-stretch bars; in stretch mode onLayout does
     * this from the view size instead.
     */
    private void initBarDescription(final int type) {
        Log.debug(TAG, "init barHeight = " + barHeight + " valueStep = " + valueStep);
        if (type == SCALE_BAR_TYPE_NORMAL) {
            marginRight = AppUtil.getDimensionPixelSize(2131167179);
        }
        if (!isStretchByWidth) {
            calcuLineNum();
            realYonDraw = getRealyOnDraw();
        }
        if (valueDescription != null) {
            setContentDescription(valueDescription, currentValue);
        }
    }

    private void setLine(int sizeH, int sizeW) {
        lineWidth = sizeH;
        lineLength = sizeW;
    }

    /**
     * Draws every line, choosing per line. Lines highlighted near the selection get rounded
     * rectangles. On a two-section bar, lines that are not drawSolid are skipped, leaving the
     * background band from drawSolidRect. The remaining lines are plain rectangles, styled by
     * updateLineInfo when they may highlight and reset to defaults when not.
     */
    private void drawLines(Canvas canvas) {
        float linePositionUp = 0;
        float linePositionDown = 0;
        boolean drawSolid = false;
        for (int i = 0; i < lineNum; i++) {
            boolean isNearByCur = isHighlightArea(i);
            boolean needHighlight = isCanShowAsHighlight(i);
            // True for lines past midIndex toward max in drawing order, and for every line when
            // min and mid coincide.
            drawSolid = (!isVertical && i > midIndex) || (isVertical && i < midIndex)
                    || (Math.abs(minValue - midValue) < SCALE_BAR_DRAW_OFFSET_SMALL);
            if (isNearByCur && needHighlight) {
                updateLineInfo(i);
                linePositionUp = convertIndexToValue(i);
                canvas.drawRoundRect(calcLineRect(lineLength, lineWidth, linePositionUp - lineWidth * 0.5f),
                        lineWidth * 0.5f, lineWidth * 0.5f, linePaint);
            } else if (twoSectionSeekBarController != null && !drawSolid) {
                Log.debug(TAG, "no need to draw line");
            } else {
                if (needHighlight) {
                    updateLineInfo(i);
                } else {
                    linePaint.setColor(getLineNormalColor());
                    lineLength = DEFAULT_LINE_LENGTH;
                    lineWidth = DEFAULT_LINE_HIGHT;
                }
                linePositionDown = convertIndexToValue(i);
                canvas.drawRect(calcLineRect(lineLength,
                        lineWidth, linePositionDown - lineWidth * 0.5f), linePaint);
            }
        }
    }

    private int getBackgroundColor() {
        return isAntiBackground ? COLOR_BLACK : COLOR_WHITE;
    }


    //CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
    private void drawVerticalRect(float begin, float end, int start, int endIndexx, Canvas canvas) {
        // Paints the background band between lines start and endIndexx, leaving a gap of
        // HIGHLIGHT_EXTEND_NUM lines on each side of the selection; when neither edge of that gap
        // lies inside the band, the whole band is painted.
        boolean isBackgroundRectDrawn = false;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getBackgroundColor());
        if (currentIndex - HIGHLIGHT_EXTEND_NUM >= start && currentIndex - HIGHLIGHT_EXTEND_NUM < endIndexx) {
            canvas.drawRect(begin, convertIndexToValue(start), end,
                    convertIndexToValue(currentIndex - HIGHLIGHT_EXTEND_NUM), paint);
            isBackgroundRectDrawn = true;
        }
        if (currentIndex + HIGHLIGHT_EXTEND_NUM > start && currentIndex + HIGHLIGHT_EXTEND_NUM < endIndexx) {
            canvas.drawRect(begin, convertIndexToValue(currentIndex + HIGHLIGHT_EXTEND_NUM), end,
                    convertIndexToValue(endIndexx), paint);
            isBackgroundRectDrawn = true;
        }
        if (!isBackgroundRectDrawn) {
            canvas.drawRect(begin, convertIndexToValue(start), end,
                    convertIndexToValue(endIndexx), paint);
        }
    }

    /**
     * Horizontal counterpart of drawVerticalRect, with the band running along x and the same gap
     * around the selection.
     */
    private void drawHorizontalRect(float begin, float end, int start, int endIndexx, Canvas canvas) {
        boolean isBackgroundRectDrawn = false;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getBackgroundColor());
        if (currentIndex - HIGHLIGHT_EXTEND_NUM > start && currentIndex - HIGHLIGHT_EXTEND_NUM < endIndexx) {
            canvas.drawRect(convertIndexToValue(start), begin,
                    convertIndexToValue(currentIndex - HIGHLIGHT_EXTEND_NUM), end,
                    paint);
            isBackgroundRectDrawn = true;
        }
        if (currentIndex + HIGHLIGHT_EXTEND_NUM > start && currentIndex + HIGHLIGHT_EXTEND_NUM < endIndexx) {
            canvas.drawRect(convertIndexToValue(currentIndex + HIGHLIGHT_EXTEND_NUM), begin,
                    convertIndexToValue(endIndexx), end,
                    paint);
            isBackgroundRectDrawn = true;
        }

        if (!isBackgroundRectDrawn) {
            canvas.drawRect(convertIndexToValue(start), begin,
                    convertIndexToValue(endIndexx), end,
                    paint);
        }
    }

    /**
     * Paints the background band behind the section-one lines, from the min line to midIndex, only
     * in two-section mode with a distinct mid. The smaller index goes first; for vertical bars
     * that is midIndex, since min sits at the largest index.
     */
    private void drawSolidRect(Canvas canvas) {

        int start = 0;
        int endIndex = 0;

        if (Math.abs(minValue - midValue) < SCALE_BAR_DRAW_OFFSET_SMALL
                || twoSectionSeekBarController == null) {
            return;
        }
        start = getIndexByValue(minValue);
        endIndex = midIndex;

        if (isVertical) {
            if (isLeft) {
                drawVerticalRect(marginRight, marginRight + DEFAULT_LINE_LENGTH,
                        endIndex, start, canvas);
            } else {
                drawVerticalRect(width - marginRight - DEFAULT_LINE_LENGTH, width - marginRight,
                        endIndex, start, canvas);
            }
        } else {
            drawHorizontalRect(width - marginRight - DEFAULT_LINE_LENGTH, width - marginRight,
                    start, endIndex, canvas);
        }
    }

    private int getRealyOnDraw() {
        // offset that centers the lines in the bar
        return (int) ((barHeight - (lineNum - 1) * lineSpace) * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The band is painted first so the lines draw over it.
        drawSolidRect(canvas);
        drawLines(canvas);
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Flips the whole view horizontally about its centre when isNeedDoMirror holds; save and
        // restore keep the flip from reaching later drawing.
        if (isNeedDoMirror()) {
            canvas.save();
            canvas.scale(MINUS_ONE, 1, getWidth() * 0.5f, getHeight() * 0.5f);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // In stretch mode, rebuilds the bar from the laid-out size with one line per lineSpace
        // across barHeight; 500 pixels at 10 apart gives 51 lines. Values become line indices with
        // step 1 starting at 0, and the configured menu value is reapplied.
        if (isStretchByWidth) {
            if (isVertical) {
                barHeight = getHeight();
            } else {
                barHeight = getWidth();
            }
            width = AppUtil.getDimensionPixelSize(2131167563);
            lineNum = (int) (barHeight / lineSpace + 1);
            valueStep = ZOOM_DEFAULT_VALUE;
            stepBy = 1;
            minValue = 0;
            midValue = 0;
            realYonDraw = getRealyOnDraw();
            // Wrapping the value update in start and stop replays the highlight animation for the
            // new selection.
            setOneActionStart();
            // Without a menu configuration 0 is passed, and setValueTo converts it from the origin
            // range like any other value.
            setValueTo(menuConfiguration != null ? SecurityUtil.parseFloat(menuConfiguration.getValue()) : 0);
            setOneActionStop();
        }
    }

    /**
     * listener for moving the scale bar
     * */
    public interface MovingListener {
        /**
         * Receives the pixel position along the bar plus this view's top, after each drag step and
         * after a tap is resolved.
         */
        void moving(ScaleBar scaleBar, float yPosition);

        /**
         * Called when the screen turns on, from onScreenStateChanged.
         */
        void onStartMoving(ScaleBar scaleBar);

        /**
         * handle touch event to moving ui
         * @param event MotionEvent
         * @return true for touch is handle
         * */
        boolean isHandleEvent(MotionEvent event);

        /**
         * handle touch down
         * */
        void onStartTouching(ScaleBar scaleBar);

        /**
         * handle touch up
         * */
        void onStopTouching(ScaleBar scaleBar);
    }

    /**
     * handle scale value changed event
     * */
    public interface ScaleValueChangedListener {
        /**
         * When the value changed
         *
         * @param value         current value
         * @param lineNum       total line number
         * @param curIndex      current line number gradation
         * @param isFromUser    whether the change comes from the user
         */
        void onScaleValueChanged(float value, int lineNum, int curIndex, boolean isFromUser);
    }

    /**
     * Starts the line highlight animation, as the gesture end posts it; called by the dispatch runnables.
     */
    public static void startLineHighlight(ScaleBar bar) {
        // Starts the animator on the calling thread with whatever update listener setOneActionStop
        // last installed.
        bar.lineHighlightAnimator.start();
    }
}
