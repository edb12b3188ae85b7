/*
 * Draws a speech bubble: a rounded rectangle plus a triangular arrow on one side, filled and
 * optionally stroked. The package-private setters only store the size, corner radii, colors,
 * border, padding and arrow values, and none of them rebuilds anything. updateShapes must
 * therefore run after they change and before draw, which paints only the two cached paths. Both
 * paths come from one builder at different insets: the border path sits half a stroke in from the
 * edge, and the fill path a full border plus the fill padding in, so the fill stays inside the
 * stroke.
 */
package com.huawei.camera2.ui.element.bubbleview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a rounded rectangle bubble with a triangular arrow on one side, pointing towards a target
 * given relative to the bubble's center.
 */
class BubbleDrawable extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cached outlines, rebuilt only by updateShapes and read by draw.
     */
    private final Path fillPath = new Path();
    private final Path borderPath = new Path();
    /**
     * Scratch rectangle reused by buildPath; after a build it holds the body of the path just
     * built, which addArrow reads for its edges and center.
     */
    private final RectF bubbleRect = new RectF();
    private BubbleStyle.ArrowDirection arrowDirection = BubbleStyle.ArrowDirection.None;
    private int width;
    private int height;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;
    private float borderWidth;
    private float fillPadding;
    /**
     * The arrow's target is an offset from the body's center, not an absolute point.
     */
    private float arrowToX;
    private float arrowToY;
    private float arrowPosDelta;
    private float arrowHeight;
    private float arrowWidth;

    BubbleDrawable() {
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Only stores the size; the paths keep the old size until updateShapes runs.
     */
    void resetRect(int newWidth, int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
    }

    void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        topLeftRadius = topLeft;
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
        bottomLeftRadius = bottomLeft;
    }

    void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
    }

    void setFillPadding(float fillPadding) {
        this.fillPadding = fillPadding;
    }

    void setArrowDirection(BubbleStyle.ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
    }

    void setArrowTo(float toX, float toY) {
        arrowToX = toX;
        arrowToY = toY;
    }

    void setArrowPosDelta(float delta) {
        arrowPosDelta = delta;
    }

    void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
    }

    void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
    }

    /**
     * Rebuilds the bubble outline from the size, corners and arrow set.
     */
    void updateShapes() {
        // A stroke is centered on its path, so an inset of half its width keeps it in bounds: with
        // width 100 and border 4 the path runs from 2 to 98 and the stroke covers 0 to 100.
        buildPath(borderPath, borderWidth / 2.0f);
        buildPath(fillPath, borderWidth + fillPadding);
    }

    private void buildPath(Path path, float inset) {
        path.reset();
        float left = inset;
        float top = inset;
        float right = width - inset;
        float bottom = height - inset;
        // The arrow takes its height off the side it is on.
        switch (arrowDirection) {
            case Up:
                top += arrowHeight;
                break;
            case Down:
                bottom -= arrowHeight;
                break;
            case Left:
                left += arrowHeight;
                break;
            case Right:
                right -= arrowHeight;
                break;
            default:
                break;
        }
        bubbleRect.set(left, top, right, bottom);
        // Radii come in x,y pairs clockwise from the top-left, with both values equal, so each
        // corner is a circular arc.
        float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        path.addRoundRect(bubbleRect, radii, Path.Direction.CW);
        addArrow(path);
    }

    private void addArrow(Path path) {
        float halfArrow = arrowWidth / 2.0f;
        float centerX = bubbleRect.centerX();
        float centerY = bubbleRect.centerY();
        // The arrow's base sits where the target lies, kept clear of the rounded corners.
        float baseX = clamp(centerX + arrowToX + arrowPosDelta, bubbleRect.left + topLeftRadius + halfArrow,
                bubbleRect.right - topRightRadius - halfArrow);
        // For a side arrow the same clamp runs on y. Both coordinates add arrowPosDelta, and only
        // the one along the arrow's side is used.
        float baseY = clamp(centerY + arrowToY + arrowPosDelta, bubbleRect.top + topLeftRadius + halfArrow,
                bubbleRect.bottom - bottomLeftRadius - halfArrow);
        switch (arrowDirection) {
            case Up:
                path.moveTo(baseX - halfArrow, bubbleRect.top);
                path.lineTo(baseX, bubbleRect.top - arrowHeight);
                path.lineTo(baseX + halfArrow, bubbleRect.top);
                break;
            case Down:
                path.moveTo(baseX - halfArrow, bubbleRect.bottom);
                path.lineTo(baseX, bubbleRect.bottom + arrowHeight);
                path.lineTo(baseX + halfArrow, bubbleRect.bottom);
                break;
            case Left:
                path.moveTo(bubbleRect.left, baseY - halfArrow);
                path.lineTo(bubbleRect.left - arrowHeight, baseY);
                path.lineTo(bubbleRect.left, baseY + halfArrow);
                break;
            case Right:
                path.moveTo(bubbleRect.right, baseY - halfArrow);
                path.lineTo(bubbleRect.right + arrowHeight, baseY);
                path.lineTo(bubbleRect.right, baseY + halfArrow);
                break;
            default:
                // None and Auto add no arrow and skip close, so the path is only the rounded
                // rectangle; Auto is not resolved to a side here.
                return;
        }
        // Closes the arrow as its own triangle subpath, whose base lies on the body edge and whose
        // tip reaches arrowHeight beyond it, into the space buildPath left free.
        path.close();
    }

    private static float clamp(float value, float min, float max) {
        // When the body is too short to fit the arrow between its corners, the range is empty and
        // its midpoint is used: min 25 and max 15 give 20.
        return max < min ? (min + max) / 2.0f : Math.max(min, Math.min(max, value));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(fillPath, fillPaint);
        // A zero border skips the stroke, but the fill path still sits fillPadding in from the
        // edge.
        if (borderWidth > 0.0f) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The same alpha goes to both paints, so fill and border fade together.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the rounded corners and the arrow is
        // left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
