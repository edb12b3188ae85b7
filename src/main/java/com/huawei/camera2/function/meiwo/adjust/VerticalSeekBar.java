package com.huawei.camera2.function.meiwo.adjust;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;

/**
 * VerticalSeekBar.
 */
public class VerticalSeekBar extends SeekBar implements ValueAnimator.AnimatorUpdateListener {
    private boolean mIsDragging;
    private float mTouchDownY;
    private int mScaledTouchSlop;

    private int mCenterProgress;
    private int mMaxProgress;
    private int mMaxDefProgress;
    private int mMinDefProgress;
    private int mProgressSection;

    private ValueAnimator mUpAnimator;
    private ValueAnimator mDownAnimator;

    private int mAnimationOffset;
    private boolean mMuted = true;
    private boolean mPressedDown;
    private boolean mNeedUpdateThumbPos;
    private Listener mListener;

    /**
     * Construct a vertical seek bar.
     * @param context      An Android context.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
     *                     default values for the view. Can be 0 to not look for defaults.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(false);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //the animator to move up the value text when it is pressed
        mUpAnimator = ValueAnimator.ofInt(0, 42);
        mUpAnimator.setDuration(300);
        mUpAnimator.addUpdateListener(this);
        //the animator to move down the value text when it is released
        mDownAnimator = ValueAnimator.ofInt(42, 0);
        mDownAnimator.setDuration(300);
        mDownAnimator.addUpdateListener(this);
    }

    /**
     * Sets the progress step number for the adjusting options.
     * @param progressStepNum The progress step number of the section of valid adjusting option progress
     */
    public synchronized void setProgressStepNum(int progressStepNum) {
        // Example with 10: minimum 1, valid maximum 11, bar max 12, section 10, centre 6. Values
        // below 10 truncate the minimum to 0.
        mMinDefProgress = (int) (progressStepNum * 0.1f);
        mMaxDefProgress = mMinDefProgress + progressStepNum;
        mMaxProgress = (int) (progressStepNum * 1.2f);
        mProgressSection = mMaxDefProgress - mMinDefProgress;
        mCenterProgress = mProgressSection / 2 + mMinDefProgress;
        setMax(mMaxProgress);
        // Starts at the centre until setAction applies a real value.
        setProgress(mCenterProgress);
    }

    /**
     * Obtain minimum default progress for the options.
     * @return the minimum default progress
     */
    public synchronized int getMinDefProgress() {
        return mMinDefProgress;
    }

    /**
     * Obtain progress section.
     * @return progress section
     */
    public synchronized int getProgressSection() {
        return mProgressSection;
    }

    /**
     * Construct a vertical seek bar.
     * @param context Context — An Android contex
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /**
     * Construct a vertical seek bar.
     * @param context  An Android contex
     */
    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        // Width and height are swapped because the bar is drawn rotated by -90 degrees.
        super.onSizeChanged(h, w, old_h, old_w);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Reports the swapped size so the parent lays out a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotate and shift so the horizontal SeekBar drawing fills the vertical area with its
        // minimum at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        //After attaching or a configuration change, re-apply the swapped size once so the thumb position is refreshed.
        if (mNeedUpdateThumbPos) {
            // Re-runs the swapped sizing so the thumb is placed for the current size.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            mNeedUpdateThumbPos = false;
        }
        super.onDraw(c);
        updateValueTextView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = event.getY();
                synchronized (this) {
                    mMuted = false;
                }
                mPressedDown = true;
                // Cancels both animators so a running release animation cannot undo the raise of
                // the value label.
                mDownAnimator.cancel();
                mUpAnimator.cancel();
                mUpAnimator.start();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    final float y = event.getY();
                    // Dragging starts only after moving past the touch slop, so small movements
                    // don't change the value.
                    if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
                        setPressed(true);
                        invalidate();
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        // Stops the parent, e.g. a scrolling list, from taking the vertical
                        // gesture.
                        attemptClaimDrag();
                    }
                }
                // Keeps the thumb position in step with the swapped dimensions after each move.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                mPressedDown = false;
                mDownAnimator.cancel();
                mUpAnimator.cancel();
                mDownAnimator.start();
                if (mIsDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    //Touch up when we never crossed the touch slop threshold should be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressedDown = false;
                mDownAnimator.cancel();
                mUpAnimator.cancel();
                mDownAnimator.start();
                // On cancel the value is left where the drag reached; no tap-seek is done.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        synchronized (this) {
            mNeedUpdateThumbPos = true;
        }
    }

    private synchronized void trackTouchEvent(MotionEvent event) {
        final int height = getHeight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        final int available = height - top - bottom;
        final int y = (int) event.getY();
        float scale;
        float progress = 0;
        // Below the bottom padding reads as 0, above the top padding as full scale.
        if (y > height - bottom) {
            scale = 0.0f;
        } else if (y < top) {
            scale = 1.0f;
        } else {
            // Y grows downward, so the fraction is inverted: the top of the track is the maximum.
            scale = (float) (available - y + top) / (float) available;
        }
        progress = scale * this.getMax();
        // Clamps to the valid section, so the extra bar range above and below it can never be
        // reached by touch.
        setProgress((int) MathUtil.clamp(progress, mMinDefProgress, mMaxDefProgress));
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    private void attemptClaimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb position is recomputed on every set, including ones made in code.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private void updateValueTextView() {
        if (mListener != null) {
            int max = getMax();
            int progress = getProgress();
            float progressScale = max > 0 ? (float) progress / (float) max : 0;
            int height = getHeight();
            Drawable d = getThumb();
            // The bar is rotated, so its height is the track length and the left and right padding
            // trim its ends.
            int available = height - getPaddingLeft() - getPaddingRight();
            int thumbWidth = d.getIntrinsicWidth();
            available -= thumbWidth;
            // Same thumb geometry as SeekBar, projected onto the vertical axis.
            int translationY = (int) ((available + 2 * getThumbOffset()) * progressScale);
            translationY += getThumbOffset();
            // Adds the 0..42 press animation offset so the label rises above the thumb while
            // pressed.
            translationY += mAnimationOffset;
            mListener.onUpdateTextView(mMuted, mPressedDown, translationY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            mNeedUpdateThumbPos = true;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        synchronized (this) {
            mAnimationOffset = (Integer) animation.getAnimatedValue();
        }
        invalidate();
    }

    /**
     * Set a listener to update TextView.
     * @param listener a listener to update TextView
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Update TextView Listener.
     */
    public interface Listener {
        /**
         * Update TextView Listener.
         * @param mute        true until the seek bar has been touched for the first time.
         * @param pressedDown true while the seek bar is pressed.
         * @param locationY   location Y of the thumb, including the animation offset.
         */
        void onUpdateTextView(boolean mute, boolean pressedDown, int locationY);
    }
}
