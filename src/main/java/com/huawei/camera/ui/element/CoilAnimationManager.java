/*
 * Draws a rotating ring built from two image-textured arcs. A repeating linear ObjectAnimator sets
 * the "Elapsed" property, which reaches setElapsed. setElapsed turns elapsed time into a start
 * angle and a shrinking sweep for the current image, then asks the callback to redraw. draw paints
 * the next image over the rest of the circle, and each repeat advances to the next image, so the
 * images take turns. setShowRect and setDuration must be called before draw and start; start does
 * nothing until setDuration has built the animator.
 */
package com.huawei.camera.ui.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import com.huawei.camera.util.Util;

import java.util.Vector;

public class CoilAnimationManager {

    /**
     * Sweep of the current image, shrinking from 360 to 0 over each cycle.
     */
    private float mAngle;
    private long mDuration;
    private Context mContext;
    /**
     * Begins each cycle at -90, which is the top of the circle, since canvas angles start at three
     * o'clock and run clockwise.
     */
    private float mStartAngle;
    private DrawableInvalidateCallback mDrawableInvalidateCallback;
    private int mCoilPropertysIndex = 0;
    private Vector<CoilProperty> mCoilPropertysVector = new Vector<CoilProperty>();
    private ObjectAnimator mAnimator;
    private RectF mShowRect;


    /**
     * Each resource id is decoded once into a shader, in array order, and that order sets the
     * rotation sequence.
     */
    public CoilAnimationManager(Context context, int[] resIds, DrawableInvalidateCallback callback) {
        if (resIds != null && resIds.length > 0) {
            mContext = context;
            mDrawableInvalidateCallback = callback;
            mCoilPropertysIndex = 0;
            for (int i = 0; i < resIds.length; i++) {
                mCoilPropertysVector.add(new CoilProperty(context.getResources(), resIds[i]));
            }
        }
    }

    /**
     * The arc rectangle is inset by dp, converted to pixels, on every side.
     */
    public void setShowRect(int width, int height, float dp) {
        mShowRect = new RectF(Util.dpToPixel(dp, mContext), Util.dpToPixel(dp, mContext),
                width - Util.dpToPixel(dp, mContext),
                height - Util.dpToPixel(dp, mContext));
    }

    /**
     * Example: halfway through a cycle, the start angle is 90 and the sweep is 180. The next image
     * then starts at 90-180+1 = -89 and sweeps 178.
     */
    public void draw(Canvas canvas) {
        int index = mCoilPropertysIndex;
        int newIndex = mCoilPropertysIndex + 1;
        if (newIndex >= mCoilPropertysVector.size()) {
            newIndex = 0;
        }
        // The new image's arc takes the rest of the circle, narrowed by 1° on each side to leave a
        // gap between the two images.
        drawCoil(canvas, mCoilPropertysVector.elementAt(newIndex), mShowRect, mStartAngle - (360.0f - mAngle) + 1, 360.0f - mAngle - 2, false);
        drawCoil(canvas, mCoilPropertysVector.elementAt(index), mShowRect, mStartAngle, mAngle, false);
    }

    private void drawCoil(Canvas canvas, CoilProperty coilProperty, RectF showRect,
                          float start, float sweepAngle, boolean useCenter) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 40 px, and the bitmap shader fills that stroke with the image.
        paint.setStrokeWidth(40.0f);
        paint.setAntiAlias(true); //抗锯齿
        paint.setShader(coilProperty.getBitmapShader());
        canvas.drawArc(showRect, start, sweepAngle, useCenter, paint);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // ObjectAnimator finds setElapsed from the property name, and elapsed runs from 0 to the
        // duration in seconds.
        mAnimator = ObjectAnimator.ofFloat(this, "Elapsed",
                0f,
                mDuration / 1000f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // The image changes on each repeat, just as the sweep jumps back to a full circle.
                upCoilPropertysIndex();
            }
        });
    }

    public void start() {
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Example: with a duration of 2000 ms and elapsed 0.5, the fraction is 0.25, so the start
     * angle is 0 and the sweep is 270.
     */
    public void setElapsed(float elapsed) {
        mStartAngle = -90 + elapsed * 360f / (mDuration / 1000f);
        mAngle = 360 - elapsed * 360f / (mDuration / 1000f);
        if (mDrawableInvalidateCallback != null) {
            mDrawableInvalidateCallback.invalidate();
        }
    }

    private void upCoilPropertysIndex() {
        mCoilPropertysIndex++;
        if (mCoilPropertysIndex >= mCoilPropertysVector.size()) {
            mCoilPropertysIndex = 0;
        }
    }


    public interface DrawableInvalidateCallback {
        public void invalidate();
    }

    private static class CoilProperty {
        private BitmapShader mBitmapShader;

        public CoilProperty(Resources resources, int resId) {
            // CLAMP repeats the bitmap's edge pixels wherever the arc reaches past the image
            // bounds.
            mBitmapShader = new BitmapShader(BitmapFactory.decodeResource(resources, resId), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        public BitmapShader getBitmapShader() {
            return mBitmapShader;
        }
    }
}
