/*
 * Draws a draggable ruler of tick marks, horizontal or vertical, whose center tick marks the
 * selected entry of an Entity, with a text or drawable label every step ticks, and reports
 * selection changes through OnChangeListener. Touch input and the Scroller both feed a pixel
 * offset, move, which changeMoveAndValue turns into whole index steps of lineDistance * step
 * pixels while keeping the remainder for drawing. On release, countMoveEnd snaps to the nearest
 * entry and countVelocityTracker starts a snapped fling or a tap-to-select scroll, which
 * computeScroll then replays frame by frame. onDraw calls drawScale twice, outward from the center
 * in each direction, sizing and coloring each tick by its distance from the center and by a
 * highlight factor that a ValueAnimator fades out after each touch. An event bus subscription
 * supplies the orientation used to rotate horizontal labels.
 */
package com.huawei.camera2.ui.menu.item;

import app.beauty.ModeRequestHelper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.greenrobot.eventbus.Subscribe;

/**
 * setEntity has to be called before the first drag: the move, release and scroll paths read entity
 * without a null check, and only onDraw tolerates a missing one.
 */
@SuppressFBWarnings({"EI_EXPOSE_REP2",
        "ICAST_IDIV_CAST_TO_DOUBLE",
        "UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
public class WaveView extends View {
    private static final String TAG = "WaveView";
    private static final int MINUS_ONE = -1;
    private static final int MULTIPLE_2 = 2;
    private static final int MULTIPLE_3 = 3;
    private static final int MULTIPLE_10 = 10;
    private static final int MULTIPLE_24 = 24;
    private static final String ONE = "1";

    private static final int LINE_PAINT_COLOR = 0xccffffff;
    private static final int NUMBER_PAINT_COLOR = 0xffffffff;
    private static final int NUMBER_PAINT_SHADOW_COLOR = 0xff000000;
    private static final int CUSTOM_TEXT_SIZE_DP = 10;
    private static final int INITIAL_STEP = 15;
    private static final int START_SCROLL_DURATION = 500;
    // Length in milliseconds of the highlight fade started by setOneActionStop.
    private static final long DURATION = 1500;
    private static final int CURRENT_VELOCITY = 1000;
    private static final int VELOCITY_10 = 10;
    private static final float DM_HALF = 0.5f;
    private static final int SPACE_LENGTH_3 = 3;
    // Tick thicknesses and lengths shared by every instance; updateLineInfo chooses among them by
    // distance from the center.
    private static final int MAX_LINE_HIGHT;
    private static final int MID_LINE_HIGHT;
    private static final int MAX_LINE_LENGTH;
    private static final int DEFAULT_LINE_HIGHT;
    private static final int DEFAULT_LINE_LENGTH;
    private static final int CASE_VALUE_0 = 0;
    private static final int CASE_VALUE_1 = 1;
    private static final int CASE_VALUE_2 = 2;
    private static final int CASE_VALUE_3 = 3;
    private static final int CASE_VALUE_4 = 4;
    private static final int CASE_VALUE_5 = 5;
    private static final int CASE_VALUE_6 = 6;
    private Paint linePaint;
    // lineLength starts at 10dp, but updateLineInfo rewrites it for every tick, so label placement
    // reads whatever the last updateLineInfo call left; lineDistance is the pixel gap between
    // neighboring ticks.
    private float lineLength, lineDistance;

    private TextPaint numberPaint;
    private TextPaint selectedNumberPaint;
    private float textSize, marginTextAndScale;
    private float drawableWidth;
    private float drawableMarginTop;

    // Keeps immersion mode from being requested again on each move event of one gesture.
    private boolean isHasEnterImmersionMode;

    // Pixel offset of the ruler from the selected tick along the scale axis; positive values raise
    // index unless isDrawPositionFromBigToSmall reverses the sign, and changeMoveAndValue keeps
    // its magnitude below one index unit.
    private int move;
    // Last touch or scroller coordinate on the scale axis (y when vertical), subtracted from the
    // new one to grow move; countMoveEnd resets it to 0 because every Scroller run started on
    // release begins at 0.
    private int lastX;
    // Offset of a tick count from its nearest multiple of step, written by calculateIndex and
    // copied into downIndex by notifyValueChange when not flinging.
    private int indexs;
    private int downIndex; // the value after adjusted.
    private int lastIndex;
    // Entry of entity drawn at the center; changeMoveAndValue and countMoveEnd clamp it to
    // 0..entity.getLength()-1, while setIndex stores any value.
    private int index;

    // Set during a drag once changeMoveAndValue reports an end reached or an index change, and
    // handed to countVelocityTracker on release.
    private boolean isIndexHasChangedWhenMove;
    // True from ACTION_DOWN until release, cleared earlier when the finger leaves the padded area
    // or when the highlight fade reaches 0.
    private boolean isPress;
    // Set when the release speed starts a fling; notifyValueChange then drops the highlight and
    // parks downIndex at Integer.MAX_VALUE.
    private boolean isFling;
    // Set when a drag reaches the padding at either end; it keeps notifyValueChange from setting
    // isChanged and keeps release from starting the highlight fade.
    private boolean isScrollOutOfBounds;

    private int minVelocity;

    // Set by notifyValueChange and cleared by handleActionMove after re-measuring the finger, and
    // on release.
    private boolean isChanged; // touch different number, change state

    private VelocityTracker velocityTracker;
    private Scroller scroller;

    private Entity entity;
    private OnChangeListener mListener;

    private boolean isVertical = false;
    // Reverses both the drawing direction and the sign of move, so higher indices are drawn toward
    // the start of the axis; setToVertical ties it to isVertical.
    private boolean isDrawPositionFromBigToSmall = false;
    private boolean isHasRegister = false;
    // viewLength is the size along the scale axis, whose half is the center tick position;
    // viewWidth is the size across it, used to anchor ticks at the bottom or right edge.
    private int viewLength;
    private int viewWidth;
    private RectF rect;

    // Thickness of the tick being drawn, rewritten for each tick by updateLineInfo.
    private int lineWidth;

    // Ticks per entry, so one index unit is lineDistance * step pixels; it must be non-zero
    // because calculateIndex takes a modulo by it.
    private int step;
    // Only entries whose index is a multiple of interval get a label; 1 labels every entry.
    private int interval;

    private ValueAnimator lineHighlightAnimator;

    // Highlight factor from 1 during a touch down to 0, applied to tick lengths in updateLineInfo.
    private float currentHighlightLengthScale;

    // Rotation in degrees for horizontal labels; only 0 or 180 is ever stored.
    private int currentOrientation;

    private OrientationChangeListener orientationChangeListener;
    private Bus bus;

    static {
        // Read once when the class loads, as pixel sizes of dimension resources.
        MAX_LINE_HIGHT = AppUtil.getDimensionPixelSize(2131167167);
        MID_LINE_HIGHT = AppUtil.getDimensionPixelSize(2131167168);
        MAX_LINE_LENGTH = AppUtil.getDimensionPixelSize(2131167171);
        DEFAULT_LINE_HIGHT = AppUtil.getDimensionPixelSize(2131167176);
        DEFAULT_LINE_LENGTH = AppUtil.getDimensionPixelSize(2131167177);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectedNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        step = INITIAL_STEP;
        interval = 1;
        index = CASE_VALUE_0;
        lastIndex = -1;
        rect = new RectF();
        lineHighlightAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        currentHighlightLengthScale = 0f;
        currentOrientation = 0;
        orientationChangeListener = new OrientationChangeListener();
        isHasEnterImmersionMode = false;

        // first: prepare some scrolling-related variables
        scroller = new Scroller(getContext());
        // Example: at density 3, lineDistance is 2*3 + 3*3 = 15 px, and one index unit at the
        // default step of 15 is 225 px.
        final float density = getContext().getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Release speeds at or below this scaled threshold, in pixels per second, do not fling.
        minVelocity = configuration.getScaledMinimumFlingVelocity();

        // second: prepare other variables
        // second-01: initialize line-draw variables
        lineLength = VELOCITY_10 * density;
        lineDistance = MULTIPLE_2 * density + SPACE_LENGTH_3 * density;

        textSize = CUSTOM_TEXT_SIZE_DP * density;
        // distance between num and line
        marginTextAndScale = VELOCITY_10 * density;

        drawableWidth = MULTIPLE_24 * density;
        drawableMarginTop = MULTIPLE_2 * density;

        // setLineColors overwrites this color for each tick while drawing.
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(LINE_PAINT_COLOR);
        linePaint.setColor(LINE_PAINT_COLOR);

        // second-02: initialize number-draw variables
        numberPaint.setTextSize(textSize);
        numberPaint.setColor(NUMBER_PAINT_COLOR);
        numberPaint.setDither(true);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        // Only unselected labels get the dark shadow; the center label uses the product theme
        // color instead.
        numberPaint.setShadowLayer(1, 0, 0, NUMBER_PAINT_SHADOW_COLOR);

        selectedNumberPaint.setTextSize(textSize);
        selectedNumberPaint.setColor(UiUtil.getProductThemeColor());
        selectedNumberPaint.setDither(true);
        selectedNumberPaint.setTextAlign(Paint.Align.CENTER);

        // The bus is resolved here so onAttachedToWindow can register the orientation listener.
        initTheBus();
    }

    // Stores in indexs the signed distance from downIndexAfterAdjusted to its nearest multiple of
    // step, found by walking up and down one at a time until the sum is a multiple. With step 15,
    // an input of 3 gives index2Down 12 and index2Up -3, so indexs is 3; an input of 12 gives 3
    // and -12, so indexs is -3; on a tie the higher multiple is taken.
    private void calculateIndex(int downIndexAfterAdjusted) {
        int index2Down = CASE_VALUE_0;
        while ((downIndexAfterAdjusted + index2Down) % step != CASE_VALUE_0) {
            index2Down++;
        }

        int index2Up = CASE_VALUE_0;
        while ((downIndexAfterAdjusted + index2Up) % step != CASE_VALUE_0) {
            index2Up--;
        }

        if (Math.abs(index2Down) > Math.abs(index2Up)) {
            indexs = -index2Up;
        } else {
            indexs = -index2Down;
        }
    }

    // Moves whole index units out of move into index, clamps at the ends and redraws. Example with
    // a 225 px unit: move 500 gives scall 2, index rises by 2 (falls in big-to-small mode) and
    // move keeps 50.
    private boolean changeMoveAndValue() {
        boolean outOfBounds = false;

        // In big-to-small mode the highest index sits at the start of the axis, so the two ends
        // swap before testing which way move may not go.
        int min = isDrawPositionFromBigToSmall ? entity.getLength() - 1 : 0;
        int max = isDrawPositionFromBigToSmall ? 0 : entity.getLength() - 1;
        // Pushing past an end drops move, so the ruler cannot be dragged beyond the first or last
        // entry.
        if (index == min && move < 0) {
            move = CASE_VALUE_0;
            outOfBounds = true;
        }
        if (index == max && move > 0) {
            move = CASE_VALUE_0;
            outOfBounds = true;
        }
        // judge calculate index reach to ends and move all over the screen then index++ or index--;
        int scall = (int) (move / (lineDistance * step));

        // The int cast truncates toward zero: move -300 with a 225 px unit gives scall -1 and
        // leaves -75.
        if (scall != 0) {
            index = isDrawPositionFromBigToSmall ? (index - scall) : (index + scall);
            float a = scall * lineDistance * step;
            move = (int) (move - a);
            // when move over the range
            // let index = min or max;
            if (index < 0 || index >= entity.getLength()) {
                // A jump of several units, as in a fast fling, can overshoot; the index is
                // clamped, the remainder dropped and the Scroller stopped so computeScroll stops
                // feeding move.
                index = index < 0 ? 0 : entity.getLength() - 1;
                move = 0;
                scroller.forceFinished(true);
            }
            notifyValueChange();
            // notifyValueChange has already copied index into lastIndex when a listener is set, so
            // this turns true only when no listener is attached and the index differs.
            if (lastIndex != index) {
                outOfBounds = true;
            }
        }
        // Redrawn on every call, since even a sub-unit change of move shifts the drawing.
        postInvalidate();
        return outOfBounds;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // case: caculate some parameters by this function while scroller is scrolling.
        if (scroller.computeScrollOffset()) {
            // While the Scroller runs, each frame adds the coordinate change to move and lets
            // changeMoveAndValue convert it; on the final coordinate countMoveEnd rounds what is
            // left to an entry and resets move and lastX.
            int scrollCoordinate = isVertical ? scroller.getCurrY() : scroller.getCurrX();
            // when current coordinate of scroller is equal to the last coordinate of scroller
            if (scrollCoordinate == (isVertical ? scroller.getFinalY() : scroller.getFinalX())) {
                // end calculate drag move distance , calculate index value and notify listener value change
                countMoveEnd(null);
            } else { // else continue to calculate the move of scroller
                // calculate the distance of user move, float to int
                move += lastX - scrollCoordinate;
                changeMoveAndValue();
                lastX = scrollCoordinate;
            }
        }
    }

    // Rounds move to the nearest index unit, applies it in the direction set by
    // isDrawPositionFromBigToSmall, clamps to the entity range and clears move and lastX. With a
    // 225 px unit, move 120 rounds to 1 entry and move 100 to none.
    private void countMoveEnd(MotionEvent event) {
        int n = Math.round(move / (lineDistance * step));
        index = isDrawPositionFromBigToSmall ? (index - n) : (index + n);
        index = Math.max(index, 0);
        index = index >= entity.getLength() ? entity.getLength() - 1 : index;
        lastX = 0;
        move = 0;

        notifyValueChange();
        postInvalidate();
    }

    // Runs on release after countMoveEnd, with move holding the offset from before that reset. A
    // fast release flings; a nearly still release (under 10 px of leftover offset) scrolls the
    // entry nearest the touch point to the center over 500 ms; any other release starts no scroll.
    private void countVelocityTracker(MotionEvent event, int move, boolean reset) {
        velocityTracker.computeCurrentVelocity(CURRENT_VELOCITY);
        float velocity = isVertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
        // Velocity is in pixels per second because of the 1000 unit passed above.
        if (Math.abs(velocity) > minVelocity) {
            isFling = true;
            if (isVertical) {
                // start the scroll
                scroller.fling(0, 0, 0, (int) velocity, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, 0, 0);
                // finish the scroll with the last value
                int finalY = scroller.getFinalY();
                // The end point is trimmed toward zero to a whole number of units so the fling
                // stops on an entry: with a 225 px unit, finalY 1000 becomes 900 and -1000 becomes
                // -900.
                scroller.setFinalY(finalY - (finalY % ((int) (lineDistance * step))));
            } else {
                // start the scroll
                scroller.fling(0, 0, (int) velocity, 0, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, 0, 0);
                // finish the scroll with the last value
                int finalX = scroller.getFinalX();
                scroller.setFinalX(finalX - (finalX % ((int) (lineDistance * step))));
            }
        } else if (Math.abs(move) < VELOCITY_10) {
            // Tap path: signed distance from the center to the touch point, positive when the
            // point lies before the center.
            int distanceFromMiddle = (int) ((viewLength / 2
                    - (isVertical ? event.getY() : event.getX())));

            // Rounded to whole units and corrected by the drag offset. Example: view length 1080,
            // touch at 800, 225 px unit and move 0 give -260, which rounds to -1 unit, so the
            // Scroller runs from 0 to -225 and computeScroll turns that into move +225, one entry
            // toward the touched side.
            int total = Math.round(distanceFromMiddle / (lineDistance * step))
                    * (int) (lineDistance * step);
            total = total - move;
            if (isVertical) {
                scroller.startScroll(0, 0, 0, total, START_SCROLL_DURATION);
            } else {
                scroller.startScroll(0, 0, total, 0, START_SCROLL_DURATION);
            }
        }
    }

    // Starts a gesture: restarts the highlight at full, clears the per-gesture flags, stops any
    // running fling or tap scroll so it cannot keep changing move, and measures the tick under the
    // finger.
    private void doActionDown(int tempX, MotionEvent event) {
        isHasEnterImmersionMode = false;
        setOneActionStart();
        isScrollOutOfBounds = false;
        isPress = true;
        isFling = false;
        isIndexHasChangedWhenMove = false;
        scroller.forceFinished(true);
        lastX = tempX;
        // downIndex is the signed tick count from the center to the finger; calculateIndex then
        // stores that count's offset from the nearest multiple of step in indexs.
        downIndex = getDownIndexByX(isVertical ? event.getY() : event.getX());
        calculateIndex(downIndex);
        invalidate();
    }

    // ##########################################################################
    // draw model
    // ##########################################################################
    /**
     * draw scaling lines by looping
     *
     * @param canvas
     * @param up
     *            draw direction.
     */
    private void drawScale(Canvas canvas, boolean up) {
        // Walks ticks from the center outward one lineDistance at a time until it leaves the view,
        // drawing each tick inside the padding and a label every step ticks; times counts ticks
        // from the center, and up selects higher indices, which big-to-small mode draws toward
        // smaller coordinates.
        int paddingHead;
        int paddingTail;
        if (isVertical) {
            paddingHead = getPaddingTop();
            paddingTail = getPaddingBottom();
        } else {
            // Horizontally the head is the end padding and the tail the start padding.
            paddingHead = getPaddingEnd();
            paddingTail = getPaddingStart();
        }

        // The center tick sits at half the view length shifted back by move; with view length 1080
        // and move 50 it is drawn at 490, so the ruler follows the finger.
        int startPixel = viewLength / 2 - move;
        int times = CASE_VALUE_0;
        boolean drawUp = up;
        if (isDrawPositionFromBigToSmall) {
            drawUp = !up;
        }

        // when up state, initial the value of startScale by adding one unit to avoid select case.
        float startScale = drawUp ? startPixel - lineDistance : startPixel + lineDistance;

        // The first pass adds one lineDistance to startScale, landing exactly on startPixel, since
        // the start value was set one gap behind it.
        do {
            startScale = drawUp ? startScale + lineDistance : startScale - lineDistance;
            // the middle scale is drawn only by the downward pass
            if (!drawUp || times != CASE_VALUE_0) {
                // Once a tick lies past the far end (beyond viewLength going up, below 0 going
                // down) the pass ends; this is the loop's only exit.
                boolean a = (drawUp && startScale > viewLength) || (!drawUp && startScale < CASE_VALUE_0);
                if (a) {
                    break;
                }

                // when draw line only within default start-print length
                if ((drawUp && startScale + paddingHead <= viewLength) || (!drawUp && startScale >= paddingTail)) {
                    // Sizes and colors this tick by its distance from the center.
                    updateLineInfo(viewLength / 2, startScale);
                    if (isVertical) {
                        float right = viewWidth - getPaddingRight();
                        // The tick rectangle is centered on startScale across lineWidth and
                        // reaches lineLength in from the right edge when vertical or up from the
                        // bottom edge when horizontal, both inside padding.
                        rect.set(right - lineLength, startScale - lineWidth / MULTIPLE_2,
                                right, startScale - lineWidth / MULTIPLE_2 + lineWidth);
                    } else {
                        float bottom = viewWidth - getPaddingBottom();
                        rect.set(startScale - lineWidth / MULTIPLE_2, bottom - lineLength,
                                startScale - lineWidth / MULTIPLE_2 + lineWidth, bottom);
                    }
                    // A corner radius of half the width gives the tick round ends.
                    canvas.drawRoundRect(rect, lineWidth / MULTIPLE_2, lineWidth / MULTIPLE_2, linePaint);
                }

                // print necessary numbers or drawables by the value of times and step
                if (times % step == CASE_VALUE_0) {
                    // times is a multiple of step here, so times / step in drawTextOrDrawable is
                    // the exact number of entries from the center.
                    drawTextOrDrawable(canvas, up, startScale, times);
                }
            }
            times++;
        } while (true);
    }

    // Draws both halves of the ruler around the same center inside one save and restore.
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        drawScale(canvas, true);
        drawScale(canvas, false);
        canvas.restore();
    }

    // part of the drawScale(). draw text or drawable,according to the type of entity.
    private void drawTextOrDrawable(Canvas canvas, boolean up, float scaleXY, int times) {
        // Maps the tick to its entry (index plus or minus times / step), skips entries outside the
        // range or off the interval, then draws either the entry's text or its drawable, with the
        // selected paint or selected drawable for the center.
        int currentIndex;
        if (up) {
            currentIndex = index + times / step;
        } else {
            currentIndex = index - times / step;
        }

        // Example: with index 4, interval 2 and times 30 at step 15, the up pass labels entry 6
        // and the down pass entry 2; with index 5, neither is labeled.
        if (!(currentIndex % interval == 0 && currentIndex < entity.getLength() && currentIndex >= 0)) {
            return;
        }

        canvas.save();
        if (entity.isText()) {
            TextPaint textPaint = getTextPaint(times);
            if (isVertical) {
                drawVerticalText(canvas, currentIndex, scaleXY, textPaint);
            } else {
                // default angle ==> middle vertical: 90, left: 0; right: 180
                canvas.rotate(currentOrientation, scaleXY + (getTextWidth(textPaint, ONE) / 2),
                        marginTextAndScale + (getTextHeight(textPaint, ONE) / 2));
                // The horizontal label is rotated by currentOrientation about a pivot near it
                // measured with the glyph ONE, and its baseline sits one ONE height below
                // marginTextAndScale.
                canvas.drawText(entity.getText(currentIndex), scaleXY,
                        marginTextAndScale + getTextHeight(textPaint, ONE), textPaint);
            }
            canvas.restore();
            return;
        }

        Drawable drawable;
        if (times == CASE_VALUE_0) { // middle scale
            drawable = entity.getSelectedDrawable(currentIndex);
        } else {
            drawable = entity.getDrawable(currentIndex);
        }

        if (isVertical) {
            // Vertical drawables are centered in the space left of the ticks, at half of that
            // space across and on the tick along the axis, with drawableWidth used for both sides.
            int horizourmtalOffset = (int) (viewWidth - lineLength - getPaddingRight());
            int horizoutalLength = horizourmtalOffset / MULTIPLE_2;
            int verticalNum = (int) scaleXY;
            drawable.setBounds((int) (horizoutalLength - drawableWidth / MULTIPLE_2),
                    verticalNum - (int) (drawableWidth / MULTIPLE_2), (int) (horizoutalLength + drawableWidth / MULTIPLE_2),
                    verticalNum + (int) (drawableWidth / MULTIPLE_2));
        } else {
            // default angle ==> middle vertical: 90, left: 0; right: 180
            canvas.rotate(currentOrientation, scaleXY, drawableMarginTop + drawableWidth / MULTIPLE_2);
            // Horizontal drawables are centered on the tick and span from drawableMarginTop down
            // to drawableWidth, after rotating about a point half a drawable below
            // drawableMarginTop.
            int horizontalNum = (int) scaleXY;
            drawable.setBounds(horizontalNum - (int) (drawableWidth / MULTIPLE_2),
                    (int) drawableMarginTop, horizontalNum + (int) (drawableWidth / MULTIPLE_2),
                    (int) drawableWidth);
        }
        drawable.draw(canvas);
        canvas.restore();
    }

    // Draws a vertical-mode label centered in the space to the left of the ticks, squeezing it
    // horizontally when it is wider than that space.
    private void drawVerticalText(Canvas canvas, int textIndex, float position, TextPaint textPaint) {
        int horizontalOffset = (int) (viewWidth - lineLength - getPaddingRight());
        final int horizoutalLength = horizontalOffset / MULTIPLE_2;
        String text = entity.getText(textIndex);
        int textWidth = getTextWidth(textPaint, text);

        canvas.save();
        if ((textWidth <= horizontalOffset) || textWidth == 0) {
            canvas.drawText(text, horizoutalLength, position, textPaint);
        } else {
            // Example: 100 px of space and 150 px of text give scaleX 0.67; restoring the canvas
            // afterward keeps the squeeze from reaching later ticks.
            float scaleX = (float) horizontalOffset / textWidth;
            canvas.scale(scaleX, 1);
            canvas.drawText(text, horizontalOffset / 2, position, textPaint);
        }
        canvas.restore();
    }

    // ##########################################################################
    // private fundamentals
    // ##########################################################################
    private int getDownIndexByX(float x) {
        // Counts the ticks between the center and x, rounded to the nearest tick, and makes the
        // count negative when x is before the center. With lineDistance 15 and x 40 px past the
        // center, the loop stops at 3, since 40 - 7.5 first fits under 15 * 3 = 45.
        int result = CASE_VALUE_0;
        // down right or not
        boolean up = updateDownRight(x);
        float moveDistance = Math.abs(x - viewLength / 2);
        // The loop runs only while x is below the measured width; otherwise the count stays 0.
        while (moveDistance >= CASE_VALUE_0 && x < getMeasuredWidth()) {
            if (moveDistance + lineDistance / MULTIPLE_2 <= lineDistance * result
                    || moveDistance - lineDistance / MULTIPLE_2 <= lineDistance * result) {
                break;
            }
            result++;
        }
        result = up ? result : -result;
        return result;
    }

    // Measures only the first character, so callers pass ONE to get a steady digit height; empty
    // text measures 0.
    private int getTextHeight(Paint paint, String text) {
        if (StringUtil.isEmptyString(text)) {
            return CASE_VALUE_0;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, CASE_VALUE_0, 1, bounds);
        return bounds.height();
    }

    // Only the center label (times 0) uses the theme-colored selected paint.
    private TextPaint getTextPaint(int times) {
        return times == CASE_VALUE_0 ? selectedNumberPaint : numberPaint;
    }

    // Measures the whole string.
    private int getTextWidth(Paint paint, String text) {
        // Empty text gives 0, which drawVerticalText treats as fitting.
        if (StringUtil.isEmptyString(text)) {
            return CASE_VALUE_0;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, CASE_VALUE_0, text.length(), bounds);
        return bounds.width();
    }

    // Feeds the finger movement into move, remembers whether the drag has hit an end or changed
    // the index, and tracks whether the finger is still inside the padded area.
    private void handleActionMove(int x) {
        move += lastX - x;
        boolean b = changeMoveAndValue();
        if (!isIndexHasChangedWhenMove && b) {
            isIndexHasChangedWhenMove = b;
        }
        // After an index change inside the padded area, the finger's tick offset is measured again
        // so downIndex and indexs follow the new center.
        if (x < viewLength - getPaddingEnd() && x > getPaddingStart()) {
            if (isChanged) {
                downIndex = getDownIndexByX(x);
                calculateIndex(downIndex);
                isChanged = false;
            }
        } else {
            // Leaving the padded area ends the press and drops the highlight at once, and marks
            // the gesture so release skips the highlight fade.
            isScrollOutOfBounds = true;
            if (isPress) {
                isPress = false;
                currentHighlightLengthScale = 0f;
            }
        }

        if ((x >= viewLength - getPaddingEnd() || x <= getPaddingStart()) && isPress) {
            isPress = false;
            invalidate();
        }
    }

    // Looks for a BusController in the view's context and, failing that, in the base context of a
    // ContextWrapper; if neither provides one, bus stays null and the register calls do nothing.
    private void initTheBus() {
        Context context = getContext();
        if (null == bus) {
            if (context instanceof BusController) {
                bus = ((BusController) context).getBus();
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
                if (!(context instanceof BusController)) {
                    return;
                }
                bus = ((BusController) context).getBus();
            } else {
                Log.debug(TAG, "Please check the type of context");
            }
        }
    }

    // Reports only when a listener is set and index differs from lastIndex, so repeated calls for
    // the same entry report once; the entry's text also becomes the accessibility description,
    // read whatever the entity type.
    private void notifyValueChange() {
        if (mListener == null || lastIndex == index) {
            return;
        }
        lastIndex = index;
        if (isFling) {
            currentHighlightLengthScale = 0f;
        }
        // During a fling downIndex is parked at Integer.MAX_VALUE; otherwise it takes the offset
        // calculateIndex left in indexs.
        this.downIndex = isFling ? Integer.MAX_VALUE : indexs;

        if (!isScrollOutOfBounds) { // 避免滑出边界触发调整归位
            isChanged = true;
        }
        // accessibility feature add
        setContentDescription(this, entity.getText(index));
        // Index then value are delivered; the entity's value array has to cover every index its
        // texts or drawables do.
        mListener.onIndexChange(index);
        mListener.onValueChange(entity.getValue(index));
    }

    // Besides setting the description, the view takes focus and sends an accessibility-focused
    // event so accessibility services pick up the new text.
    private void setContentDescription(View view, String text) {
        if (view == null) {
            return;
        }
        view.setContentDescription(text);
        view.requestFocus();
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    private void setDefaultLineInfo() {
        lineWidth = DEFAULT_LINE_HIGHT;
        lineLength = DEFAULT_LINE_LENGTH;
    }

    // Ticks more than three gaps from the center are white; the inner ones take the product theme
    // color.
    private void setLineColors(int num) {
        linePaint.setColor(num > CASE_VALUE_3 ? NUMBER_PAINT_COLOR : UiUtil.getProductThemeColor());
    }

    // The center itself counts as the up side.
    private boolean updateDownRight(float x) {
        return !(x - viewLength / 2 < 0);
    }

    // crop line draw information
    private void updateLineInfo(int a, float b) {
        // level of num to position index
        int switchValue = (int) (Math.abs(a - b) / lineDistance + DM_HALF);
        // switchValue is the distance from the center in gaps, rounded to nearest: center 540,
        // tick at 570 and lineDistance 15 give (30 / 15 + 0.5) truncated, which is 2.
        setLineColors(switchValue);

        // use switch case to calculate these parameters.
        switch (switchValue) {
            // Distances 0 to 6 each pick their own thickness and length, the center being
            // thickest; anything farther uses the default pair.
            case CASE_VALUE_0:
                lineWidth = MAX_LINE_HIGHT;
                lineLength = MAX_LINE_LENGTH;
                break;
            case CASE_VALUE_1:
                lineWidth = MID_LINE_HIGHT;
                lineLength = AppUtil.getDimensionPixelSize(2131167175);
                break;
            case CASE_VALUE_2:
                lineWidth = MID_LINE_HIGHT;
                lineLength = AppUtil.getDimensionPixelSize(2131167174);
                break;
            case CASE_VALUE_3:
                lineWidth = DEFAULT_LINE_HIGHT;
                lineLength = AppUtil.getDimensionPixelSize(2131167170);
                break;
            case CASE_VALUE_4:
                lineWidth = DEFAULT_LINE_HIGHT;
                lineLength = AppUtil.getDimensionPixelSize(2131167169);
                break;
            case CASE_VALUE_5:
                lineWidth = DEFAULT_LINE_HIGHT;
                lineLength = AppUtil.getDimensionPixelSize(2131167173);
                break;
            case CASE_VALUE_6:
                lineWidth = DEFAULT_LINE_HIGHT;
                lineLength = AppUtil.getDimensionPixelSize(2131167172);
                break;
            default:
                setDefaultLineInfo(); // > 6
                break;
        }
        // The highlight factor and the amount by which this tick exceeds the default length go
        // through ModeRequestHelper.computeOffset to give the drawn length.
        float deltaLineLen = lineLength - DEFAULT_LINE_LENGTH;
        lineLength = ModeRequestHelper.computeOffset(1f, currentHighlightLengthScale,
                deltaLineLen, lineLength);
    }

    // Registering and unregistering do nothing when no bus was found.
    protected void busRegister(Object subscriber) {
        if (bus != null) {
            bus.register(subscriber);
        }
    }

    protected void busUnregister(Object subscriber) {
        if (bus != null) {
            bus.unregister(subscriber);
        }
    }

    // The int index is returned widened to float.
    public float getIndex() {
        return index;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isHasRegister keeps a repeated attach from registering the orientation listener twice;
        // detaching clears it.
        if (!isHasRegister) {
            busRegister(orientationChangeListener);
            isHasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(orientationChangeListener);
        isHasRegister = false;
    }

    // draw scaling lines.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an entity with a non-empty array of its own kind is set.
        if (entity == null || entity.getLength() == CASE_VALUE_0
                || (!entity.isText() && entity.isDrawablesNull())
                || (entity.isText() && entity.isTextsNull())) {
            return;
        }
        drawScaleLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are re-read on each layout, so values taken by setToVertical before layout are
        // replaced by the real dimensions.
        viewLength = isVertical ? getHeight() : getWidth();
        viewWidth = isVertical ? getWidth() : getHeight();
    }

    /***************************************************************************
     * Description: TouchEvent
     *
     * @param event
     *            user click param
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // current action of current touch event
        int action = event.getAction();

        // current coordinate of the screen (x or y)
        int tempX = (int) (isVertical ? event.getY() : event.getX());
        // add this current event to velocity-traker
        if (velocityTracker == null) {
            // Created on the first touch and kept for later gestures, collecting every event.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            // When user start to contact touching screen by finger
            case MotionEvent.ACTION_DOWN:
                doActionDown(tempX, event);
                break;
            // When user has relieved touching finger from touching screen
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release and cancel end the immersion mode entered on the first move.
                isHasEnterImmersionMode = false;
                Log.debug(TAG, "exitImmersionMode");
                ActivityUtil.getCameraEnvironment(getContext()).
                        get(UiServiceInterface.class).
                        exitImmersionMode(UiServiceInterface.ImmersionMode.PRO_MENU_BAR);
                // reset the touch state flags
                isChanged = false;
                isPress = false;
                // move is saved before countMoveEnd clears it, because countVelocityTracker needs
                // the drag offset to tell a tap from a drag and to aim the tap scroll.
                int temp = this.move;
                countMoveEnd(event);
                countVelocityTracker(event, temp, isIndexHasChangedWhenMove);
                if (!isScrollOutOfBounds) {
                    // release only when inbound
                    setOneActionStop();
                }
                // Returning here skips lastX = tempX below, leaving the 0 that countMoveEnd set;
                // the Scroller runs started on release begin at 0, and computeScroll measures from
                // lastX.
                return false;

            // When user has done moving from an old position to a new position by finger
            case MotionEvent.ACTION_MOVE:
                // enter immersion mode
                if (!isHasEnterImmersionMode) {
                    // ACTION_DOWN and release clear this flag, so immersion mode is requested once
                    // per gesture.
                    isHasEnterImmersionMode = true;
                    Log.debug(TAG, "enterImmersionMode");
                    ActivityUtil.getCameraEnvironment(getContext()).
                            get(UiServiceInterface.class).
                            enterImmersionMode(UiServiceInterface.ImmersionMode.PRO_MENU_BAR);
                }
                handleActionMove(tempX);
                break;
            default:
                break;
        }
        // Down and move events store the coordinate for the next move delta.
        lastX = tempX;
        return true;
    }

    // set entity.
    public void setEntity(@NonNull Entity entity) {
        // Adopts the entity's origin index and step and sets lastIndex to match, so the starting
        // entry is not reported to the listener.
        this.entity = entity;
        this.index = this.entity.getOriginIndex();
        this.lastIndex = index;
        this.step = this.entity.getStep();
        postInvalidate();
    }

    /**
     * setIndex.
     *
     * @param index
     *            the index will be set from center;
     */
    public void setIndex(int index) {
        // Moves the center to index without clamping, without calling the listener and without
        // touching lastIndex.
        this.index = index;
        postInvalidate();
    }

    /**
     * set the interval for num to displayed
     *
     * @param interval
     *            interval between displayed numbers
     */
    public void setInterval(int interval) {
        // Takes effect on the next draw; interval must be non-zero because drawTextOrDrawable
        // takes a modulo by it.
        this.interval = interval;
        postInvalidate();
    }

    /**
     * ONE ACTION START;
     */
    public void setOneActionStart() {
        // Stops any running fade and shows the full highlight; every ACTION_DOWN calls it.
        lineHighlightAnimator.cancel();
        currentHighlightLengthScale = 1f;
        invalidate();
    }

    /**
     * One Action Stop
     */
    public void setOneActionStop() {
        // Replaces the fade listener and runs the highlight from 1 to 0 over DURATION; each frame
        // redraws, and reaching 0 clears the press flag.
        lineHighlightAnimator.removeAllUpdateListeners();
        lineHighlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                currentHighlightLengthScale = (float) valueAnimator.getAnimatedValue();
                if (currentHighlightLengthScale == 0) {
                    isPress = false;
                }
                invalidate();
            }
        });
        lineHighlightAnimator.setDuration(DURATION);
        lineHighlightAnimator.start();
    }

    // set text size
    public void setTextSize(int size) {
        // Sizes both label paints in pixels; the density-based spacing set in the constructor
        // keeps its values.
        this.textSize = size;
        numberPaint.setTextSize(this.textSize);
        selectedNumberPaint.setTextSize(this.textSize);
    }

    /**
     * @param isVertical
     *            set whether current pro menu is vertical or not.
     */
    public void setToVertical(boolean isVertical) {
        // Vertical mode also draws big to small, so higher indices are placed toward the top;
        // sizes are taken from the current dimensions and re-read on the next layout.
        this.isVertical = isVertical;
        this.isDrawPositionFromBigToSmall = this.isVertical;
        this.viewLength = this.isVertical ? getHeight() : getWidth();
        this.viewWidth = this.isVertical ? getWidth() : getHeight();
    }

    // Only one listener is kept; a later call replaces it.
    public void setValueChangeListener(OnChangeListener mListener) {
        this.mListener = mListener;
    }

    /**
     * OnChangeListener.
     */
    public interface OnChangeListener {
        /**
         * onIndexChange gets the new index and onValueChange the value string at that index, in
         * that order.
         */
        void onIndexChange(float index);

        void onValueChange(String value);
    }

    /**
     * notify when the orientation was changed.
     */
    public class OrientationChangeListener {
        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // -1 and the current orientation are ignored; only 0 and 180 are stored, and any other
            // new value only triggers a redraw with the old rotation.
            if (event.getOrientationChanged() == MINUS_ONE) {
                return;
            }
            int changeOrientation = event.getOrientationChanged();
            if (changeOrientation == currentOrientation) {
                return;
            }
            if (changeOrientation == 180 || changeOrientation == 0) {
                currentOrientation = changeOrientation;
            }
            invalidate();
        }
    }

    // ##########################################################################
    // entity
    // ##########################################################################
    /**
     * This is entity class which service for the class named WaveView.
     */
    public static class Entity {
        /**
         * Describes what the ruler shows: texts or drawables chosen by isEntityText, selected
         * drawables for the center, a value string per entry, the entry to start on and the ticks
         * per entry.
         */
        private boolean isEntityText;
        private int stepNum;
        private Drawable[] entityDrawables;
        private Drawable[] selectedDrawables;
        private String[] textArray;
        private String[] entityValues;
        private int originIndex;

        public Entity() {
            // A new entity gets the same default of 15 ticks per entry as the view.
            stepNum = INITIAL_STEP;
        }

        /**
         * The getters index the arrays directly, so callers stay inside 0..getLength()-1.
         */
        public Drawable getDrawable(int index) {
            return entityDrawables[index];
        }

        public int getLength() {
            // Length comes only from the array matching the type; values and selected drawables
            // need at least as many entries.
            return isEntityText ? textArray.length : entityDrawables.length;
        }

        public int getOriginIndex() {
            return originIndex;
        }

        public Drawable getSelectedDrawable(int index) {
            return selectedDrawables[index];
        }

        public int getStep() {
            return stepNum;
        }

        public String getText(int index) {
            return textArray[index];
        }

        public String getValue(int index) {
            return entityValues[index];
        }

        public boolean isDrawablesNull() {
            // Null and empty arrays both count as missing, which onDraw uses to skip drawing.
            return entityDrawables == null || entityDrawables.length == 0;
        }

        public boolean isText() {
            return isEntityText;
        }

        public boolean isTextsNull() {
            return textArray == null || textArray.length == 0;
        }

        public void setDrawables(Drawable[] drawables) {
            this.entityDrawables = drawables;
        }

        public void setIsText(boolean isText) {
            this.isEntityText = isText;
        }

        public void setOriginIndex(int originIndex) {
            this.originIndex = originIndex;
        }

        public void setSelectedDrawables(Drawable[] selectedDrawables) {
            this.selectedDrawables = selectedDrawables;
        }

        public void setStep(int step) {
            this.stepNum = step;
        }

        public void setTexts(String[] texts) {
            this.textArray = texts;
        }

        public void setValues(String[] values) {
            this.entityValues = values;
        }
    }
}
