/*
 * Draws a translucent circle or rounded rectangle with an outline and a centered caption. The
 * whole drawing is turned against the device orientation, and the view can slide between a top
 * caption and a bottom caption. setOrientation stores the target angle, the start angle and an end
 * time. Each onDraw then moves currentDegree toward the target at a fixed speed and invalidates
 * until the end time passes. Drawing rotates the canvas, paints the shape, clips to it and draws
 * both captions offset by ratio, with the direction chosen from targetDegree and the sign of
 * translateY.
 */
package com.huawei.camera2.ui.element;

import res.AfFrameState;

import app.camera.halffold.LogUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.solver.BuilderLog;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;

public class RotateSwitcherView extends View implements Rotatable {
    private static final String TAG = "RotateSwitcherView";
    private static final int ALPHA_153 = 153;
    private static final int ALPHA_51 = 51;
    private static final int ALPHA_FF = 255;
    private static final int ANIMATION_SPEED = 300;
    private static final int MS_TO_S = 1000;
    private static final int ROTATE_TIME_4 = 4;
    private static final String TYPE_OVAL = "oval";
    /**
     * Switch progress set by updatePosition. At 0 the bottom caption sits at the center and the
     * top caption is a full DROP_DOWN_DISTANCE away; at 1 the two have traded places.
     */
    float ratio = 0f;
    private Paint paint;
    private Path path;
    /**
     * Angle drawn this frame, kept in 0..359 by onDraw. targetDegree is where the animation ends,
     * normalized the same way by setOrientation.
     */
    private int currentDegree = 0;
    private int targetDegree = 0;
    private TextPaint textPaint;
    private String[] textTop = {""};
    private String[] textDown = {""};
    private float textSizeTop;
    private float textSizeDown;
    private int textColor = Color.WHITE;
    /**
     * Value of currentDegree when the latest setOrientation began; onDraw measures the animated
     * angle from here.
     */
    private int startDegree = 0;
    /**
     * Frames drawn since the last setOrientation, wrapped back to 0 past 900. It is only used to
     * log every fourth animated frame.
     */
    private int rotateTime = 0;
    private boolean isClockwise = false;
    /**
     * Times on the AnimationUtils clock, in milliseconds. An end time of 0 makes the next onDraw
     * jump straight to targetDegree.
     */
    private long animationStartTime = 0;
    private long animationEndTime = 0;
    // corner radius
    private float radius = 0f;
    /**
     * Multiplier from 0 to 1 applied to the fill, outline and caption alpha.
     */
    private float paintAlpha = 1f;
    private float density = 1.0f;
    /**
     * Scratch rectangle reused by drawTextArray for every line measurement instead of allocating
     * one per line per frame.
     */
    private Rect bounds;
    private String type;
    // move up or down
    private float translateY = 0f;

    /**
     * These sizes are read from dimension resources once, when the class loads. The drop distance
     * is twice its resource value.
     */
    private static final int TEXT_SIZE = AppUtil.getDimensionPixelSize(2131167586);

    private static final int TEXT_LINE_SPACE_SIZE = AppUtil
            .getDimensionPixelSize(2131167585);

    private static final int DROP_DOWN_DISTANCE = AppUtil
            .getDimensionPixelSize(2131167589) * 2;

    private static final int TEXT_WIDTH = AppUtil
            .getDimensionPixelSize(2131167599);

    private static final int TEXT_PADDING = AppUtil
            .getDimensionPixelSize(2131167598);

    private static final int STROK_WIDTH = 3;
    private static final float SHADOW_RADIUS = 1.5f;
    private static final int SHADOW_COLOR = 0x66000000;

    /**
     * Both captions start at the default size. initPaint must run before any drawing because the
     * paints, path and scratch rect are created there.
     */
    public RotateSwitcherView(Context context) {
        super(context);
        textSizeTop = TEXT_SIZE;
        textSizeDown = TEXT_SIZE;
        initPaint();
    }

    public RotateSwitcherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textSizeTop = TEXT_SIZE;
        textSizeDown = TEXT_SIZE;
        initPaint();
        // Attribute index 1 gives the shape type and index 0 the corner radius. The array is
        // recycled right after reading, and a missing type falls back to the oval.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AfFrameState.ROTATE_SWITCHER_VIEW_ATTRS);
        type = typedArray.getString(1);
        radius = typedArray.getDimension(0, 0f);
        typedArray.recycle();
        if (type == null) {
            type = TYPE_OVAL;
        }
    }

    /**
     * Same attribute handling as the two-argument constructor, plus the given default style
     * attribute.
     */
    public RotateSwitcherView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSizeTop = TEXT_SIZE;
        textSizeDown = TEXT_SIZE;
        initPaint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AfFrameState.ROTATE_SWITCHER_VIEW_ATTRS);
        type = typedArray.getString(1);
        radius = typedArray.getDimension(0, 0f);
        typedArray.recycle();
        if (type == null) {
            type = TYPE_OVAL;
        }
    }

    /**
     * If text is longer than maxWidth, check if it can split into multiple lines.
     * @param paint textpaint for measure text width
     * @param text String to be measured.
     * @return String array that may contain more than one line
     */
    private String[] checkIfNeedSplitText(Paint paint, String text) {
        // Measuring is always done at the default TEXT_SIZE, not at the size later fitted by
        // refitTextSize.
        paint.setTextSize(TEXT_SIZE);
        // Before layout getWidth() is 0, so maxWidth is zero or negative and any text with visible
        // width gets split.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        Rect textWidth = new Rect();
        paint.getTextBounds(text, 0, text.length(), textWidth);
        if (textWidth.width() > maxWidth) {
            // Splits at each whitespace or hyphen. For example, a too-wide "Slow-motion" becomes
            // ["Slow-", "motion"] once the hyphens are restored below. A single word with no
            // separator falls through as one line.
            String[] splitString = text.split("[\\s-]");
            int length = splitString.length;
            if (length > 1) {
                if (text.contains("-")) {
                    for (int i = 0; i < length - 1; i++) {
                        splitString[i] = splitString[i] + "-";
                    }
                }
                return splitString;
            }
        }
        return new String[] {text};
    }

    private void clipCanvas(Canvas canvas) {
        // Rebuilt every frame from the current size, padding and type; reset drops the previous
        // frame's shape.
        path.reset();
        // The oval clip is a circle centered in the view with a radius of half the height minus
        // the top padding. The other type clips to the rounded rectangle inside the padding.
        if (TYPE_OVAL.equals(type)) {
            path.addCircle(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f,
                    getMeasuredHeight() * 0.5f - getPaddingTop(), Path.Direction.CW);
        } else {
            path.addRoundRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), radius, radius, Path.Direction.CW);
        }
        // This runs after the background is drawn, so only the captions are clipped, and a caption
        // sliding past the shape's edge is cut off.
        canvas.clipPath(path, Region.Op.INTERSECT);
    }

    /**
     * Vertical slide: the top caption starts DROP_DOWN_DISTANCE above center and the bottom
     * caption at center, so a rising ratio moves both down. For example, with a 40 px distance and
     * ratio 0.5, the offsets are -20 and +20. The size is set before each call because the two
     * captions may be fitted to different sizes.
     */
    private void drawDirectionDown(Canvas canvas) {
        textPaint.setTextSize(textSizeTop);
        drawTextArray(canvas, textTop, (ratio - 1) * DROP_DOWN_DISTANCE, true);
        textPaint.setTextSize(textSizeDown);
        drawTextArray(canvas, textDown, ratio * DROP_DOWN_DISTANCE, true);
    }

    /**
     * Horizontal counterpart of drawDirectionDown: as ratio rises, both captions move toward
     * positive x.
     */
    private void drawDirectionLeftToRight(Canvas canvas) {
        textPaint.setTextSize(textSizeTop);
        drawTextArray(canvas, textTop, (ratio - 1) * DROP_DOWN_DISTANCE, false);
        textPaint.setTextSize(textSizeDown);
        drawTextArray(canvas, textDown, ratio * DROP_DOWN_DISTANCE, false);
    }

    /**
     * Mirror of drawDirectionLeftToRight: the top caption starts one distance to the right, and
     * both captions move toward negative x as ratio rises.
     */
    private void drawDirectionRightToLeft(Canvas canvas) {
        textPaint.setTextSize(textSizeTop);
        drawTextArray(canvas, textTop, (1 - ratio) * DROP_DOWN_DISTANCE, false);
        textPaint.setTextSize(textSizeDown);
        drawTextArray(canvas, textDown, -ratio * DROP_DOWN_DISTANCE, false);
    }

    /**
     * Upward slide: the top caption starts one distance below center, and the bottom caption
     * leaves upward until it is one distance above center at ratio 1.
     */
    private void drawDirectionUp(Canvas canvas) {
        textPaint.setTextSize(textSizeTop);
        drawTextArray(canvas, textTop, (1 - ratio) * DROP_DOWN_DISTANCE, true);
        textPaint.setTextSize(textSizeDown);
        drawTextArray(canvas, textDown, -ratio * DROP_DOWN_DISTANCE, true);
    }

    private void drawText(Canvas canvas) {
        // reset clears the size and shadow left over from measuring, so every setting is applied
        // again here. Alpha is set after color because setColor replaces the alpha too.
        textPaint.reset();
        textPaint.setColor(textColor);
        textPaint.setAlpha((int) (ALPHA_FF * paintAlpha));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(SHADOW_RADIUS * density, 0f, 0f, SHADOW_COLOR);
        // The direction follows targetDegree, not currentDegree, so it changes as soon as
        // setOrientation is called. At 90, translateY <= 0 slides left to right; at 270 the test
        // becomes translateY >= 0. At 0, a negative translateY slides up; at any other angle,
        // translateY >= 0 slides up. For example, 180 with translateY 5 goes up, while 0 with
        // translateY 5 goes down.
        if (targetDegree == 90) {
            if (translateY <= 0) {
                drawDirectionLeftToRight(canvas);
            } else {
                drawDirectionRightToLeft(canvas);
            }
        } else if (targetDegree == 270) {
            if (translateY >= 0) {
                drawDirectionLeftToRight(canvas);
            } else {
                drawDirectionRightToLeft(canvas);
            }
        } else if (targetDegree == 0 && !(translateY >= 0)) {
            drawDirectionUp(canvas);
        } else if (targetDegree != 0 && translateY >= 0) {
            drawDirectionUp(canvas);
        } else {
            drawDirectionDown(canvas);
        }
    }

    // lines are centered vertically in the view, then shifted by offsetFix along the given axis
    private void drawTextArray(Canvas canvas, String[] textArray, float offsetFix, boolean isVertical) {
        // A null or empty array draws nothing. The text size must already be set on textPaint
        // because the measured heights decide the baselines.
        if (textArray == null || textArray.length == 0) {
            return;
        }

        int numOfText = textArray.length;
        int[] lines = new int[numOfText];
        textPaint.getTextBounds(textArray[0], 0, textArray[0].length(), bounds);
        int lineHeight = bounds.height();
        lines[0] = (int) (lineHeight * 0.5f + getHeight() * 0.5f);
        for (int i = 1; i < numOfText; ++i) {
            textPaint.getTextBounds(textArray[i], 0, textArray[i].length(), bounds);
            lineHeight += bounds.height() + TEXT_LINE_SPACE_SIZE;
            lines[i] = (int) (TEXT_LINE_SPACE_SIZE * 0.5f + (lineHeight * 0.5f + getHeight() * 0.5f));

            for (int j = i - 1; j >= 0; --j) {
                lines[j] = (int) (lines[j] - bounds.height() * 0.5f - TEXT_LINE_SPACE_SIZE * 0.5f);
            }
        }

        for (int i = 0; i < numOfText; ++i) {
            BuilderLog.debugFloat(new StringBuilder("drawText text = ").append(textArray[i]).append(" text height = ")
                    .append(TEXT_WIDTH).append(" ratio = "), ratio, TAG);
            // offsetFix shifts the caption along y for vertical slides and along x for horizontal
            // ones. The x position is the view center because drawText sets CENTER alignment.
            if (isVertical) {
                canvas.drawText(textArray[i], getWidth() * 0.5f, lines[i] + offsetFix,
                        textPaint);
            } else {
                canvas.drawText(textArray[i], getWidth() * 0.5f + offsetFix, lines[i],
                        textPaint);
            }
        }
    }

    /**
     * Creates only the objects that are still null, then caches the display density used to scale
     * the caption shadow.
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        if (bounds == null) {
            bounds = new Rect();
        }
        if (path == null) {
            path = new Path();
        }
        density = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Paints the background: a black fill at alpha 51 times paintAlpha, then an outline in
     * textColor at alpha 153 times paintAlpha. With paintAlpha 0.5 these alphas become 25 and 76.
     */
    private void setPaint(Canvas canvas) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(STROK_WIDTH);
        paint.setAntiAlias(true);
        paint.setARGB((int) (ALPHA_51 * paintAlpha), 0, 0, 0);
        // The oval fill is shrunk by the stroke width so it stays inside the outline circle drawn
        // below.
        if (TYPE_OVAL.equals(type)) {
            canvas.drawCircle(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f,
                    getMeasuredHeight() * 0.5f - STROK_WIDTH - getPaddingTop(), paint);
        } else {
            canvas.drawRoundRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), radius, radius, paint);
        }

        // setAlpha must come after setColor, because setColor overwrites the alpha with
        // textColor's own.
        paint.setColor(textColor);
        paint.setAlpha((int) (ALPHA_153 * paintAlpha));
        paint.setStyle(Paint.Style.STROKE);
        if (TYPE_OVAL.equals(type)) {
            canvas.drawCircle(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f, getMeasuredHeight() * 0.5f
                    - getPaddingTop(), paint);
        } else {
            canvas.drawRoundRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), radius, radius, paint);
        }
    }

    /**
     * getter function
     * @return top text, lines joined by spaces
     */
    public String getTextTop() {
        // Multi-line text is joined with spaces; the first line is used as the builder seed and
        // the loop appends the remaining lines.
        if (textTop == null || textTop.length == 0) {
            return "";
        }
        if (textTop.length > 1) {
            int num = textTop.length;
            StringBuilder sb = new StringBuilder(textTop[0]);
            for (int i = 1; i < num; i++) {
                sb.append(" ");
                sb.append(textTop[i]);
            }
            return sb.toString();
        } else {
            return textTop[0];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The animation step runs only while the drawn angle differs from the target.
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animationEndTime) {
                // Elapsed milliseconds become degrees at 300 per second, negated for
                // counter-clockwise. For example, starting at 0 and turning counter-clockwise, 100
                // ms later gives -30, which is normalized to 330.
                int _rotateTime = (int) (time - animationStartTime);
                _rotateTime = this.isClockwise ? _rotateTime : -_rotateTime;
                currentDegree = startDegree + (_rotateTime * ANIMATION_SPEED) / MS_TO_S;
                currentDegree = currentDegree >= 0 ? currentDegree % 360 : currentDegree % 360 + 360;
                // Requesting another frame keeps the animation going. Once the end time passes,
                // the angle snaps to the target and no further frame is requested from here.
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
            rotateTime++;
            if (rotateTime > 900) {
                rotateTime = 0;
            }
            if (rotateTime % ROTATE_TIME_4 == 1) {
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("Time =").append(time)
                        .append("  currentDrgree = "), currentDegree, TAG);
            }
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final int width = getWidth() - paddingLeft - paddingRight;
        final int height = getHeight() - paddingTop - paddingBottom;

        // Rotate the canvas around the view's center by rotating ccw as counter to the orientation changes.
        canvas.rotate(-currentDegree, paddingLeft + width * 0.5f, paddingTop + height * 0.5f);
        // The background is drawn before clipping so the outline is not cut; the captions come
        // last so the clip trims them.
        super.onDraw(canvas);
        setPaint(canvas);
        clipCanvas(canvas);
        drawText(canvas);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Normalizes the angle into 0..359; for example, -90 becomes 270 and 450 becomes 90. A
        // call naming the current target returns early, even while the animation toward it is
        // still running.
        int startAngle = orientation % 360;
        if (orientation < 0) {
            startAngle += 360;
        }
        if (startAngle == targetDegree) {
            androidx.fragment.app.IntLog.debugInt("setOrientation orientation == targetDegree = ", orientation, TAG);
            return;
        }
        targetDegree = startAngle;
        startDegree = currentDegree;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("setOrientation startDegree = ").append(startDegree)
                .append("  targetDegree = "), targetDegree, TAG);
        // Picks the shorter way round by moving the difference into 1..360 and then into
        // -179..180. For example, 0 to 270 gives -90, which turns counter-clockwise over 300 ms.
        // 90 to 270 gives 180, which turns clockwise over 600 ms.
        int clockwiseDiff = targetDegree - currentDegree;
        if (clockwiseDiff <= 0) {
            clockwiseDiff += 360;
        }
        if (clockwiseDiff > 180) {
            clockwiseDiff -= 360;
        }
        this.isClockwise = clockwiseDiff >= 0;
        long clockwiseTime = Math.abs(clockwiseDiff) * MS_TO_S / ANIMATION_SPEED;
        animationEndTime = animationStartTime + clockwiseTime;
        // When animation is off or the view is not shown, the end time of 0 makes the next onDraw
        // set the target angle directly.
        if (!animation || !UiUtil.isViewShown(this)) {
            animationEndTime = 0; // without animation
        }
        LogUtil.appendLong(new StringBuilder("animationStartTime=").append(animationStartTime)
                .append(" animationEndTime="), animationEndTime, TAG);
        // Restarts the frame count so the logging cadence begins again for this rotation.
        rotateTime = 0;
        invalidate();
    }

    /**
     * set paint alpha
     * @param paintAlpha paint alpha
     */
    public void setPaintAlpha(float paintAlpha) {
        // postInvalidate lets this be called from threads other than the UI thread.
        this.paintAlpha = paintAlpha;
        postInvalidate();
    }

    /**
     * set text color
     * @param textColor text color
     */
    public void setTextColor(int textColor) {
        // No redraw is requested here, so the new color appears on the next draw.
        this.textColor = textColor;
    }

    /**
     * change text style at the top
     * @param textTop String top text
     */
    public void setTextTop(String textTop) {
        ValueUtil.concatAndLog("setTextTop ", textTop, TAG);

        // reset textpaint for calculating size
        textPaint.reset();

        // check if need to split text
        this.textTop = checkIfNeedSplitText(textPaint, textTop);
        // calculate appropriate text size
        textSizeTop = UiUtil.refitTextSize(textPaint, this.textTop, TEXT_WIDTH,
                new UiUtil.TextSizeWrap(TEXT_PADDING, TEXT_SIZE, TEXT_LINE_SPACE_SIZE,
                        TEXT_LINE_SPACE_SIZE, TEXT_LINE_SPACE_SIZE));
        // The fitted size, not TEXT_SIZE, is the one the drawDirection methods apply when drawing
        // these lines.
        postInvalidate();
    }

    /**
     * change text style at the bottom
     * @param textDown String bottom text
     */
    public void setTextDown(String textDown) {
        ValueUtil.concatAndLog("setTextDown ", textDown, TAG);

        // reset textpaint for calculating size
        textPaint.reset();

        // check if need to split text
        this.textDown = checkIfNeedSplitText(textPaint, textDown);
        // calculate appropriate text size
        textSizeDown = UiUtil.refitTextSize(textPaint, this.textDown, TEXT_WIDTH,
                new UiUtil.TextSizeWrap(TEXT_PADDING, TEXT_SIZE, TEXT_LINE_SPACE_SIZE,
                        TEXT_LINE_SPACE_SIZE, TEXT_LINE_SPACE_SIZE));
        // textSizeDown now holds the fitted size that the drawDirection methods apply to the
        // bottom lines.
        postInvalidate();
    }

    /**
     * set text move up or down
     * @param translateY {@code float} of translateY
     */
    public void setmTranslateY(float translateY) {
        this.translateY = translateY;
    }

    /**
     * set progress of the text switch
     * @param y {@code float} ratio of the text switch progress
     */
    public void updatePosition(float y) {
        // The value is not clamped, so values outside 0..1 push both captions past their end
        // positions.
        this.ratio = y;
        postInvalidate();
    }
}
