/*
 * Draws recording progress as two concentric arcs that grow clockwise from the top over a
 * five-second loop. An ObjectAnimator drives the float property named Elapsed from 0 to 5, so each
 * frame calls setElapsed, which sets the sweep angle and requests a redraw. draw then paints both
 * arcs with that one angle. The arc bounds are fixed at construction from the given size; start
 * runs the animation and stop cancels it.
 */
package com.huawei.camera2.ui.element.recordingview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.commonui.DrawableElement;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class GifCircleDrawable extends StateListDrawable implements DrawableElement {
    //总时间( 毫秒 )
    private static final int MAX_RECORDING_TIME = 5000;
    /**
     * Alpha out of 255 for the wide inner arc, so it draws at about 30% opacity.
     */
    private static final int ALPHA = 76;
    /**
     * Inner widths and paddings are dp values that are converted to pixels where they are used;
     * PADDING_OUT_SIDE is already in pixels.
     */
    private static final int WIDTH_IN_SIDE = 17;
    private static final int DM_WIDTH_IN_SIDE = 19;
    private static final int WIDTH_OUT_SIDE = 3;
    private static final float PADDING_IN_SIDE    = 10.5f;
    private static final float DM_PADDING_IN_SIDE    = 11.5f;
    private static final float PADDING_OUT_SIDE   = AppUtil.dpToPixel(3.5f);

    private static final float FLOAT_1000_MS = 1000f;

    private float angle = 0.0f;
    private float paddingInside;
    private int widthInside;
    private ObjectAnimator animator;
    private RectF rect;
    private RectF rectInside;
    private int color;
    private float startAngle;

    public GifCircleDrawable(int size, int color) {
        this.color = color;

        int widthInsideCircle = WIDTH_IN_SIDE;
        if (CustomConfigurationUtil.isDmSupported()) {
            //DM的进度条和边框样式和其他产品线不同
            widthInsideCircle = DM_WIDTH_IN_SIDE;
            paddingInside = AppUtil.dpToPixel(DM_PADDING_IN_SIDE);
        } else {
            paddingInside = AppUtil.dpToPixel(PADDING_IN_SIDE);
        }

        this.widthInside = widthInsideCircle;
        // The 3.5dp inset keeps the 3dp outer stroke, which is centred on the path, inside the
        // drawable's bounds.
        rect = new RectF(PADDING_OUT_SIDE, PADDING_OUT_SIDE, size - PADDING_OUT_SIDE, size - PADDING_OUT_SIDE);
        rectInside = new RectF(paddingInside, paddingInside, size - paddingInside, size - paddingInside);
        initAnimation();
    }

    private void initAnimation() {
        // Animates from 0 to 5 (5000 / 1000), the range setElapsed expects; the property name
        // Elapsed makes the animator call setElapsed through reflection.
        animator = ObjectAnimator.ofFloat(this, "Elapsed", new float[]{0.0F, (float) MAX_RECORDING_TIME / FLOAT_1000_MS});
        animator.setDuration((long) MAX_RECORDING_TIME);
        animator.setRepeatMode(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // One Paint is reused for both arcs. setColor also resets alpha, so setAlpha must come
        // after it for the inner arc.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtil.dpToPixel(WIDTH_OUT_SIDE));
        paint.setAntiAlias(true);
        canvas.drawArc(rect, startAngle, angle, false, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(ALPHA);
        paint.setStrokeWidth(AppUtil.dpToPixel(widthInside));
        paint.setAntiAlias(true);
        canvas.drawArc(rectInside, startAngle, angle, false, paint);
    }

    //更新视频录制进度
    public void setElapsed(float elapsed) {
        this.startAngle = -90.0F; //进度条起始位置值
        // Maps 0..5 to a sweep of 0..360 degrees; for example 2.5 gives 180, a half circle. A
        // start angle of -90 puts the start at the top.
        this.angle = 360.0F * elapsed / 5.0F;

        invalidateSelf(); // 触发重绘
    }

    // 动画播放时
    @Override
    public void start(int barColor, int highlightColor) {
        // Both colour arguments are ignored; the colour given to the constructor is used.
        animator.start();
    }

    // 动画停止时
    @Override
    public void stop() {
        if (animator != null) {
            // Cancelling leaves the sweep at its last value until setElapsed runs again.
            animator.cancel();
        }
    }

}
