/*
 * Draws an arc seek bar whose usable range is symmetric around the top of the arc and stops 3.5
 * degrees short of each end. Both limits are labelled with text from an
 * InfiniteSeekBarValueProvider. Angles and levels convert linearly across that range, and
 * isValidAngle rejects angles outside it.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.model.camera.InfiniteSeekBarValueProvider;
import com.huawei.camera.util.FloatPoint;

/**
 * Arc progress bar with infinity.
 */
public class InfiniteHwArcSeekBar extends AbstractHwArcSeekBar {
    private static final String TAG = "CAMERA3_" + InfiniteHwArcSeekBar.class.getSimpleName();
    /**
     * Half the arc span minus 3.5 degrees; for an arc from -60 to 60 this is 56.5, so valid angles
     * lie strictly between -56.5 and 56.5.
     */
    private float mValidMaxAngle;
    /**
     * Default labels, replaced in updateParams once a provider is set.
     */
    private String mShowingMaxValue = "8000K";
    private String mShowingMinValue = "2800K";


    /**
     * InfiniteHwArcSeekBar construct with no AttributeSet.
     * @param context context
     */
    public InfiniteHwArcSeekBar(Context context) {
        super(context);
        mValidMaxAngle = (mEndAngle - mStartAngle) / 2f - 3.5f;
    }

    /**
     * InfiniteHwArcSeekBar construct with  AttributeSet.
     * @param context context
     * @param attrs AttributeSet
     */
    public InfiniteHwArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValidMaxAngle = (mEndAngle - mStartAngle) / 2f - 3.5f;
    }

    @Override
    public void updateParams() {
        super.updateParams();
        if (mArcSeekBarValueProvider != null) {
            // The provider must be an InfiniteSeekBarValueProvider, or the cast throws
            // ClassCastException.
            mShowingMaxValue = ((InfiniteSeekBarValueProvider) mArcSeekBarValueProvider).getMaxShowingValue();
            mShowingMinValue = ((InfiniteSeekBarValueProvider) mArcSeekBarValueProvider).getMinShowingValue();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Limit labels are drawn over whatever the base class drew.
        drawLimitValue(canvas);
    }

    private void drawLimitValue(Canvas canvas) {
        FloatPoint pointMin = getPointOnArc(-mValidMaxAngle);
        FloatPoint pointMax = getPointOnArc(mValidMaxAngle);
        float rW = 12f;
        float rH = 30f;
        float lW = 30f;
        Rect rectMin = getValueRect(pointMin, -mValidMaxAngle, rW, rH, lW);
        Rect rectMax = getValueRect(pointMax, mValidMaxAngle, rW, rH, lW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.small_font_size));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centers the text vertically in its rectangle: top plus half the space left after the
        // font height, minus fontMetrics.top to move from glyph top to baseline, then raised 5
        // pixels.
        int baselineMin = (int) (rectMin.top + (rectMin.bottom - rectMin.top - fontMetrics.bottom
                + fontMetrics.top) / 2.0 - fontMetrics.top - 5);
        int baselineMax = (int) (rectMax.top + (rectMax.bottom - rectMax.top - fontMetrics.bottom
                + fontMetrics.top) / 2.0 - fontMetrics.top - 5);
        canvas.save();
        // Each label is rotated by its own arc angle about its rectangle's center so it follows
        // the arc; save and restore keep the rotation from reaching the next draw.
        canvas.rotate(-mValidMaxAngle, rectMin.centerX(), rectMin.centerY());
        canvas.drawText(mShowingMinValue, rectMin.centerX(), baselineMin, paint);
        canvas.restore();
        canvas.save();
        canvas.rotate(mValidMaxAngle, rectMax.centerX(), rectMax.centerY());
        canvas.drawText(mShowingMaxValue, rectMax.centerX(), baselineMax, paint);
        canvas.restore();
    }

    /**
     * Angle is in degrees from straight up, positive clockwise: 0 gives the point mRadius above
     * the center and 90 the point mRadius to its right, each lifted one extra pixel.
     */
    private FloatPoint getPointOnArc(float angle) {
        float x = (float) (mCenterPoint.getX() + mRadius * Math.sin(angle / 180f * Math.PI));
        float y = (float) (mCenterPoint.getY() - 1 - mRadius * Math.cos(angle / 180f * Math.PI));
        return new FloatPoint(x, y);
    }

    /**
     * get and check angle value.
     * @param currentAngle currentAngle
     * @return boolean
     */
    @Override
    protected boolean isValidAngle(float currentAngle) {
        return Math.abs(currentAngle) - mValidMaxAngle < 0;
    }

    /**
     * get level which is closest to the angle.
     * @param currentAngle currentAngle
     * @return level
     */
    @Override
    protected int getLevelFromAngle(float currentAngle) {
        // Maps the valid range linearly onto levels 0 to mLevelCount - 1, rounding by adding 0.5
        // before truncation: with a limit of 56.5 and 11 levels, angle 0 gives 5.5 and level 5,
        // and 56.5 gives 10.5 and level 10.
        return (int) ((mValidMaxAngle + currentAngle) / (mValidMaxAngle * 2) * (mLevelCount - 1) + 0.5);
    }

    /**
     * get angle from level which is transformed.
     * @param i i
     * @return angle
     */
    @Override
    protected float getAngleFromLevel(int i) {
        // Recomputed here so the range follows any change to the start or end angle.
        mValidMaxAngle = (mEndAngle - mStartAngle) / 2f - 3.5f;
        // Inverse of getLevelFromAngle: with the same numbers, level 5 gives -56.5 + 11.3 × 5 = 0.
        return -mValidMaxAngle + mValidMaxAngle * 2 / (mLevelCount - 1) * i;

    }
}
