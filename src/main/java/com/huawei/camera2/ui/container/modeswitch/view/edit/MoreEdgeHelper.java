/*
 * Fades the top and bottom edges of a view's children. Children are drawn into an offscreen layer,
 * then gradient rectangles are drawn over it with DST_IN so that the content becomes transparent
 * toward each edge. setFadingRect must run before dispatchDraw, because it supplies the layer size
 * and shaders; until then the size is 0 and the rectangles are empty.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;

/**
 * This class is to draw gradient layer according to xr boolean values.(Used by MoreMenu).
 */
class MoreEdgeHelper {

    private static final int[] FADE_COLORS = new int[]{Color.TRANSPARENT, Color.BLACK};
    /**
     * With DST_IN only the alpha of these colors matters, so the outermost 10 percent of each
     * strip is cleared completely and the rest fades in; for example, with fadeHeight 40 the outer
     * 4 px are hidden.
     */
    private static final float[] FADE_COLOR_POSITIONS = new float[]{0.1F, 1.0F};

    private Paint gradientPaintTop;
    private Paint gradientPaintBottom;
    private Rect gradientRectTop;
    private Rect gradientRectBottom;

    private int saveLayerId;
    private int viewWidth;
    private int viewHeight;

    MoreEdgeHelper() {
        // DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, so the paint
        // erases rather than tints.
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        gradientPaintTop = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaintTop.setXfermode(xfermode);
        gradientPaintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaintBottom.setXfermode(xfermode);
        gradientRectTop = new Rect();
        gradientRectBottom = new Rect();
    }

    void dispatchDraw(Canvas canvas, Runnable drawChildRunnable, boolean needTop, boolean needBottom) {
        // The separate layer confines the DST_IN erase to the children drawn here; restoreToCount
        // then composites the faded result onto the canvas.
        saveLayerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null);
        drawChildRunnable.run();
        if (needBottom) {
            canvas.drawRect(gradientRectBottom, gradientPaintBottom);
        }
        if (needTop) {
            canvas.drawRect(gradientRectTop, gradientPaintTop);
        }
        canvas.restoreToCount(saveLayerId);
    }

    /**
     * set with and height and fade height to set the gradient(top and bottom).
     * @param fadeHeight : gradient height
     * @param viewWidth : view width
     * @param viewHeight : view height
     */
    void setFadingRect(int fadeHeight, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        gradientRectTop.set(0, 0, viewWidth, fadeHeight);
        // Runs from transparent at the top edge to opaque at fadeHeight; the bottom shader below
        // runs in reverse, upward from the bottom edge.
        gradientPaintTop.setShader(new LinearGradient(gradientRectTop.left, gradientRectTop.top, gradientRectTop.left, gradientRectTop.bottom, FADE_COLORS, FADE_COLOR_POSITIONS, Shader.TileMode.CLAMP));
        gradientRectBottom.set(0, viewHeight - fadeHeight, viewWidth, viewHeight);
        gradientPaintBottom.setShader(new LinearGradient(gradientRectBottom.left, gradientRectBottom.bottom, gradientRectBottom.left, gradientRectBottom.top, FADE_COLORS, FADE_COLOR_POSITIONS, Shader.TileMode.CLAMP));
    }
}
