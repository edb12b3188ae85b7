package com.huawei.camera2.ui.element.drawable.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;

import com.huawei.camera2.ui.element.drawable.configuration.LoadingDrawableConfiguration;
import com.huawei.camera2.utils.AppUtil;

/**
 * class of LoadingClockDrawable extends LoadingRingDrawable.
 */
public class LoadingClockDrawable extends LoadingRingDrawable implements Animatable {

    /** Every tick whose index is a multiple of this value is a major tick. */
    private static final int MAJOR_TICK_INTERVAL = 5;
    /** The number of colored ticks. */
    private static final int COLORED_TICK_COUNT = 11;
    /** Total count of ticks. */
    private static final int TICK_COUNT = 60;
    private static final int TWO = 2;
    /**
     * The start radius of major ticks; minor ticks start at r1.
     */
    private int majorTickRadius = AppUtil.dpToPixel(26);

    /** The start radius of minor ticks. */
    private int r1 = AppUtil.dpToPixel(28);

    /** The end radius of every tick. */
    private int r2 = AppUtil.dpToPixel(32);

    /** The offset of the first tick; advancing it rotates the dial. */
    private int mPieceNum = 0;

    /** The scale applied to the radii. */
    private float mRatio = 1.0f;

    /** The alpha of every tick; it follows setAlpha, so it is 0 until start(). */
    private int mAlpha;

    /** The color of the ticks after the colored run. */
    private int defaultColor = Color.WHITE;

    /** The colors of the colored run, fading from opaque to the default color. */
    private final int[] colors = new int[COLORED_TICK_COUNT];

    /** The centre of the dial, the centre of the bounds. */
    private final PointF center = new PointF();

    private final Path mPath = new Path();

    /**
     * constructor
     *
     * @param context context
     */
    public LoadingClockDrawable(Context context) {
        this(context, new LoadingDrawableConfiguration());
    }

    /**
     * constructor
     *
     * @param context context
     * @param configuration configuration
     */
    public LoadingClockDrawable(Context context, LoadingDrawableConfiguration configuration) {
        super(context, configuration);
        for (int i = 0; i < COLORED_TICK_COUNT; i++) {
            colors[i] = Color.argb(0xFF - i * 0xFF / COLORED_TICK_COUNT, 0xFF, 0xFF, 0xFF);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        center.set(bounds.exactCenterX(), bounds.exactCenterY());
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        mAlpha = alpha;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        float startX;
        float startY;
        float endX;
        float endY;
        // One tick step in radians: 2π / 60, so each tick sits 6 degrees from the next.
        double angle = Math.PI / TICK_COUNT * TWO;

        // Ticks are offset by mPieceNum, so advancing it rotates the whole dial while the colored
        // run stays on the first indices.
        for (int i = 0; i < TICK_COUNT; i++) {
            mPath.reset();

            // Major ticks start at a different radius than minor ticks.
            if ((mPieceNum + i) % MAJOR_TICK_INTERVAL == 0) {
                startX = (float) (majorTickRadius * Math.cos(angle * (mPieceNum + i)));
                startY = (float) (majorTickRadius * Math.sin(angle * (mPieceNum + i)));
            } else {
                startX = (float) (r1 * Math.cos(angle * (mPieceNum + i)));
                startY = (float) (r1 * Math.sin(angle * (mPieceNum + i)));
            }

            endX = (float) (r2 * Math.cos(angle * (mPieceNum + i)));
            endY = (float) (r2 * Math.sin(angle * (mPieceNum + i)));

            // All ticks end at the same radius, no matter if it's a major tick.
            mPath.moveTo(center.x + startX * mRatio, center.y + startY * mRatio);
            mPath.lineTo(center.x + endX * mRatio, center.y + endY * mRatio);

            // The first colored ticks, count equals to COLORED_TICK_COUNT
            if (i < COLORED_TICK_COUNT) {
                paint.setColor(colors[i]);
            } else { // The remaining ticks use the default color
                paint.setColor(defaultColor);
            }

            // Alpha is set after the color on each pass because setColor also overwrites the
            // paint's alpha.
            paint.setAlpha(mAlpha);
            canvas.drawPath(mPath, paint);
        }
    }
}
