/*
 * Spins the whole view without end. startAnimation drives the View rotation property linearly from
 * 0 to 360 degrees over one second, and the animation restarts until stopAnimation cancels it.
 */
package com.huawei.camera2.ui.element;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RoundCircleBar extends View {

    private static final int DURATION_TIME = 1000;

    private static final float DEGREE_BEGIN = 0.0f;

    private static final float DEGREE_END = 360.0f;

    private static final String ANIMATION_NAME = "rotation";

    private ObjectAnimator objectAnimator;

    public RoundCircleBar(Context context) {
        this(context, null);
    }

    public RoundCircleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        invalidate();
    }

    /**
     * start animation
     */
    public void startAnimation() {
        // Each call builds a new animator, and the field keeps only the latest one so that
        // stopAnimation can cancel it.
        objectAnimator = ObjectAnimator.ofFloat(this, ANIMATION_NAME, DEGREE_BEGIN, DEGREE_END);
        objectAnimator.setDuration(DURATION_TIME);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * stop animation
     */
    public void stopAnimation() {
        // Does nothing if no animator is held. Clearing the field makes a second stop do nothing.
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }
}
