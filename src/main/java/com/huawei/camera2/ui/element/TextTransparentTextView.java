/*
 * Draws its text either normally or, while transparency is on, with the text paint in DST_OUT mode
 * followed by a rounded rectangle painted in DST_OVER mode; setTextTransparent switches between
 * the two and forces a redraw.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.huawei.camera2.utils.AppUtil;

public class TextTransparentTextView extends Rotate180TextView {
    /**
     * Pixel sizes converted from dp once, when the class loads.
     */
    private static final int SHADOW_RADIUS = AppUtil.dpToPixel(4);
    private static final int SHADOW_WIDTH = AppUtil.dpToPixel(6);
    private Paint backgroundPaint = new Paint();
    private boolean isTextTransparent = true;

    public TextTransparentTextView(Context context) {
        this(context, null);
    }

    public TextTransparentTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TextTransparentTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, 0, 0);
    }

    public TextTransparentTextView(Context context, AttributeSet attributeSet, int defStyleAttr,
            int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Anti-aliasing smooths the rounded corners of the background rectangle.
        this.backgroundPaint.setAntiAlias(true);
    }

    protected void onDraw(Canvas canvas) {
        // DST_OUT makes the text cut through the background drawn behind it
        if (this.isTextTransparent) {
            // The text paint keeps its mode between draws, so the other branch has to put SRC_OVER
            // back after a transparent draw.
            getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        }
        super.onDraw(canvas);
        if (this.isTextTransparent) {
            this.backgroundPaint.setColor(-1728053248);
            this.backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            // The rectangle is inset by SHADOW_WIDTH on every side. If that is 18 px, a 200x100
            // view gets (18, 18, 182, 82).
            RectF backgroundRect = new RectF((float) SHADOW_WIDTH, (float) SHADOW_WIDTH,
                    (float) (getWidth() - SHADOW_WIDTH), (float) (getHeight() - SHADOW_WIDTH));
            if (canvas != null) {
                canvas.drawRoundRect(backgroundRect, (float) SHADOW_RADIUS, (float) SHADOW_RADIUS,
                        this.backgroundPaint);
            }
        }
    }

    public void setTextTransparent(boolean textTransparent) {
        this.isTextTransparent = textTransparent;
        invalidate();
    }
}
