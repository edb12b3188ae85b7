/*
 * Draws a face frame as four rounded corner brackets around a rect and fades it out by lowering
 * the paint alpha on each draw call. The fade clock starts at the first draw. isFinished turns
 * true when alpha reaches zero, and from then on updateRect ignores new rects.
 * setRemoveCount(true) or a disabled fade configuration holds the fade off.
 */
package com.huawei.camera2.function.facedetection;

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
 * FaceFrame:use for drawing face frame on the screen
 *
 */
public class FaceFrame {
    private static final int MAX_INT = 255;
    private static final float NORMAL_CORNER_RADIUS = AppUtil.dpToPixel(5);
    private static final float STROKE_WIDTH = AppUtil.dpToPixel(1.5f);
    private static final int START_DURING = 500;
    private static final int NEGATIVE_ONE = -1;
    private static final int DEFAULT_OFFSET_VALUE = 2000;
    private static final int FOUR = 4;
    /**
     * Static, so it is shared by every FaceFrame and rewritten on each draw from the current fade
     * settings.
     */
    private static int sStartOffset = DEFAULT_OFFSET_VALUE;
    private boolean isFinished;
    /**
     * Starts at -1, so the first draw sets the fade clock.
     */
    private long startTime = -1;
    private Paint mpaint;
    private Rect curRect;
    private boolean isRemoveCount = false;

    /**
     * FaceFrame:use for drawing face frame on the screen
     * @param rect The initial face frame's size
     * @param color The face frame's color
     * */
    public FaceFrame(Rect rect, int color) {
        this.curRect = rect;
        mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mpaint.setStyle(Paint.Style.STROKE);
        mpaint.setStrokeWidth(STROKE_WIDTH);
        mpaint.setPathEffect(new CornerPathEffect(NORMAL_CORNER_RADIUS));
        mpaint.setColor(color);
    }

    /**
     * Controlling the disappearance of the face frame
     * @param canvas The canvas of the facedetection layout
     * */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void draw(Canvas canvas) {

        if (curRect == null) {
            return;
        }

        // the frame fades out after the offset unless fading is disabled or the remove count is set
        sStartOffset = CustomConfigurationUtil.isFaceFadeDisabled() || isRemoveCount ? Integer.MAX_VALUE : DEFAULT_OFFSET_VALUE;
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }

        // Fade progress uses the 2000 ms offset and 500 ms duration. At 2250 ms after the first
        // draw, (2250 - 2000) / 500 = 0.5 gives alpha 127, and alpha reaches 0 at 2500 ms. With
        // the offset at Integer.MAX_VALUE the value stays negative, so the fade never begins.
        float percent = (System.currentTimeMillis() - startTime - sStartOffset) / (float) START_DURING;
        int alpha = (int) ((1 - MathUtil.clamp(percent, 0, 1)) * MAX_INT);
        isFinished = alpha == 0;
        mpaint.setAlpha(alpha);

        // shadow base colour: black at 60% opacity
        mpaint.setShadowLayer(2, 0, 0, ShadowUtil.evaluateShadowColor(alpha, 0x99000000));
        // Bracket arms are a quarter of the shorter side: a 200 x 160 rect gets 40 px arms at each
        // corner.
        int lineLength = curRect.width() > curRect.height() ? curRect.height() : curRect.width();

        Path path = new Path();
        path.moveTo(curRect.left, curRect.top + lineLength / FOUR);
        path.lineTo(curRect.left, curRect.top);
        path.lineTo(curRect.left + lineLength / FOUR, curRect.top);
        path.moveTo(curRect.right - lineLength / FOUR, curRect.top);
        path.lineTo(curRect.right, curRect.top);
        path.lineTo(curRect.right, curRect.top + lineLength / FOUR);
        path.moveTo(curRect.right, curRect.bottom - lineLength / FOUR);
        path.lineTo(curRect.right, curRect.bottom);
        path.lineTo(curRect.right - lineLength / FOUR, curRect.bottom);
        path.moveTo(curRect.left + lineLength / FOUR, curRect.bottom);
        path.lineTo(curRect.left, curRect.bottom);
        path.lineTo(curRect.left, curRect.bottom - lineLength / FOUR);

        // A null canvas still updates alpha and isFinished, so the fade state advances without
        // drawing.
        if (canvas != null) {
            canvas.drawPath(path, mpaint);
        }
    }

    public Rect getRect() {
        return curRect;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isRemoveCount() {
        return isRemoveCount;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public void setRemoveCount(boolean isRemove) {
        this.isRemoveCount = isRemove;
    }

    /**
     * Once the frame has finished fading its rect is frozen and new positions are ignored.
     */
    public void updateRect(Rect rect) {
        if (!isFinished) {
            this.curRect = rect;
        }
    }
}
