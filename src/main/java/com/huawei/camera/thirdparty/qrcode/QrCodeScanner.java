/*
 * Draws a scan line that sweeps down and back up across this layout. An ObjectAnimator moves the
 * line through setScanLineFactor, which stores the position and redraws, and onDraw turns that
 * position into a 4-pixel band.
 */
package com.huawei.camera.thirdparty.qrcode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.camera.R;

/**
 * Qr code scan line, with animation.
 */
public class QrCodeScanner extends RelativeLayout {
    
    private static final int ANIMATION_DURATION = 1500;
    
    private Drawable mScanLine;
    private float mScanLineFactor;
    
    ObjectAnimator mAnimator;
    
    public QrCodeScanner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mScanLine = context.getResources().getDrawable(R.drawable.qr_code_scanline);
        // A layout skips onDraw by default, and the line is drawn there, so drawing must be turned
        // on.
        setWillNotDraw(false);
        initAnimation();
        startAnimation();
    }

    private void initAnimation() {
        // The property name maps to setScanLineFactor. Each 1500 ms pass runs from 0 to 1 and then
        // reverses, repeating until cancelled.
        mAnimator = ObjectAnimator.ofFloat(this, "ScanLineFactor", 0, 1.0f);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mScanLine.setBounds(calculateScanLineBounds(mScanLineFactor));
        mScanLine.draw(canvas);
    }
    
    /**
     * The line travels over height minus 4, so at factor 1 it touches the bottom edge; for
     * example, height 804 and factor 0.5 give top 400 and bottom 404.
     */
    private Rect calculateScanLineBounds(float factor) {
        // The scan line is 4 pixels high.
        int top = (int) ((getHeight() - 4) * factor);
        int bottom = top + 4;
        return new Rect(0, top, getWidth(), bottom);
    }
    
    /**
     * Set by the animator (its "ScanLineFactor" property): where the scan line stands, from 0 (top) to 1 (bottom).
     */
    public void setScanLineFactor(float factor) {
        mScanLineFactor = factor;
        invalidate();
    }

    public void stopAnimation() {
        mAnimator.cancel();
    }
    
    public void startAnimation() {
        // Skipped while the animation is running, so calls from both the constructor and onResume
        // do not restart the sweep.
        if (!mAnimator.isRunning())
            mAnimator.start();
    }
    
}
