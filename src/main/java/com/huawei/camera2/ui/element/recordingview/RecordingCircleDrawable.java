/*
 * Draws a stroked arc in a fixed colour on top of the state-list content, starting as a full
 * circle and shrinking back to nothing over 10.3 seconds. The constructor builds an ObjectAnimator
 * that drives setElapsed from 0 to 10.3 at a linear rate. Each setElapsed call moves the arc's
 * start clockwise from the top and shortens its sweep by the same amount, then requests a redraw.
 * start and stop only run or cancel that animator.
 */
package com.huawei.camera2.ui.element.recordingview;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.ui.element.DrawableElement;
import com.huawei.camera2.utils.AppUtil;

public class RecordingCircleDrawable extends StateListDrawable implements DrawableElement {
    private static final int STROKE_WIDTH_DP = 4;
    /**
     * Inset of the arc's bounds, equal to the stroke width in pixels, so the stroke (half of it on
     * each side of the path) stays inside a width-by-width square.
     */
    private static final float PADDING = AppUtil.dpToPixel((float) STROKE_WIDTH_DP);
    private float mAngle;
    private float mStartAngle;
    private ObjectAnimator mAnimator;
    private RectF mRect;
    private final int mColor;

    /**
     * Length of one full countdown in milliseconds; divided by 1000 it is also the animator's end
     * value in seconds.
     */
    private static final int MAX_RECORDING_TIME = 10300;
    private static final float FLOAT_1000_MS = 1000.0f;

    /**
     * Construct.
     * 
     * @param width the width
     * @param color the color
     */
    public RecordingCircleDrawable(int width, int color) {
        mColor = color;
        mRect = new RectF(PADDING, PADDING, width - PADDING, width - PADDING);
        initAnimation();
    }

    @Override
    public void start(int currentDegree, int targetDegree) {
        // The degree arguments are ignored; the animator always runs from an elapsed value of 0.
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    private void initAnimation() {
        // The property name "Elapsed" makes the animator call setElapsed reflectively with values
        // from 0 to 10.3.
        mAnimator = ObjectAnimator.ofFloat(this, "Elapsed", new float[] {0, MAX_RECORDING_TIME / FLOAT_1000_MS});
        mAnimator.setDuration(MAX_RECORDING_TIME);
        mAnimator.setRepeatMode(-1);
        mAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Set elapsed.
     * 
     * @param elapsedSeconds the ElapsedSeconds.
     */
    public void setElapsed(float elapsedSeconds) {
        // Example: an elapsed value of 5.15 s is half of 10.3 s, so the start angle is -90+180=90
        // and the sweep is 360-180=180. The arc keeps ending at the top (-90) while its start
        // moves round.
        mStartAngle = -90 + 360 * elapsedSeconds / (MAX_RECORDING_TIME / FLOAT_1000_MS);
        mAngle = 360 - 360 * elapsedSeconds / (MAX_RECORDING_TIME / FLOAT_1000_MS);
        invalidateSelf();

    }

    @Override
    public void draw(Canvas canvas) {
        // The state-list content is drawn first, so the arc is painted over it.
        super.draw(canvas);
        // Draw the circle.
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtil.dpToPixel(STROKE_WIDTH_DP));
        paint.setAntiAlias(true);
        canvas.drawArc(mRect, mStartAngle, mAngle, false, paint);
    }
}
