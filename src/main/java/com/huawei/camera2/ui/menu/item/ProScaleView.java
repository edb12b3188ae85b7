/*
 * Shows a horizontal scale of tick marks that the user drags, flings or taps to pick one entry of
 * an Entity, drawn as a text label or a drawable. Touch and Scroller positions add up in a pixel
 * offset, move. changeMoveAndValue turns each whole index distance (step ticks) into an index
 * change, and countMoveEnd snaps to the nearest index once the motion ends. onDraw draws ticks
 * outward from the centre and squeezes them near the edges. setEntity has to run before any touch,
 * because the move logic reads entity.length() without a null check. The listener is told only
 * when the index differs from the last one reported.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.ui.utils.UiUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Custom View
 */
@SuppressFBWarnings(value = {"EI_EXPOSE_REP2", "UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR", "ICAST_IDIV_CAST_TO_DOUBLE"})
public class ProScaleView extends View {
    private static final String TAG = "ProScaleView";

    private static final int NUMBER_PAINT_SHADOW_COLOR = 0xFF000000;
    private static final int EDGE_NUMBER_PAINT_COLOR = 0xFFFFFFFF;
    private static final int SELECTED_EDGE_NUMBER_PAINT_SHADOW_COLOR = 0xBF000000;
    private static final int EDGE_NUMBER_PAINT_SHADOW_COLOR = 0xBF000000;
    private static final int SELECTED_NUMBER_PAINT_SHADOW_COLOR = 0xBF000000;
    private static final int SCALE_PAINT_COLOR = 0xCCFFFFFF;
    private int height;
    private int width;
    private Paint scalePaint = new Paint();
    private TextPaint numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint selectedNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint edgeNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint selectedEdgeNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // Pixel offset not yet turned into an index change; positive values lead toward higher
    // indices, and after changeMoveAndValue it stays below one index distance in size.
    private int move;
    private int lastX;
    // Ticks per index; setEntity replaces this default with the entity's own step.
    private int step = 15;
    // Last index sent to the listener; notifyValueChange compares against it so it never reports
    // the same index twice in a row.
    private int lastIndex = -1;

    // Only indices that are multiples of this value get a label or icon.
    private int interval = 1;
    private int index = 0;
    private int minVelocity;
    private Interpolator interpolator = new LinearInterpolator();
    private Entity entity;
    private Scroller scroller = new Scroller(getContext());
    private OnChangeListener listener;
    private VelocityTracker velocityTracker;

    private float scaleDistance; // Distance between two neighbouring scale lines
    private float scaleWidth; // Scale line width
    private float scaleHeight;
    private float textSize;
    private float marginTextAndScale;
    private float drawableWidth;
    private float drawableMarginTop;
    private float decreaceWidth;
    private static final float RATIO = 0.6f;
    private float density = getContext().getResources().getDisplayMetrics().density;
    private static final int MARGIN_TEXT_AND_SCALE_MULTIPLE = 10;
    private static final int TEXT_SIZE_MULTIPLE = 16;
    private static final int DECREACE_WIDTH_MULTIPLE = 87;
    private static final int SCALE_DISTANCE_MULTIPLE = 3;
    private static final int SCALE_WIDTH_MULTIPLE = 2;
    private static final int DRAWABLE_MARGIN_TOP_MULTIPLE = 2;
    private static final int SCALE_HEIGHT_MULTIPLE = 10;
    private static final int DRAWABLE_WIDTH_MULTIPLE = 32;
    private static final int UNITS = 1000;
    private static final int START_SCROL_DURATION = 500;
    private static final int TO_MOVE = 10;
    private static final int WIDTH_MIDDLE = 2;
    private static final int DRAWABLE_WIDTH_MIDDLE = 2;
    private static final int MINUS_ONE = -1;
    private static final int NUMBER_PAINT_COLOR = EDGE_NUMBER_PAINT_COLOR;

    // initValue has to run before the paints are set up, because they read scaleWidth and
    // textSize, which start at zero.
    public ProScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        // init data
        initValue();
        scalePaint.setAntiAlias(true);
        scalePaint.setDither(true);
        scalePaint.setStrokeWidth(scaleWidth);
        scalePaint.setColor(SCALE_PAINT_COLOR);
        numberPaint.setTextSize(textSize);
        numberPaint.setColor(NUMBER_PAINT_COLOR);
        numberPaint.setDither(true);
        numberPaint.setTextAlign(Align.CENTER);
        numberPaint.setShadowLayer(1.0f, 0f, 0f, NUMBER_PAINT_SHADOW_COLOR);
        selectedNumberPaint.setTextSize(textSize);
        selectedNumberPaint.setColor(UiUtil.getProductThemeColor());
        selectedNumberPaint.setDither(true);
        selectedNumberPaint.setTextAlign(Align.CENTER);
        selectedNumberPaint.setShadowLayer(1.0f, 0f, 1.0f, SELECTED_NUMBER_PAINT_SHADOW_COLOR);
        edgeNumberPaint.setTextSize(textSize);
        edgeNumberPaint.setColor(EDGE_NUMBER_PAINT_COLOR);
        edgeNumberPaint.setDither(true);
        edgeNumberPaint.setTextAlign(Align.CENTER);
        edgeNumberPaint.setShadowLayer(1.0f, 0f, 1.0f, EDGE_NUMBER_PAINT_SHADOW_COLOR);
        selectedEdgeNumberPaint.setTextSize(textSize);
        selectedEdgeNumberPaint.setColor(UiUtil.getProductThemeColor());
        selectedEdgeNumberPaint.setDither(true);
        selectedEdgeNumberPaint.setTextAlign(Align.CENTER);
        selectedEdgeNumberPaint
                .setShadowLayer(1.0f, 0f, 1.0f, SELECTED_EDGE_NUMBER_PAINT_SHADOW_COLOR);
    }

    // Maps an edge closeness in [0,1] onto [RATIO,1]; with the linear interpolator 0.5 gives 0.6 +
    // 0.4 * 0.5 = 0.8, so ticks near an edge shrink to at most 60% spacing.
    private float calcuRatio(float ratio) {
        return RATIO + (1 - RATIO) * interpolator.getInterpolation(ratio);
    }

    // Runs the fling or tap animation; lastX starts at 0 to match the Scroller's start, so each
    // frame adds only the change in currX to move, and reaching finalX snaps to the nearest index.
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                countMoveEnd();
            } else {
                int xPosition = scroller.getCurrX();
                move += (lastX - xPosition);
                changeMoveAndValue();
                lastX = xPosition;
            }
        }
    }

    // Returns true when the offset was clamped at an end or the index changed. changeIndex
    // truncates toward zero: at density 3 one index is 15 * 15 = 225 px, so move 500 gives index
    // +2 and leaves move 50.
    private boolean changeMoveAndValue() {
        boolean tag = false;
        if (index == 0 && move < 0) {
            tag = true;
            move = 0;
        }
        if (index == entity.length() - 1 && move > 0) {
            tag = true;
            move = 0;
        }
        int changeIndex = (int) (move / (scaleDistance * step));
        if (changeIndex != 0) {
            tag = true;
            index += changeIndex;
            move -= (changeIndex * scaleDistance * step);
            // A large offset can overshoot the range; the index is clamped, the offset cleared and
            // any fling stopped.
            if (index < 0 || index >= entity.length()) {
                index = index < 0 ? 0 : entity.length() - 1;
                move = 0;
                scroller.forceFinished(true);
            }
            notifyValueChange();
        }
        postInvalidate();
        return tag;
    }

    // Rounds rather than truncates: with 225 px per index, move 120 gives +1 and move -100 gives
    // 0. Resetting lastX to 0 matches the start point the next fling or scroll uses.
    private void countMoveEnd() {
        int n = Math.round(move / (scaleDistance * step));
        index = index + n;
        if (index < 0) {
            index = 0;
        }
        if (index >= entity.length()) {
            index = entity.length() - 1;
        }
        lastX = 0;
        move = 0;
        notifyValueChange();
        postInvalidate();
    }

    // Draws the label or icon for the tick n ticks from the centre; N is the entity index for that
    // tick, higher on the isLeft pass and lower on the other pass.
    private void doStepZero(Canvas canvas, boolean isLeft, float startX, int n, float ratio) {
        float y = getHeight() - getPaddingBottom() - scaleHeight - marginTextAndScale;
        int N = (isLeft ? (index + n / step) : (index - n / step));
        boolean available = N < entity.length() && N >= 0;
        // Only every interval-th index gets a label or icon. The check uses N, so labels that
        // would fall outside the arrays are skipped.
        if (N % interval != 0 || !available) {
            return;
        }
        if (entity.isText()) {
            TextPaint paint = getTextPaint(n, ratio);
            canvas.drawText(entity.getText(N), startX, y, paint);
        } else {
            // The centre tick (n == 0) uses the selected drawable of the current index. The bounds
            // centre the icon on startX and run vertically from drawableMarginTop to
            // drawableWidth.
            Drawable drawable = (n == 0) ? entity.getSelectedDrawble(index) : entity.getDrawble(N);
            int startPointX = (int) startX;
            drawable.setBounds(startPointX - (int) (drawableWidth * 1.0f / DRAWABLE_WIDTH_MIDDLE),
                    (int) drawableMarginTop, startPointX +
                            (int) (drawableWidth * 1.0f / DRAWABLE_WIDTH_MIDDLE), (int) drawableWidth);
            drawable.draw(canvas);
        }
    }

    // Walks tick by tick from the centre, toward the right on the isLeft pass and toward the left
    // otherwise, and stops once a tick passes the view edge. Within decreaceWidth of the padded
    // edge the gap shrinks. At density 3 (decreaceWidth 261), a tick 130 px from the edge gives
    // ratio 0.8 and a 12 px gap instead of 15.
    private void drawScale(Canvas canvas, boolean isLeft) {
        float y = height - getPaddingBottom();
        float scaleX = width / WIDTH_MIDDLE - move; // MIDDLE SCALE X
        scaleX = isLeft ? scaleX - scaleDistance : scaleX + scaleDistance;
        int n = 0;
        while (true) {
            float startAndEndDistance = (isLeft ? width - getPaddingEnd() - (scaleX + scaleDistance)
                    : scaleX - scaleDistance - getPaddingStart());
            float ratio = startAndEndDistance < decreaceWidth ? calcuRatio(
                    startAndEndDistance / decreaceWidth) : 1;
            float gap = scaleDistance * ratio; // gap between two nearest scales
            scaleX = isLeft ? scaleX + gap : scaleX - gap;
            // The other pass already draws the centre tick, so this pass only moves one gap past
            // it.
            if (isLeft && n == 0) { // drawScale from left = 0 will be drawn twice
                n++;
                continue;
            }
            if (!((isLeft && scaleX <= width) || (!isLeft && scaleX >= 0))) {
                break;
            }
            // Ticks inside the padding are not drawn, but the loop goes on until the view edge.
            boolean drawLeft = isLeft && scaleX + getPaddingEnd() <= width;
            boolean drawRight = !isLeft && scaleX >= getPaddingStart();
            if (drawLeft || drawRight) {
                canvas.drawLine(scaleX, y - scaleHeight, scaleX, y, scalePaint);
            }
            if (n % step == 0) {
                doStepZero(canvas, isLeft, scaleX, n, ratio);
            }
            n++;
        }
    }

    // The clip keeps ticks and labels inside the horizontal padding; it is applied before save, so
    // restore does not undo it.
    private void drawScaleLine(Canvas canvas) {
        canvas.clipRect(new Rect(getPaddingStart(), 0, width - getPaddingRight(), getHeight()));
        canvas.save();
        drawScale(canvas, true); // draw left
        drawScale(canvas, false); // draw right
        canvas.restore();
    }

    // Labels near an edge use the edge paints and are squeezed by the same ratio as the tick gap.
    // Only the edge paints get setTextScaleX, and they are chosen only when ratio < 1, so their
    // scale is always set just before use.
    private TextPaint getTextPaint(int n, float ratio) {
        TextPaint paint = (n == 0) ? selectedNumberPaint : numberPaint;
        if (ratio < 1.0f) {
            paint = (n == 0) ? selectedEdgeNumberPaint : edgeNumberPaint;
            paint.setTextScaleX(ratio);
        }
        return paint;
    }

    // Set when any ACTION_MOVE in the current gesture clamped the offset or changed the index; a
    // release without it, and with little motion, counts as a tap.
    private boolean isIndexHasChangedWhenMove;

    // init value
    private void initValue() {
        scaleWidth = SCALE_WIDTH_MULTIPLE * density;
        scaleHeight = SCALE_HEIGHT_MULTIPLE * density;
        scaleDistance = SCALE_DISTANCE_MULTIPLE * density + scaleWidth;
        textSize = TEXT_SIZE_MULTIPLE * density;
        marginTextAndScale = MARGIN_TEXT_AND_SCALE_MULTIPLE * density;
        drawableWidth = DRAWABLE_WIDTH_MULTIPLE * density;
        drawableMarginTop = DRAWABLE_MARGIN_TOP_MULTIPLE * density;
        decreaceWidth = DECREACE_WIDTH_MULTIPLE * density;
    }

    // With no listener, lastIndex is not updated either. When it fires, it plays a click sound,
    // announces the label for accessibility, then sends the value and then the index.
    private void notifyValueChange() {
        if (listener != null && lastIndex != index) {
            lastIndex = index;
            // camera audio
            SoundClips.playSoundDefault(6, getContext());
            setContentDescription(this, entity.getText(index));
            listener.onValueChange(entity.getValue(index));
            listener.onIndexChange(index);
        }
    }

    // Draws nothing while the entity is missing, has no entries, or lacks the array that its
    // isText flag selects.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean isEntityEmpty = (entity == null || entity.length() == 0);
        boolean isTextsEmpty = entity != null && entity.isText() && entity.isTextsNull();
        boolean isDrawablesNull = entity != null && !entity.isText() && entity.isDrawablesNull();
        if (isEntityEmpty || isTextsEmpty || isDrawablesNull) {
            return;
        }
        drawScaleLine(canvas);
    }

    // Caches the size that drawing and the tap-to-centre scroll use.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = getWidth(); // The width
        height = getHeight(); // The height
        super.onLayout(changed, left, top, right, bottom);
    }

    // Moving the finger left (x decreasing) makes move larger and so raises the index.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isIndexHasChangedWhenMove = false;
                // A new touch stops any running fling so the finger takes over from the current
                // position.
                scroller.forceFinished(true);
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                move += (lastX - x);
                boolean tag = changeMoveAndValue();
                if (!isIndexHasChangedWhenMove && tag) {
                    isIndexHasChangedWhenMove = tag;
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
            // Copies move before countMoveEnd clears it; the copy decides whether the release was
            // a tap. The method returns false here.
            case MotionEvent.ACTION_UP:
                int moveTemp = this.move;
                countMoveEnd();
                countVelocityTracker(event, moveTemp, isIndexHasChangedWhenMove);
                releaseVelocityTracker();
                return false;
            // Other actions only reset lastX so the next move does not jump.
            default:
                lastX = x;
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // Velocity is in px per second (UNITS 1000). A fling starts at 0 and its final X is cut toward
    // zero to a whole number of index distances: 1000 with 225 px per index becomes 900, four
    // indices.
    private void countVelocityTracker(MotionEvent event, int moveTemp, boolean isIndexHasChangedWhenMove) {
        velocityTracker.computeCurrentVelocity(UNITS);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minVelocity) {
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            int finalX = scroller.getFinalX();
            scroller.setFinalX(finalX - finalX % (int) (scaleDistance * step));
        } else if (Math.abs(moveTemp) < TO_MOVE && !isIndexHasChangedWhenMove) {
            // set scroller finalX tp walk to animation
            int finalX = (int) (width / 2 - event.getX());
            scroller.startScroll(0, 0, Math.round(finalX / (step * scaleDistance))
                    * (int) (step * scaleDistance) - (moveTemp), 0, START_SCROL_DURATION);
        }
    }

    // Resets to the entity's origin index and sets lastIndex to it, so this switch does not notify
    // the listener.
    public void setEntity(@NonNull Entity entity) {
        this.entity = entity;
        index = entity.getOriginIndex();
        lastIndex = index;
        step = entity.getStep();
        postInvalidate();
    }

    // Neither clamps nor notifies; the caller must pass an index within the entity's range.
    public void setIndex(int index) {
        this.index = index;
        postInvalidate();
    }

    /**
     * getIndex
     *
     * @return index
     */
    public float getIndex() {
        return index;
    }

    // Changes which indices are labelled and triggers a redraw.
    public void setInterval(int interval) {
        this.interval = interval;
        postInvalidate();
    }

    public void setValueChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    // onValueChange receives the values entry of the new index, and onIndexChange receives the
    // index itself.
    public interface OnChangeListener {
        void onValueChange(String value);

        /**
         * Last index
         *
         * @param lastIndex Paramater
         */
        void onIndexChange(float lastIndex);
    }

    @SuppressWarnings("pmd:NPathComplexity,unused,checkstyle:getCyclomaticComplexity,checkstyle:redundantModifier")
    public static class Entity {
        private Drawable[] drawables;
        private Drawable[] selectedDrawbles;
        private String[] texts;
        private String[] values;
        private boolean isText;
        /** recover orign index */
        private int originIndex;
        /** Number of scale lines per index step */
        private static final int ENTITY_STEP = 15;
        /**
         * Ticks per index that setEntity copies into the view.
         */
        private int step = ENTITY_STEP;

        public Drawable getDrawble(int index) {
            return drawables[index];
        }

        public int getOriginIndex() {
            return originIndex;
        }

        public Drawable getSelectedDrawble(int index) {
            return selectedDrawbles[index];
        }

        public int getStep() {
            return step;
        }

        public String getText(int index) {
            return texts[index];
        }

        public String getValue(int index) {
            return values[index];
        }

        public boolean isDrawablesNull() {
            return drawables == null || drawables.length == 0;
        }

        public boolean isText() {
            return isText;
        }

        public boolean isTextsNull() {
            return texts == null || texts.length == 0;
        }

        /**
         * Reads texts or drawables with no null check, so the array that isText selects has to be
         * set first.
         */
        public int length() {
            return isText ? texts.length : drawables.length;
        }

        public void setDrawbles(Drawable[] drawables) {
            this.drawables = drawables;
        }

        public void setIsText(boolean isText) {
            this.isText = isText;
        }

        public void setOrginIndex(int index) {
            originIndex = index;
        }

        public void setSelectedDrawbles(Drawable[] selectedDrawbles) {
            this.selectedDrawbles = selectedDrawbles;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setTexts(String[] texts) {
            this.texts = texts;
        }

        public void setValues(String[] values) {
            this.values = values;
        }
    }

    // Focuses the view and sends an accessibility focus event so the new description is spoken.
    private void setContentDescription(View view, String description) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        view.setContentDescription(description);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

}
