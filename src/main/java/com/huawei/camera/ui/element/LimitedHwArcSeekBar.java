/*
 * Draws a bounded arc seek bar: the base view draws first, then small ticks, big ticks and a
 * number above each big tick. The tick counts and the value range start from the defaults below,
 * and updateParams replaces them from the value provider when one is set. Every angle is measured
 * from the middle of the arc, which points straight up from mCenterPoint, and runs from minus half
 * the span to plus half the span. Drawing, touch validation and the level/angle conversions all
 * share this same angle scheme.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.model.camera.LimitedSeekBarValueProvider;
import com.huawei.camera.util.FloatPoint;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LimitedHwArcSeekBar extends AbstractHwArcSeekBar {
    /**
     * Half-lengths, not full lengths: getLevelPoint puts one end this far outward and the other
     * this far inward, so a big tick spans 10 units and a small one 6, converted from dp when
     * drawn.
     */
    private static float BIG_LEVEL_LENGTH = 5.0f;
    private static float SMALL_LEVEL_LENGTH = 3.0f;
    /**
     * Defaults used until updateParams reads the provider; with 3 and 5 the bar draws 13 small
     * ticks and 5 big ones.
     */
    private int mSmallLevelCount = 3;
    private int mBigLevelCount = 5;
    private int mMinValue = -2;
    private int mMaxValue = 2;

    public LimitedHwArcSeekBar(Context context) {
        super(context);
    }

    public LimitedHwArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateParams() {
        super.updateParams();
        if (mArcSeekBarValueProvider != null) {
            // The provider must be a LimitedSeekBarValueProvider, or each of these casts throws
            // ClassCastException.
            mSmallLevelCount = ((LimitedSeekBarValueProvider) mArcSeekBarValueProvider).getSmallLevelCount();
            mBigLevelCount = ((LimitedSeekBarValueProvider) mArcSeekBarValueProvider).getBigLevelCount();
            mMinValue = ((LimitedSeekBarValueProvider) mArcSeekBarValueProvider).getMinValue();
            mMaxValue = ((LimitedSeekBarValueProvider) mArcSeekBarValueProvider).getMaxValue();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ticks are drawn after the base view so they sit on top of it, and labels go last so no
        // tick covers them.
        drawSmallLevel(canvas);
        drawBigLevel(canvas);
        drawBigLevelValue(canvas);
    }

    private void drawSmallLevel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Util.dpToPixel(1.6f, mContext));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The small ticks also fill the positions under the big ticks, because each big step is an
        // exact multiple of the small step.
        for (int i = 0; i < getDrawingSmallLevelNum(); i++) {
            List<FloatPoint> floatPoints = getLevelPoint(i, SMALL_LEVEL_LENGTH, getAverageSmallAngle());
            canvas.drawLine(
                    Util.dpToPixel(floatPoints.get(0).getX(), mContext),
                    Util.dpToPixel(floatPoints.get(0).getY(), mContext),
                    Util.dpToPixel(floatPoints.get(1).getX(), mContext),
                    Util.dpToPixel(floatPoints.get(1).getY(), mContext),
                    paint);
        }
    }

    private void drawBigLevel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Util.dpToPixel(2.0f, mContext));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        for (int i = 0; i < mBigLevelCount; i++) {
            List<FloatPoint> floatPoints = getLevelPoint(i, BIG_LEVEL_LENGTH, getAverageBigAngle());
            // Points come back in dp, since they are built from mCenterPoint and mRadius, and are
            // converted to pixels only here.
            canvas.drawLine(
                    Util.dpToPixel(floatPoints.get(0).getX(), mContext),
                    Util.dpToPixel(floatPoints.get(0).getY(), mContext),
                    Util.dpToPixel(floatPoints.get(1).getX(), mContext),
                    Util.dpToPixel(floatPoints.get(1).getY(), mContext),
                    paint);
        }
    }

    private void drawBigLevelValue(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.value_text_size));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < mBigLevelCount; i++) {
            float averageBigAngle = getAverageBigAngle();
            FloatPoint point = getPointOnArc(i, averageBigAngle);
            float angle = -(mEndAngle - mStartAngle) / 2 + i * averageBigAngle;
            Rect rect = getValueRect(point, angle, -12, 30, 30);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the text vertically in the rect: top + (rect height - font height) / 2 -
            // fontMetrics.top gives the baseline, which is then raised 5 pixels.
            int baseLine = (int) (rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top)
                    / 2.0D
                    - fontMetrics.top - 5);
            // Rotating around the rect centre turns each label to the angle of its tick; save and
            // restore keep one label's rotation from adding to the next.
            canvas.save();
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawText(getBigLevelValue(i), rect.centerX(), baseLine, paint);
            canvas.restore();
        }
    }

    /**
     * Each of the (big - 1) gaps holds mSmallLevelCount steps, plus one for the closing end; for
     * example (5 - 1) * 3 + 1 = 13.
     */
    private int getDrawingSmallLevelNum() {
        return (mBigLevelCount - 1) * mSmallLevelCount + 1;
    }

    // Returns the two end points of a tick mark of the given length, centred on the arc.
    private List<FloatPoint> getLevelPoint(int position, float height, float averageAngle) {
        List<FloatPoint> floatPoints = new ArrayList<>();
        float currentAngle = -(mEndAngle - mStartAngle) / 2 + position * averageAngle;
        FloatPoint floatPoint = getPointOnArc(position, averageAngle);
        // On screen the outward radial direction is (sin, -cos) of the angle in degrees converted
        // to radians. Adding and subtracting it gives a tick centred on the arc point and pointing
        // along the radius.
        float distanceX = (float) (height * Math.sin(((currentAngle / 180) * Math.PI)));
        float distanceY = (float) Math.cos(((currentAngle / 180) * Math.PI)) * height;
        floatPoints.add(new FloatPoint(floatPoint.getX() + distanceX, floatPoint.getY() - distanceY));
        floatPoints.add(new FloatPoint(floatPoint.getX() - distanceX, floatPoint.getY() + distanceY));
        return floatPoints;
    }

    private float getAverageSmallAngle() {
        // Divides the span by the number of gaps; for example a 120° span with 13 ticks gives 10°
        // per small step.
        return (mEndAngle - mStartAngle) / (getDrawingSmallLevelNum() - 1);
    }

    private float getAverageBigAngle() {
        // For example, 3 * 10° gives 30°, so big tick i lies on small tick 3i and the last big
        // tick reaches the arc end.
        return mSmallLevelCount * getAverageSmallAngle();
    }

    private FloatPoint getPointOnArc(float position, float averageAngle) {
        // Angle 0 points straight up from the centre, so y subtracts the cosine term because
        // screen y grows downward; the extra 1.0f lifts each point by one unit.
        float currentAngle = -(mEndAngle - mStartAngle) / 2 + averageAngle * position;
        float currentX = (float) (mCenterPoint.getX() +
                mRadius * Math.sin(((currentAngle / 180) * Math.PI)));
        float currentY = (float) (mCenterPoint.getY() - 1.0f - mRadius *
                Math.cos(((currentAngle / 180) * Math.PI)));
        return new FloatPoint(currentX, currentY);
    }

    private String getBigLevelValue(int index) {
        // Integer arithmetic: min -2, max 2, 5 big ticks, index 3 gives -2 + 4 * 3 / 4 = 1; a
        // range that does not divide evenly is truncated.
        int value = mMinValue + (mMaxValue - mMinValue) * index / (mBigLevelCount - 1);
        return String.valueOf(value);
    }

    @Override
    protected boolean isValidAngle(float angle) {
        // The test is strict, so the two end angles fail; with a 120° span, 60 gives 60 - 60 = 0,
        // which is not below 0.
        return Math.abs(angle) - (mEndAngle - mStartAngle) / 2 < 0;
    }

    @Override
    protected int getLevelFromAngle(float angle) {
        // Shifts the angle to 0..span, scales it to 0..mLevelCount-1, and rounds by adding 0.5
        // before the cast; for example a 120° span, 5 levels and angle 15 give 75/120 * 4 + 0.5 =
        // 3.0, so level 3.
        return (int) (((mEndAngle - mStartAngle) / 2 + angle)
                / ((mEndAngle - mStartAngle) / 2 * 2) * (mLevelCount - 1) + 0.5);
    }

    /**
     * Inverse of getLevelFromAngle; for example a 120° span and 5 levels give level 3 as -60 + 30
     * * 3 = 30°.
     */
    @Override
    protected float getAngleFromLevel(int level) {
        // Measured from the middle, the same as getLevelFromAngle uses.
        return -(mEndAngle - mStartAngle) / 2 + (mEndAngle - mStartAngle) / (mLevelCount - 1) * level;
    }
}
