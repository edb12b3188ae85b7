/*
 * Draws a live photo indicator as a single hollow ring, with the base view's drawing on top. The
 * constructor derives the ring's radius and stroke width from mShownWidth and stores them as final
 * values. Both animator listeners scale the current values by the animator's value and invalidate,
 * and onDraw reads them each frame. startAnimator restarts the base animator set built from these
 * listeners.
 */
package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.huawei.camera2.utils.Log;

public class LivePhotoPlatformView extends LivePhotoView {
    private static final String TAG = ("OSGI_NCAM_" + LivePhotoPlatformView.class.getSimpleName());

    ValueAnimator.AnimatorUpdateListener mShrinkAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == null) {
                Log.i(TAG, "initInnerCircleSizeChangeAnimator onAnimationUpdate shrink animation = null");
                return;
            }

            // Radius and stroke share one factor, so the ring keeps its shape; a factor of 0.5
            // turns the 15 px radius and 16 px stroke of a 100 px view into 7.5 px and 8 px.
            mInnerCircleRadius = mFinalInnerCircleRadius
                    * ((float) animation.getAnimatedValue());
            mInnerCircleStrokeWidth = mFinalInnerCircleStrokeWidth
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

            mInnerCircleRadius = mFinalInnerCircleRadius
                    * ((float) animation.getAnimatedValue());
            mInnerCircleStrokeWidth = mFinalInnerCircleStrokeWidth
                    * ((float) animation.getAnimatedValue());
            invalidate();
        }
    };

    public LivePhotoPlatformView(Context context) {
        this(context, null);
    }

    public LivePhotoPlatformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePhotoPlatformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void startAnimator() {
        super.startAnimator();
        if (mInnerCircleAnimatorSet == null) {
            Log.i(TAG, "startAnimator mInnerCircleAnimatorSet = null");
            return;
        }

        // Ending a running set first makes start begin from the beginning instead of from wherever
        // it stopped.
        if (mInnerCircleAnimatorSet.isRunning()) {
            mInnerCircleAnimatorSet.end();
        }
        mInnerCircleAnimatorSet.start();
    }

    @Override
    public void setPhotoColor(int color) {
        super.setPhotoColor(color);
        // The paint is null until initPaint runs in the constructor, hence the check.
        if (mInnerCirclePaint != null) {
            mInnerCirclePaint.setColor(color);
        }
        invalidate();
    }

    private void init() {
        initValus();
        initPaint();
        initInnerCircleSizeChangeAnimator(mShrinkAnimatorUpdateListener, mEnlargeAnimatorUpdateListener);
    }

    /**
     * With mShownWidth 100 the half is 50, which gives stroke width 16 and radius 15; these also
     * become the final full-size values.
     */
    private void initValus() {
        float temp = mShownWidth / 2f;
        mInnerCircleStrokeWidth = temp * 8 / 25;
        mInnerCircleRadius = temp * 7.5f / 25;
        mFinalInnerCircleRadius = mInnerCircleRadius;
        mFinalInnerCircleStrokeWidth = mInnerCircleStrokeWidth;
    }

    private void initPaint() {
        mInnerCirclePaint = new Paint();
        mInnerCirclePaint.setColor(mLivePhotoColor);
        // STROKE rather than FILL, so only a ring is drawn and its centre stays empty.
        mInnerCirclePaint.setStyle(Paint.Style.STROKE);
        mInnerCirclePaint.setAntiAlias(true);
        mInnerCirclePaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mInnerCirclePaint.setStrokeWidth(mInnerCircleStrokeWidth);
        // Strokes are centred on their path, so adding half the stroke keeps the inner edge at
        // mInnerCircleRadius; with the example sizes the ring spans 15 to 31.
        canvas.drawCircle(mCenterX, mCenterY, mInnerCircleRadius + mInnerCircleStrokeWidth / 2, mInnerCirclePaint);
        super.onDraw(canvas);
    }
}
