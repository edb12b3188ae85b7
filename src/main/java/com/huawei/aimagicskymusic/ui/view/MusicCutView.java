/*
 * Lets the user drag a fixed-length window of 15000 units along a track of length max to pick
 * where a music clip starts. A thin gray strip shows the whole track, a theme-dependent bar bitmap
 * shows the window, and a ball below the bar acts as a grip. The window's pixel position is kept
 * in offset, clamped between 0 and dragMaxX; each drag changes it and reports the start position
 * through MusicSeekBarChangeListener. The window's width depends on both max and the measured
 * width, so a setMax that runs before measurement leaves that work to onDraw. In right-to-left
 * layouts the window starts at the right end and positions count from there.
 */
package com.huawei.aimagicskymusic.ui.view;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.aimagicskymusic.utils.Utils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.UIUtil;

public class MusicCutView extends View {

    private Paint paint, barPaint;
    private int mSeekbarWidth;
    private int mSeekBarHeight;
    private int mSeekbarHeightStart;
    private int mSeekbarHeightEnd;
    private int mScrollBarWidth;
    private int mScrollBarHeight;
    private int mScollBallSideWidth;
    private int mScrollBallTop;
    private int mScrollballY;
    private int dragMaxX;

    private Bitmap bitScrollball, bitScrollbar;
    private Rect rectScrollball, rectSeekbar, rectScrollbar;

    /**
     * Left pixel position of the window relative to the strip's start, kept within 0 to dragMaxX.
     */
    private int offset;
    /**
     * Distance from the window's left edge to the finger at ACTION_DOWN, so dragging keeps the
     * grab point under the finger instead of snapping the window to it.
     */
    private int touchOffset;
    private int max;
    private MusicSeekBarChangeListener musicSeekBarChangeListener;
    /**
     * False while setMax still has to size the window once a width is known.
     */
    private boolean isSetMaxSuccess = false;
    private boolean isRTLLayout = false;

    public MusicCutView(Context context) {
        super(context);
    }

    public MusicCutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getColor(R.color.music_bg_gray));

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(UIUtil.getProductThemeColor());
        bitScrollbar = BitmapFactory.decodeResource(getResources(), getSliderResource());
        bitScrollball = Utils.getBitmap(context, R.drawable.icon_sider_ball);

        mSeekBarHeight = Utils.dip2px(context, 3f);
        mScrollBarHeight = Utils.dip2px(context, 8f);
        mScollBallSideWidth = Utils.dip2px(context, 24f);
        mScrollBallTop = Utils.dip2px(context, 0f);
        // Layout direction is read once here, so it stays fixed for the view's lifetime.
        isRTLLayout = AppUtil.isLayoutDirectionRTL();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        // Width defaults to 0 unless given exactly. Height defaults to the bar, the gap and the
        // ball stacked.
        int height = getDefaultSize(mScrollBarHeight + mScrollBallTop + mScollBallSideWidth, heightMeasureSpec);
        // The strip is one ball width narrower than the view. That leaves half a ball of margin on
        // each side, so the ball can sit under either end.
        mSeekbarWidth = width - mScollBallSideWidth;
        // These centre the strip vertically inside the bar band; with an 8px bar and a 3px strip,
        // integer division gives rows 2 to 5.
        mSeekbarHeightStart = (mScrollBarHeight - mSeekBarHeight) / 2;
        mSeekbarHeightEnd = (mScrollBarHeight + mSeekBarHeight) / 2;
        mScrollballY = mScrollBarHeight + mScrollBallTop;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Catches up on a setMax that ran before measurement; in RTL this also parks the window at
        // the right end.
        if (!isSetMaxSuccess) {
            setScrollBarWidth(max);
            if (isRTLLayout) {
                offset = dragMaxX;
            }
            isSetMaxSuccess = true;
        }
        rectSeekbar = new Rect(mScollBallSideWidth/2, mSeekbarHeightStart,
            mScollBallSideWidth/2 + mSeekbarWidth, mSeekbarHeightEnd);
        canvas.drawRect(rectSeekbar, paint);

        // The bar spans the window: like the strip, it starts half a ball in, then shifts by
        // offset.
        rectScrollbar = new Rect(offset + mScollBallSideWidth/2, 0,
            offset + mScollBallSideWidth/2 + mScrollBarWidth, mScrollBarHeight);
        canvas.drawBitmap(bitScrollbar, null, rectScrollbar, barPaint);
        // In RTL the ball hangs under the window's right edge and in LTR under its left edge,
        // matching the hit test in onTouchEvent.
        if (isRTLLayout) {
            rectScrollball = new Rect(offset + mScrollBarWidth, mScrollballY,
                offset + mScrollBarWidth + mScollBallSideWidth, mScrollballY + mScollBallSideWidth);
        } else {
            rectScrollball = new Rect(offset, mScrollballY, offset + mScollBallSideWidth,
            mScrollballY + mScollBallSideWidth);
        }
        canvas.drawBitmap(bitScrollball, null, rectScrollball, barPaint);

    }

    /**
     * Get Default Size.
     *
     * @param size        size
     * @param measureSpec measureSpec value
     * @return Default Size
     */
    public static int getDefaultSize(int size, int measureSpec) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean eventResult = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int ballOffset = offset;
                if (isRTLLayout) {
                    ballOffset = offset + mScrollBarWidth;
                }

                // A press counts when it lands on the ball square, or anywhere in the window's
                // column from the top of the bar down to the ball's bottom. Only then is true
                // returned, so the framework delivers the rest of the gesture to this view.
                if ((x >= ballOffset && x <= ballOffset + mScollBallSideWidth && y >= mScrollballY
                        && y <= mScrollballY + mScollBallSideWidth) || (x >= offset + mScollBallSideWidth/2
                        && x <= offset+ mScollBallSideWidth/2 + mScrollBarWidth && y >= 0
                        && y <= mScrollballY + mScollBallSideWidth)) {
                    eventResult = true;
                    touchOffset = x - offset;
                    if (musicSeekBarChangeListener != null) {
                        musicSeekBarChangeListener.onStartMove();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // onFinishMove fires on every ACTION_UP delivered here, without rechecking the
                // hit.
                if (musicSeekBarChangeListener != null) {
                    musicSeekBarChangeListener.onFinishMove();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int touchOffserX = x - touchOffset;
                // Clamps the window between the strip start and dragMaxX.
                if (touchOffserX >= 0 && touchOffserX <= dragMaxX) {
                    offset = touchOffserX;
                } else if (touchOffserX < 0) {
                    offset = 0;
                } else {
                    offset = dragMaxX;
                }

                if (musicSeekBarChangeListener != null) {
                    // With max at most 15000 the window fills the strip and no progress is
                    // reported. Example in LTR: a 1000px strip, max 60000 and offset 750 give
                    // 750*60000/1000 = 45000, the largest start allowed (max-15000). In RTL the
                    // count runs from the right, so offset 750 (equal to dragMaxX) gives 0.
                    if (max > 15000) {//more 15s
                        if (isRTLLayout) {
                            musicSeekBarChangeListener.onChangeMove(
                                Utils.constrain((dragMaxX - offset) * max / mSeekbarWidth, 0, max - 15000));
                        } else {
                            musicSeekBarChangeListener.onChangeMove(
                                Utils.constrain(offset * max / mSeekbarWidth, 0, max - 15000));
                        }

                    }

                }
                break;

            default:
                break;
        }

        // Redraws after every event, including presses that missed.
        invalidate();
        return eventResult;
    }

    /**
     * Set Max Value.
     *
     * @param max max for music.
     */
    public void setMax(int max) {
        this.max = max;
        // Before the first measurement the strip width is 0, so only max is stored and onDraw
        // sizes the window later.
        if (mSeekbarWidth <= 0) {
            isSetMaxSuccess = false;
        } else {
            setScrollBarWidth(max);
            // RTL resets the window to the right end, which is start position 0. LTR keeps the
            // current spot but pulls it back inside the new range.
            if (isRTLLayout) {
                offset = dragMaxX;
            } else {
                offset = Math.min(offset, dragMaxX);
            }
            invalidate();
            isSetMaxSuccess = true;
        }
    }

    private int getSliderResource() {
        int resId;
        // Theme flags 1 and 3 pick two alternate bar drawables; any other value uses the default
        // one.
        if (UiUtil.getHwCameraThemeColorFlag() == 1) {
            resId = R.drawable.new_music_cut;
        } else if (UiUtil.getHwCameraThemeColorFlag() == 3) {
            resId = R.drawable.music_cut_dark;
        } else {
            resId = R.drawable.music_cut;
        }
        return resId;
    }

    /**
     * Set struct Width.
     *
     * @param max max for music.
     */
    public void setScrollBarWidth(int max) {
        if (max > 15000) {//more 15s
            // The window takes the 15000 share of the strip: a 1000px strip and max 60000 give
            // 250px.
            mScrollBarWidth = mSeekbarWidth * 15000 / max;
        } else {
            mScrollBarWidth = mSeekbarWidth;
        }
        // The half-ball terms cancel, so dragMaxX equals strip width minus window width. That is
        // 750px in the example above, and 0 when the window fills the strip.
        dragMaxX = mSeekbarWidth + mScollBallSideWidth / 2 -
            (mScrollBarWidth + mScollBallSideWidth/2);
    }

    /**
     * MusicCutView.
     *
     * @param musicSeekBarChangeListener musicSeekBarChangeListener.
     */
    public void setOnMusicSeekbarChangeListener(MusicSeekBarChangeListener musicSeekBarChangeListener) {
        this.musicSeekBarChangeListener = musicSeekBarChangeListener;
    }

    /**
     * onStartMove fires on a press that hits, onChangeMove with the window's start position while
     * dragging, and onFinishMove on release.
     */
    public interface MusicSeekBarChangeListener {
        void onChangeMove(int progress);

        void onStartMove();

        void onFinishMove();
    }

}
