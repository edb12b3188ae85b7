/*
 * Stand-in for com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable of the maker's UI kit: a rounded outline drawn
 * around a view (as its foreground).
 */
package com.huawei.uikit.hwcommon.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a rounded outline of a colour and width at a distance around its bounds.
 */
public class HwOutlineDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF outline = new RectF();

    private float distance;

    /**
     * Creates an outline of width 0 (invisible until a width is set).
     */
    public HwOutlineDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sets the colour.
     *
     * @param color the colour
     */
    public void setOutlineColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Sets the stroke width.
     *
     * @param width the width in pixels
     */
    public void setOutlineWidth(int width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    /**
     * Sets the distance between the bounds and the outline.
     *
     * @param outlineDistance the distance in pixels
     */
    public void setOutlineDistance(int outlineDistance) {
        distance = outlineDistance;
        invalidateSelf();
    }

    /**
     * Returns whether the outline is to be drawn now.
     *
     * @return true to draw
     */
    protected boolean isOutlineShown() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isOutlineShown() || paint.getStrokeWidth() <= 0) {
            return;
        }
        Rect bounds = getBounds();
        float inset = paint.getStrokeWidth() / 2f - distance;
        outline.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        float radius = outline.height() / 2f;
        canvas.drawRoundRect(outline, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
