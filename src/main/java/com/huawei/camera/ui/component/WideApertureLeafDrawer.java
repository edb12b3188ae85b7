package com.huawei.camera.ui.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;

/**
 * Draws the aperture leaves of the wide aperture focus indicator: six leaves inside the focus
 * window, whose opening follows the aperture ratio.
 */
public class WideApertureLeafDrawer {
    /**
     * Six corners give a hexagonal opening. The vertex arrays are sized by this count.
     */
    private static final int LEAF_COUNT = 6;

    /**
     * Share of the window radius that the leaves cover when the ratio is 1.
     */
    private static final float MAX_CLOSED_FRACTION = 0.8f;

    /**
     * The paint, path and vertex arrays are reused, so drawing allocates nothing per frame. Each
     * call overwrites them.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float[] mVertexX = new float[LEAF_COUNT];
    private final float[] mVertexY = new float[LEAF_COUNT];

    /**
     * The constructor of WideApertureLeafDrawer.
     */
    public WideApertureLeafDrawer() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(AppUtil.getDimensionPixelSize(R.dimen.focus_indicator_stroke_width));
    }

    /**
     * Draws the leaves around a point.
     *
     * @param canvas the canvas
     * @param ratio how far the leaves close, from 0 (open) to 1
     * @param centerX the x of the focus point
     * @param centerY the y of the focus point
     * @param alpha the alpha, 0 to 255
     */
    public void drawApertureLeaf(Canvas canvas, float ratio, int centerX, int centerY, int alpha) {
        // With a 200 px window, outerRadius is 100. Ratio 0 gives innerRadius 100, so the leaves
        // sit at the rim. Ratio 1 gives 100 × (1 − 0.8) = 20.
        float outerRadius = AppUtil.getDimensionPixelSize(R.dimen.focus_window_width) / 2.0f;
        // Out-of-range ratios are clamped, so innerRadius stays between 20% and 100% of
        // outerRadius and is never negative.
        float clampedRatio = Math.max(0.0f, Math.min(1.0f, ratio));
        float innerRadius = outerRadius * (1.0f - MAX_CLOSED_FRACTION * clampedRatio);
        mPaint.setAlpha(alpha);

        // The opening is a hexagon; each leaf edge runs on from a corner of it to the window rim.
        mPath.reset();
        for (int i = 0; i < LEAF_COUNT; i++) {
            double angle = 2.0 * Math.PI * i / LEAF_COUNT;
            mVertexX[i] = (float) (innerRadius * Math.cos(angle));
            mVertexY[i] = (float) (innerRadius * Math.sin(angle));
            if (i == 0) {
                mPath.moveTo(centerX + mVertexX[i], centerY + mVertexY[i]);
            } else {
                mPath.lineTo(centerX + mVertexX[i], centerY + mVertexY[i]);
            }
        }
        mPath.close();
        for (int i = 0; i < LEAF_COUNT; i++) {
            // This wraps to the last corner for i = 0, where previous is 5.
            int previous = (i + LEAF_COUNT - 1) % LEAF_COUNT;
            float dirX = mVertexX[i] - mVertexX[previous];
            float dirY = mVertexY[i] - mVertexY[previous];
            float length = (float) Math.hypot(dirX, dirY);
            // The length is 0 only when innerRadius is 0. Skipping then avoids a division by zero.
            if (length == 0.0f) {
                continue;
            }
            dirX /= length;
            dirY /= length;
            // Distance along the edge direction from the corner to the rim of the window.
            float dot = mVertexX[i] * dirX + mVertexY[i] * dirY;
            // This solves |corner + t·dir| = outerRadius for t ≥ 0, which gives t = −dot + √(dot²
            // − rest). The corner lies inside the circle, so rest ≤ 0 and the root is real; max(0,
            // …) only absorbs rounding.
            float rest = mVertexX[i] * mVertexX[i] + mVertexY[i] * mVertexY[i] - outerRadius * outerRadius;
            float toRim = (float) (-dot + Math.sqrt(Math.max(0.0f, dot * dot - rest)));
            mPath.moveTo(centerX + mVertexX[i], centerY + mVertexY[i]);
            mPath.lineTo(centerX + mVertexX[i] + dirX * toRim, centerY + mVertexY[i] + dirY * toRim);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
