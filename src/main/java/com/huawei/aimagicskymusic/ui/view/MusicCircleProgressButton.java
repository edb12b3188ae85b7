/*
 * Draws a round play/pause button with a circular progress ring around it. The owner sets the
 * track length with setMax and feeds the current position with setCurrent, which turns it into a
 * sweep angle. setPlay and setPause choose the icon, and each setter requests a redraw. onDraw
 * paints a filled background circle, then the icon scaled to the whole view, then a stroked arc
 * starting at the top. Paints and bitmaps are created only by the two-argument constructor, the
 * one used for layout inflation.
 */
package com.huawei.aimagicskymusic.ui.view;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.aimagicskymusic.utils.Utils;

/**
 * Music Circle Progress View.
 */
public class MusicCircleProgressButton extends View {
    private Paint mProgressPaint;

    private Paint btnPlayerBgPaint;
    private Bitmap bitStartPlayer;
    private Bitmap bitPausePlayer;

    private int mBackgroundWidth;
    private int mBackgroundHeight;

    private RectF mPlayerRectf;
    private RectF mprogressbarRectf;
    private int max;
    /**
     * Sweep of the progress arc in degrees; it runs from 0 to 360 while current stays within max.
     */
    private int currentAngle = 0;

    private boolean playState = false;

    /**
     * Construct Function.
     *
     * @param context Resources.
     */
    public MusicCircleProgressButton(Context context) {
        super(context);
    }

    /**
     * Construct Function.
     *
     * @param context Resources.
     * @param attrs   Attribute Set.
     */
    public MusicCircleProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefault(context);
    }

    private void initDefault(Context context) {
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4.0f);
        mProgressPaint.setColor(context.getColor(R.color.music_progress_color));

        btnPlayerBgPaint = new Paint();
        btnPlayerBgPaint.setAntiAlias(true);
        btnPlayerBgPaint.setStyle(Paint.Style.FILL);
        btnPlayerBgPaint.setColor(context.getColor(R.color.music_bg_color));

        mprogressbarRectf = new RectF();
        mPlayerRectf = new RectF();

        bitStartPlayer = Utils.getBitmap(context, R.drawable.icon_play);
        bitPausePlayer = Utils.getBitmap(context, R.drawable.icon_pause);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set View Width and Height.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        mBackgroundWidth = width;
        mBackgroundHeight = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The radius is half the height minus 4, which keeps the fill inside the progress stroke.
        // The centre uses width and height separately, so a non-square view still centres the
        // circle but sizes it by height.
        canvas.drawCircle((float) mBackgroundWidth / 2, (float) mBackgroundHeight / 2,
                ((float) mBackgroundHeight / 2 - 2 - 2), btnPlayerBgPaint);

        // Play/Stop Icon.
        mPlayerRectf.set(0, 0, mBackgroundWidth, mBackgroundHeight);
        // playState true shows the pause icon and false shows the play icon; either bitmap is
        // stretched to the full view bounds.
        if (playState) {
            canvas.drawBitmap(bitPausePlayer, null, mPlayerRectf, btnPlayerBgPaint);
        } else {
            canvas.drawBitmap(bitStartPlayer, null, mPlayerRectf, btnPlayerBgPaint);
        }

        // Music Progress.
        mprogressbarRectf.set(2, 2, mBackgroundWidth - 2, mBackgroundHeight - 2);
        // -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(mprogressbarRectf, -90, currentAngle, false, mProgressPaint);

        invalidate();
    }

    /**
     * Get Default Size.
     *
     * @param size        size
     * @param measureSpec measureSpec value
     * @return Default Size
     */
    public static int getDefaultSize(int size, int measureSpec) {
        // Unlike View.getDefaultSize, AT_MOST also returns the passed default instead of the spec
        // size, so only EXACTLY uses specSize.
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec); // Get View Measured Mode.
        int specSize = MeasureSpec.getSize(measureSpec); // Get View Measured Size.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = size;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Set Max.
     *
     * @param max max of music.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Change Current.
     *
     * @param current current music time.
     */
    public void setCurrent(int current) {
        // While max is still 0 the angle is left unchanged, which avoids division by zero.
        // Example: max 30000 and current 7500 give 7500*360/30000 = 90 degrees, a quarter ring.
        // current*360 is computed as an int, so it stays exact only while current is below about
        // 5.96 million.
        if (max != 0) {
            currentAngle = current * 360 / max;
        }
        invalidate();
    }

    public void setPlay() {
        playState = true;
        invalidate();
    }

    public void setPause() {
        playState = false;
        invalidate();
    }
}
