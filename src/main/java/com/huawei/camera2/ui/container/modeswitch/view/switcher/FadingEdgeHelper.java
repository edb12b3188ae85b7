package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.huawei.camera2.utils.Log;

/**
 * fading edge helper
 *
 */
public class FadingEdgeHelper {
    private static final String TAG = "FadingEdgeHelper";
    /**
     * Paints use DST_IN, so only the alpha channel matters: alpha 0 clears content and alpha FF
     * keeps it.
     */
    private static final int[] FADE_COLORS = { 0, 0xFF000000 };// Fade color gradient
    private static final int[] REVERSE_FADE_COLORS = { 0xFF000000, 0 }; // Fade reverse color gradient
    /**
     * With three colours and null positions, the stops fall at 0, 0.5 and 1, so the fade ends
     * halfway across the edge. Example: width 40 is fully cleared at 0 and fully kept from 20 on.
     */
    private static final int[] BOX_FADE_COLORS = { 0, 0xFF888888, 0xFF000000 }; // One-side fade color gradient
    private static final int[] BOX_REVERSE_FADE_COLORS = { 0xFF000000, 0xFF888888, 0 }; // One-side reverse gradient
    private int viewWidth;
    private int viewHeight;
    // Gradient envelope
    private Paint gradientPaintLeft;
    private Paint gradientPaintRight;
    private Rect gradientRectLeft;
    private Rect gradientRectRight;

    /**
     * constructor function
     */
    public FadingEdgeHelper() {
        // Initialize ViewGroup drawing objects
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Initialize the envelope object of the left edge of the gradient
        gradientPaintLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaintLeft.setXfermode(porterDuffXfermode);
        // Initialize the right-edge envelope object with a gradient
        gradientPaintRight = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaintRight.setXfermode(porterDuffXfermode);
        gradientRectLeft = new Rect();
        gradientRectRight = new Rect();
    }

    /**
     * drawing entry
     *
     * @param canvas drawing canvas
     * @param runnable draws the content before the edges are faded
     */
    public void dispatchDraw(Canvas canvas, Runnable runnable) {
        if (canvas == null) {
            Log.warn(TAG, "canvas is null, return");
            return;
        }
        // The offscreen layer limits the DST_IN masking to content drawn by the runnable, leaving
        // anything below untouched. Its bounds come from the last set*FadingRect call and are 0 by
        // 0 before any call.
        int count = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        // The runnable is called unconditionally, so it must not be null.
        runnable.run();
        // Gradient left and right
        canvas.drawRect(gradientRectRight, gradientPaintRight);
        canvas.drawRect(gradientRectLeft, gradientPaintLeft);
        // Composites the faded layer back onto the canvas.
        canvas.restoreToCount(count);
    }

    /**
     * Set the edge rendering shader
     *
     * @param gradientMeasuredWidth gradient width
     * @param viewWidth view width
     * @param viewHeight view height
     */
    public void setFadingRect(int gradientMeasuredWidth, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Left gradient envelope
        gradientRectLeft.set(0, 0, gradientMeasuredWidth, viewHeight);
        // Both gradient points share y, so the fade runs horizontally.
        gradientPaintLeft.setShader(new LinearGradient(gradientRectLeft.left, gradientRectLeft.top,
                gradientRectLeft.right, gradientRectLeft.top, FADE_COLORS, null, Shader.TileMode.CLAMP));
        // Right gradient envelope
        gradientRectRight.set(viewWidth - gradientMeasuredWidth, 0, viewWidth, viewHeight);
        gradientPaintRight.setShader(new LinearGradient(gradientRectRight.left, gradientRectRight.top,
                gradientRectRight.right, gradientRectRight.top, REVERSE_FADE_COLORS, null, Shader.TileMode.CLAMP));
    }

    /**
     * Set the one-edge rendering shader
     *
     * @param gradientMeasuredWidth gradient width
     * @param viewWidth view width
     * @param viewHeight view height
     * @param toLeft move to left
     */
    public void setOneSideFadingRect(int gradientMeasuredWidth, int viewWidth, int viewHeight, boolean toLeft) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        gradientRectLeft.set(0, 0, gradientMeasuredWidth, viewHeight);
        // Both rects are updated, but only one paint gets a new shader. The other edge keeps
        // whatever shader it had before.
        gradientRectRight.set(viewWidth - gradientMeasuredWidth, 0, viewWidth, viewHeight);
        if (toLeft) { // Only the left edge gets the new shader
            gradientPaintLeft.setShader(new LinearGradient(gradientRectLeft.left, gradientRectLeft.top,
                    gradientRectLeft.right, gradientRectLeft.top, BOX_FADE_COLORS, null, Shader.TileMode.CLAMP));
        } else {
            gradientPaintRight.setShader(new LinearGradient(gradientRectRight.left, gradientRectRight.top,
                    gradientRectRight.right, gradientRectRight.top, BOX_REVERSE_FADE_COLORS, null, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Set the vertical edge rendering shader
     *
     * @param gradientMeasuredWidth gradient width
     * @param viewWidth view width
     * @param viewHeight view height
     */
    void setPadFadingRect(int gradientMeasuredWidth, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Top gradient envelope
        gradientRectLeft.set(0, 0, viewHeight, gradientMeasuredWidth);
        gradientPaintLeft.setShader(new LinearGradient(gradientRectLeft.left, gradientRectLeft.top,
                gradientRectLeft.left, gradientRectLeft.bottom, FADE_COLORS, null, Shader.TileMode.CLAMP));
        // Bottom gradient envelope
        gradientRectRight.set(0, viewWidth - gradientMeasuredWidth, viewHeight, viewWidth);
        gradientPaintRight.setShader(new LinearGradient(gradientRectRight.left, gradientRectRight.top,
                gradientRectRight.left, gradientRectRight.bottom, REVERSE_FADE_COLORS, null, Shader.TileMode.CLAMP));
    }
}
