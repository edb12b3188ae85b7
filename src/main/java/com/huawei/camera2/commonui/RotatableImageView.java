/*
 * An ImageView that draws its drawable turned by an angle about the centre of the padded content
 * area. setOrientation stores the angle in degrees and redraws, leaving size and layout
 * unaffected.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatableImageView extends ImageView {
    private float currentDegree;

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces ImageView drawing entirely, so the scale type and image matrix are not applied and
     * the drawable draws at its own bounds. For a 200 by 100 view without padding and 50 by 40
     * bounds, the canvas moves to (100, 50), rotates, then moves back by (25, 20), so the
     * drawable's centre sits on the view's centre. A drawable with zero width or height draws
     * nothing.
     */
    @Override // android.widget.ImageView, android.view.View
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;
            if (w != 0 && h != 0) {
                int right = getPaddingRight();
                int bottom = getPaddingBottom();
                int left = getPaddingLeft();
                int top = getPaddingTop();
                canvas.translate(((float) ((getWidth() - left) - right)) * 0.5f + left, ((float) ((getHeight() - top) - bottom)) * 0.5f + top);
                canvas.rotate(this.currentDegree);
                canvas.translate(((float) w) * -0.5f, ((float) h) * -0.5f);
                drawable.draw(canvas);
                canvas.restoreToCount(canvas.getSaveCount());
            }
        }
    }

    public void setOrientation(float degree) {
        this.currentDegree = degree;
        invalidate();
    }
}
