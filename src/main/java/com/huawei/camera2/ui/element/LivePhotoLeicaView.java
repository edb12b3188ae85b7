/*
 * Draws a live photo indicator made of a filled inner disc inside a stroked ring, with the base
 * view's own drawing painted on top. The constructor derives the sizes from mShownWidth once and
 * keeps them as final values. Both animator listeners multiply the ring radius, stroke width and
 * disc radius by the animator's value and invalidate. onDraw reads those current values each
 * frame, and startAnimator restarts the base animator set built from these listeners.
 */
package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.huawei.camera2.utils.Log;

public class LivePhotoLeicaView extends LivePhotoView {
    private static final String TAG = ("OSGI_NCAM_" + LivePhotoLeicaView.class.getSimpleName());
    /**
     * Stroke paint for the ring. It is null until initPaint runs, which is why setPhotoColor
     * checks it before use.
     */
    private Paint mInnerRingCirclePaint;
    private float mInnerRingCircleRadius;
    private float mFinalInnerRingCircleRadius;

    ValueAnimator.AnimatorUpdateListener mShrinkAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == null) {
                Log.i(TAG, "initInnerCircleSizeChangeAnimator onAnimationUpdate shrink animation = null");
                return;
            }

            // All three sizes share one animated factor, so they scale together and keep their
            // proportions; a factor of 0.5 turns a 24 px ring radius into 12 px.
            mInnerRingCircleRadius = mFinalInnerRingCircleRadius
                    * ((float) animation.getAnimatedValue());
            mInnerCircleStrokeWidth = mFinalInnerCircleStrokeWidth
                    * ((float) animation.getAnimatedValue());
            mInnerCircleRadius = mFinalInnerCircleRadius
                    * ((float) animation.getAnimatedValue());
            invalidate();
        }
    };

    ValueAnimator.AnimatorUpdateListener mEnlargeAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == null) {
                Log.i(TAG, "initInnerCircleSizeChangeAnimator onAnimationUpdate enlarge animation = null");
                return;
            }

            // Uses the same scaling as the shrink listener, so the two differ only in the values
            // their animators produce.
            mInnerRingCircleRadius = mFinalInnerRingCircleRadius
                    * ((float) animation.getAnimatedValue());
            mInnerCircleStrokeWidth = mFinalInnerCircleStrokeWidth
                    * ((float) animation.getAnimatedValue());
            mInnerCircleRadius = mFinalInnerCircleRadius
                    * ((float) animation.getAnimatedValue());
            invalidate();
        }
    };

    public LivePhotoLeicaView(Context context) {
        this(context, null);
    }

    public LivePhotoLeicaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePhotoLeicaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the base constructor because initValues reads mShownWidth and initPaint reads
        // mLivePhotoColor from the base view.
        init();
    }

    @Override
    public void startAnimator() {
        super.startAnimator();
        if (mInnerCircleAnimatorSet == null) {
            Log.i(TAG, "startAnimator mInnerCircleAnimatorSet = null");
            return;
        }

        // Ending a running set first makes start begin the sequence from the beginning rather than
        // from wherever it stopped.
        if (mInnerCircleAnimatorSet.isRunning()) {
            mInnerCircleAnimatorSet.end();
        }
        mInnerCircleAnimatorSet.start();
    }

    @Override
    public void setPhotoColor(int color) {
        super.setPhotoColor(color);
        if (mInnerRingCirclePaint != null) {
            mInnerRingCirclePaint.setColor(color);
        }
        if (mInnerCirclePaint != null) {
            mInnerCirclePaint.setColor(color);
        }
        invalidate();
    }

    private void init() {
        initValues();
        initPaint();
        // The sizes and paints have to exist before the listeners scale them and onDraw uses them.
        initInnerCircleSizeChangeAnimator(mShrinkAnimatorUpdateListener, mEnlargeAnimatorUpdateListener);
    }

    private void initValues() {
        // With mShownWidth 100 the half is 50, which gives stroke 8, ring radius 24 and disc
        // radius 14; these also become the final full-size values.
        float temp = mShownWidth / 2f;
        mInnerCircleStrokeWidth = temp * 4 / 25;
        mInnerRingCircleRadius = temp * 12 / 25;
        mInnerCircleRadius = temp * 7 / 25;
        mFinalInnerRingCircleRadius = mInnerRingCircleRadius;
        mFinalInnerCircleStrokeWidth = mInnerCircleStrokeWidth;
        mFinalInnerCircleRadius = mInnerCircleRadius;
    }

    private void initPaint() {
        mInnerRingCirclePaint = new Paint();
        mInnerRingCirclePaint.setColor(mLivePhotoColor);
        mInnerRingCirclePaint.setStyle(Paint.Style.STROKE);
        mInnerRingCirclePaint.setAntiAlias(true);
        mInnerRingCirclePaint.setDither(true);

        mInnerCirclePaint = new Paint();
        mInnerCirclePaint.setColor(mLivePhotoColor);
        mInnerCirclePaint.setStyle(Paint.Style.FILL);
        mInnerCirclePaint.setAntiAlias(true);
        mInnerCirclePaint.setDither(true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Set on every draw because the listeners change the stroke width during animation.
        mInnerRingCirclePaint.setStrokeWidth(mInnerCircleStrokeWidth);
        canvas.drawCircle(mCenterX, mCenterY, mInnerCircleRadius, mInnerCirclePaint);
        // Strokes are centred on their path, so adding half the stroke keeps the ring's inner edge
        // at mInnerRingCircleRadius; with the example sizes the ring spans 24 to 32 and the disc
        // ends at 14.
        canvas.drawCircle(mCenterX, mCenterY, mInnerRingCircleRadius + mInnerCircleStrokeWidth / 2, mInnerRingCirclePaint);
        // Called last so the base view's drawing lands on top of the disc and ring.
        super.onDraw(canvas);
    }
}
