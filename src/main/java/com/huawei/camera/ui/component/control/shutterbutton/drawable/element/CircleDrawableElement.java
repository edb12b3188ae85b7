/*
 * Draws the loading-circle bitmap rotated about the drawable's centre and animates the angle once,
 * or endlessly, over a set duration. setDuration builds an ObjectAnimator on the "Elapsed"
 * property from 0 to the duration in seconds, and setElapsed turns each value into degrees.
 * Because of this, setRepeat must be called before setDuration, and setDuration before start.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.LinearInterpolator;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class CircleDrawableElement extends StateListDrawable implements DrawableElement {
    private ObjectAnimator mAnimator;
    private long mDuration;
    private float mRotateDegree;
    private Bitmap mBitmap;
    private ShutterButton mShutterButton;
    private Matrix mMatrix;
    private boolean mIsrepeat;

    public CircleDrawableElement(ShutterButton shutterButton) {
        mShutterButton = shutterButton;
        addState(new int[] { -android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_capture_loading));
        addState(new int[] { android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_capture_loading));
        mMatrix = new Matrix();

        Drawable drawable = mShutterButton.getResources().getDrawable(R.drawable.ic_capture_loading);
        mBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        // draw uses the bitmap directly rather than the state drawables. The matrix is reset after
        // each draw, so each frame applies only the current angle.
        mMatrix.preRotate(mRotateDegree, getIntrinsicWidth()/2F, getIntrinsicHeight()/2F);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        mMatrix.reset();
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Animates seconds rather than degrees; setElapsed maps them back to an angle.
        mAnimator = ObjectAnimator.ofFloat(this, "Elapsed", 0, mDuration/1000F);
        mAnimator.setDuration(mDuration);
        if (isRepeat()) {
            mAnimator.setRepeatMode(-1);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        mAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setRotateDegree(float rotateDegree) {
        mRotateDegree = rotateDegree;
        invalidateSelf();
    }

    public void setElapsed(float elapsed) {
        // Maps elapsed seconds to one full turn over the duration; for example, a duration of 2000
        // ms and an elapsed value of 1.0 give 180 degrees.
        mRotateDegree = (360F * elapsed) / (mDuration/1000F);
        invalidateSelf();
    }

    @Override
    public void start() {
        mAnimator.start();
    }

    @Override
    public void stop() {
        // The null check lets stop run before setDuration has ever been called.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void setRepeat(boolean isrepeat) {
        mIsrepeat = isrepeat;
    }

    public boolean isRepeat() {
        return mIsrepeat;
    }

}
