package com.huawei.watermark.ui.watermarklib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The page dots under the template pager: one dot per page, the current one drawn opaque. An app
 * sets its layout in the parent and how it follows the device's orientation.
 */
public abstract class WMDotListView extends android.view.View {
    private static final int DOT_COLOR = 0xffffffff;
    /**
     * 0x66 of 0xff is about 40% opacity, used for every page but the current one.
     */
    private static final int DIM_ALPHA = 0x66;
    private static final float DOT_RADIUS_DP = 3.0f;
    private static final float DOT_GAP_DP = 8.0f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mCurrent;

    /**
     * Creates the dots.
     *
     * @param context the activity
     */
    public WMDotListView(Context context) {
        super(context);
        mPaint.setColor(DOT_COLOR);
    }

    /**
     * Sets the dots' layout parameters in their parent; called when they are put on screen.
     */
    public abstract void setLayoutParams();

    /**
     * Follows a change of the device orientation.
     *
     * @param orientation the orientation in degrees
     */
    public abstract void onOrientationChanged(int orientation);

    /**
     * Shows this many pages with this one current.
     *
     * @param count the number of pages
     * @param current index of the current page
     */
    public void setDots(int count, int current) {
        // A negative count counts as no pages.
        mCount = Math.max(0, count);
        // Not clamped: a current index out of range leaves every dot dim.
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One page or none draws no dots.
        if (mCount <= 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = DOT_RADIUS_DP * density;
        float step = radius * 2 + DOT_GAP_DP * density;
        // This centers the row. At density 2 the radius is 6 px and the step 12 + 16 = 28 px, so
        // three dots start at (width - 56) / 2.
        float start = (getWidth() - step * (mCount - 1)) / 2.0f;
        float centerY = getHeight() / 2.0f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setAlpha(i == mCurrent ? 0xff : DIM_ALPHA);
            canvas.drawCircle(start + i * step, centerY, radius, mPaint);
        }
    }
}
