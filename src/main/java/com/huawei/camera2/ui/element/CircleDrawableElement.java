/*
 * Draws one bitmap rotated about its intrinsic center, with the angle set either by
 * setRotateDegree or by an ObjectAnimator built in setDuration. The animator drives the "Elapsed"
 * property from 0 to the duration in seconds, and setElapsed maps that linearly onto 0 to 360
 * degrees. setRepeat must be called before setDuration for the animation to loop, and start needs
 * a prior setDuration because only setDuration creates the animator.
 */
package com.huawei.camera2.ui.element;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;

/**
 * Drawable that rotates a bitmap around its center.
 *
 */
public class CircleDrawableElement extends StateListDrawable {

    private static final String TAG = CircleDrawableElement.class.getSimpleName();

    private static final float WIDTH_HEIGHT_DIVIDE = 2.0f;

    private ObjectAnimator animator;

    private float rotateDegree;

    private long duration;

    private boolean isRepeat;

    private Bitmap bitmap;

    private Matrix matrix;

    /**
     * constructor
     *
     * @param context context
     */
    public CircleDrawableElement(@NonNull Context context) {
        Drawable drawable = context.getDrawable(R.drawable.loading_indicator_icon_night);
        // The same drawable serves the pressed and unpressed states, so pressing does not change
        // the look.
        addState(new int[] {-android.R.attr.state_pressed}, drawable);
        addState(new int[] {android.R.attr.state_pressed}, drawable);
        matrix = new Matrix();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
    }
    @Override
    public void draw(Canvas canvas) {
        // Rotation pivots at half the intrinsic size, and the matrix is reset afterwards so each
        // draw starts from identity.
        matrix.preRotate(rotateDegree, getIntrinsicWidth() / WIDTH_HEIGHT_DIVIDE, getIntrinsicHeight() / WIDTH_HEIGHT_DIVIDE);
        canvas.drawBitmap(bitmap, matrix, null);
        matrix.reset();
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    /**
     * set duration
     *
     * @param duration duration
     */
    public void setDuration(long duration) {
        // Negative durations are logged and clamped to 0.
        if (duration < 0) {
            Log.error(TAG, "setDuration exception!!! Duration is less than 0 : " + duration);
            this.duration = 0;
        } else {
            this.duration = duration;
        }

        // The property name "Elapsed" binds to setElapsed by reflection; each call builds a new
        // animator.
        animator = ObjectAnimator.ofFloat(this, "Elapsed", 0, this.duration / 1000f);

        animator.setDuration(this.duration);
        // The repeat flag is read only here, so changing it later needs another setDuration call.
        if (isRepeat()) {
            animator.setRepeatMode(ObjectAnimator.INFINITE);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        animator.setInterpolator(new LinearInterpolator());
    }

    public void setElapsed(float elapsed) {
        // Converts seconds elapsed to degrees: with a duration of 2000 ms, elapsed 0.5 gives 0.5 *
        // 360 / 2 = 90.
        rotateDegree = elapsed * 360 / (duration / 1000f);
        invalidateSelf();
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidateSelf();
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        // Does nothing when setDuration was never called.
        if (animator == null) {
            return;
        }
        animator.cancel();
    }
}
