/*
 * Draws the selection belt of the arc menu as a ring segment: a wedge of the outer circle with the
 * inner disc cut out of it. The centre, radii and colour are read from styleable attributes once,
 * in the constructor. init builds both bounding squares from those values, and nothing rebuilds
 * them later. setFanStartAndSweepAngle moves the segment and makes the view visible.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera.R;

class BeltBackground extends View {

    Paint mInnerPaint;
    Paint mOuterPaint;
    /**
     * Default segment runs from 230 to 310 degrees and is centred on 270, the top of the circle.
     */
    float mStartAngle = 230.0f;
    float mSweepAngle = 80.0f;

    RectF mOuterRect;
    RectF mInnerRect;
    PorterDuffXfermode mMode;

    int mCircleCenterY;
    int mCircleCenterX;
    int mOuterRadius;
    int mInnerRadius;

    int mBeltColor;

    public BeltBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BeltBackground, 0, 0);

        mCircleCenterX = ta.getDimensionPixelOffset(2, 0);
        mCircleCenterY = ta.getDimensionPixelOffset(3, 0);
        mInnerRadius = ta.getDimensionPixelOffset(0, 0);
        mOuterRadius = ta.getDimensionPixelOffset(1, 0);
        mBeltColor = ta.getColor(4, 0);

        ta.recycle();
        init();
    }

    public void setFanStartAndSweepAngle(float startAngle, float sweepAngle) {
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    private void init() {
        mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterPaint.setColor(mBeltColor);
        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint.setColor(0xFF000000);
        mMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        mOuterRect = new RectF(mCircleCenterX - mOuterRadius, mCircleCenterY - mOuterRadius,
                mCircleCenterX + mOuterRadius, mCircleCenterY + mOuterRadius);
        mInnerRect = new RectF(mCircleCenterX - mInnerRadius, mCircleCenterY - mInnerRadius,
                mCircleCenterX + mInnerRadius, mCircleCenterY + mInnerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wedge is drawn into its own layer. The inner circle is then drawn into a second
        // layer saved with the CLEAR paint, which erases the centre of the wedge and leaves only
        // the ring.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawArc(mOuterRect, mStartAngle, mSweepAngle, true, mOuterPaint);
        mOuterPaint.setXfermode(mMode);
        canvas.saveLayer(null, mOuterPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawArc(mInnerRect, 180, 360, true, mInnerPaint);
        // Resets the paint so that the next onDraw draws the wedge with normal blending.
        mOuterPaint.setXfermode(null);
        canvas.restore();
        canvas.restore();
    }
}
