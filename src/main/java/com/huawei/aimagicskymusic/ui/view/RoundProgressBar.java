package com.huawei.aimagicskymusic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera.R;

/**
 * A round download progress: a faint ring with an arc growing clockwise from 12 o'clock as the
 * progress goes from 0 to 100.
 */
public class RoundProgressBar extends View {
    private static final String TAG = "RoundProgressBar";
    private static final int MAX_PROGRESS = 100;
    private static final float FULL_SWEEP = 360.0f;
    private static final float START_ANGLE = -90.0f;
    private static final float STROKE_WIDTH = 4.0f;
    /**
     * Alpha 0x4D of 0xFF, about 30 percent, makes the ring a faint copy of the progress color.
     */
    private static final int RING_ALPHA = 0x4D;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;

    /**
     * Creates the view.
     *
     * @param context context
     */
    public RoundProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context context
     * @param attrs attributes
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getColor(R.color.music_progress_color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE_WIDTH);
        ringPaint.setColor(color);
        // Alpha is set after setColor because setColor also sets the alpha; in the reverse order
        // the ring would lose its faintness.
        ringPaint.setAlpha(RING_ALPHA);
    }

    /**
     * Sets the progress.
     *
     * @param progress progress from 0 to 100; values outside are clamped
     */
    public void setProgress(int progress) {
        int clamped = Math.max(0, Math.min(MAX_PROGRESS, progress));
        // Redraws only on a real change, so repeated equal values cause no invalidate.
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    /**
     * Gets the progress.
     *
     * @return progress from 0 to 100
     */
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the view. For a 100 by 80 view the size is 80 and the rect runs from (12, 2) to (88,
        // 78).
        float inset = STROKE_WIDTH / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcRect.set(left, top, left + size - STROKE_WIDTH, top + size - STROKE_WIDTH);
        canvas.drawArc(arcRect, 0, FULL_SWEEP, false, ringPaint);
        // An angle of -90 degrees is 12 o'clock. A progress of 25 sweeps 360 * 25 / 100 = 90
        // degrees clockwise.
        canvas.drawArc(arcRect, START_ANGLE, FULL_SWEEP * progress / MAX_PROGRESS, false, progressPaint);
    }
}
