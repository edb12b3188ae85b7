/*
 * Draws corner brackets around a rectangle with a paint that fades out over time. Each draw
 * derives alpha from the time since this frame was first drawn. The frame stays fully opaque for
 * an offset and then fades linearly over 500 ms. Alpha reaching zero sets the finished flag, which
 * freezes updateRect and which callers check before drawing.
 */
package com.huawei.camera2.function.eyedetection;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ShadowUtil;

/**
 * The ui of eyeframe.
 *
 */

public class EyeFrame {
    /**
     * Length of the fade in milliseconds, after the start offset has passed.
     */
    private static final float START_DURING = 500f;
    private static final int DEFAULT_OFFSET_VALUE = 2000;
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 1;
    private static final int MAX_VISIABLE = 255;
    private static final int DEFAULT_VALUE = 0;
    private static final int UI_SHOW_CHANGE_VALUE = 4;
    private static final float NORMAL_CORNER_RADIUS = AppUtil.dpToPixel(5);

    private Paint eyePaint;
    private static final float STROKE_WIDTH = AppUtil.dpToPixel(1.2f);
    /**
     * This field is static, so it is shared by every EyeFrame, and each draw rewrites it before
     * using it.
     */
    private static int startOffset = DEFAULT_OFFSET_VALUE;
    private Rect currentRect;
    private boolean isFinished;
    /**
     * A value of -1 means the frame has not been drawn yet; the first draw stores the current
     * time.
     */
    private long startTime = -1;
    private boolean isAlwaysShow = false;
    private static final int NEGATIVE_ONE = -1;

    public EyeFrame(Rect currentRect, int color) {
        this.currentRect = currentRect;

        eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eyePaint.setStyle(Paint.Style.STROKE);
        eyePaint.setStrokeWidth(STROKE_WIDTH);
        eyePaint.setPathEffect(new CornerPathEffect(NORMAL_CORNER_RADIUS));
        eyePaint.setColor(color);
    }

    /**
     * Draw the eyeframe
     * @param canvas the canvas.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void draw(Canvas canvas) {
        if (currentRect == null) {
            return;
        }

        // An offset of Integer.MAX_VALUE keeps elapsed minus offset negative, so the clamp gives 0
        // and alpha stays 255. The subtraction is done in long, so it cannot overflow.
        startOffset = CustomConfigurationUtil.isFaceFadeDisabled() || isAlwaysShow
                ? Integer.MAX_VALUE : DEFAULT_OFFSET_VALUE;
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        // With the default offset, 2250 ms after the first draw gives (2250-2000)/500 = 0.5, and
        // alpha becomes (int) 127.5 = 127. Alpha is 255 before 2000 ms and 0 from 2500 ms.
        int alpha = (int) ((1f - MathUtil.clamp(
                (float) (System.currentTimeMillis() - startTime - startOffset) / START_DURING,
                MIN_VALUE, MAX_VALUE)) * MAX_VISIABLE);
        isFinished = alpha == 0;

        eyePaint.setAlpha(alpha);
        // The current alpha is also passed in to derive the shadow colour, so the shadow follows
        // the fade.
        eyePaint.setShadowLayer(2, 0, 0, ShadowUtil.evaluateShadowColor(alpha, 0x99000000));
        Path path = new Path();
        int left = currentRect.left;
        int right = currentRect.right;
        int top = currentRect.top;
        int bottom = currentRect.bottom;
        int height = currentRect.height();
        int width = currentRect.width();

        // Each corner is two arms a quarter of the side long, and moveTo jumps between corners so
        // the middle of each side stays empty. A 100-pixel-wide rect gets 25-pixel horizontal
        // arms.
        path.moveTo(left, top + height / UI_SHOW_CHANGE_VALUE);
        path.lineTo(left, top);
        path.lineTo(left + width / UI_SHOW_CHANGE_VALUE, top);
        path.moveTo(right - width / UI_SHOW_CHANGE_VALUE, top);
        path.lineTo(right, top);
        path.lineTo(right, top + height / UI_SHOW_CHANGE_VALUE);
        path.moveTo(right, bottom - height / UI_SHOW_CHANGE_VALUE);
        path.lineTo(right, bottom);
        path.lineTo(right - width / UI_SHOW_CHANGE_VALUE, bottom);
        path.moveTo(left + width / UI_SHOW_CHANGE_VALUE, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, bottom - height / UI_SHOW_CHANGE_VALUE);
        // Alpha and the finished flag are updated even when no canvas is given.
        if (canvas != null) {
            canvas.drawPath(path, eyePaint);
        }
    }

    /**
     * Get whether is finished.
     * @return whether is finished.
     */
    public boolean getFinished() {
        return isFinished;
    }

    /**
     * The current eyeframe rect.
     * @return the current eyeframe rect.
     */
    public Rect getRect() {
        return currentRect;
    }

    /**
     * Set whether is always Show.
     * @param isAlwaysShow whether is always show.
     */
    public void setAlwaysShow(boolean isAlwaysShow) {
        this.isAlwaysShow = isAlwaysShow;
    }

    /**
     * Set whether is finished.
     * @param isFinished whether is finished.
     */
    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * Set eyemframe recet when update dectection.
     * @param currentRect rect of eyeframe.
     */
    public void updateRect(Rect currentRect) {
        // Once the fade has finished, the rect is frozen.
        if (!isFinished) {
            this.currentRect = currentRect;
        }
    }
}
