/*
 * Turns the stock SeekBar into a vertical slider that runs upward. It swaps width and height when
 * measuring and sizing, and rotates the canvas before the base class draws. Touch input maps the Y
 * coordinate to progress, kept within a default window inside the slightly larger max that
 * setProgressStepNum sets, so that method should run before progress is used. Each draw reports
 * the thumb position plus an animated offset to a Listener so it can place a value label. Progress
 * changes and touches re-run size handling so the thumb follows.
 */
package com.huawei.camera.ui.adjust;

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

import com.huawei.camera.util.Util;

/**
 * Custom vertical {@link SeekBar}.
 */
public class VerticalSeekBar extends SeekBar implements
        ValueAnimator.AnimatorUpdateListener {

	/**
	 * Animation duration.
	 */
	public static final int ANIM_DURATION = 300;

	/**
	 * Move up region.
	 */
	public static final int MOVE_UP_REGION = 42;

	/*
	 * Whether mute or not
	 * 
	 * 
	 *            true: when open the setting, such as focus/highlight
	 *            point/exposure/sharpness/brightness/contrast/saturation false:
	 *            when progress is changing
	 */
	private boolean mMuted = true;
	/**
	 * Minimum finger travel in pixels before a press turns into a drag, read from the platform
	 * ViewConfiguration.
	 */
	private int mScaledTouchSlop;
	private float mTouchDownY;
	private boolean mIsDragging;
	/**
	 * Extra label offset in pixels, which the two animators drive from 0 to MOVE_UP_REGION and
	 * back; updateValueTextView adds it to yPos.
	 */
	private int mAnimationOffset;
	private boolean mPressedDown;
	private ValueAnimator mUpAnimator;
	private ValueAnimator mDownAnimator;
    private Listener mListener;
    /**
     * Set when the view attaches to a window or after a configuration change; the next onDraw lays
     * out the thumb again and clears the flag.
     */
    private boolean mNeedUpdateThumbPos;
	private int mMinDefProgress;
	private int mMaxDefProgress;
	private int mMaxProgress;
	private int mProgressSection;
	private int mCenterProgress;

	public synchronized void setProgressStepNum(int progressStepNum) {
		// Example with 100 steps: min 10, default max 110, max 120, section 100, center 60; touch
		// is held to 10..110 while the bar's max is 120.
		mMinDefProgress = (int) (progressStepNum * 0.1F);
		mMaxDefProgress = mMinDefProgress + progressStepNum;
		mMaxProgress = (int) (progressStepNum * 1.2F);
		mProgressSection = mMaxDefProgress - mMinDefProgress;
		mCenterProgress = mProgressSection / 2 + mMinDefProgress;
		setMax(mMaxProgress);
		setProgress(mCenterProgress);
	}

	public synchronized int getMinDefProgress() {
		return mMinDefProgress;
	}

	public synchronized int getMaxDefProgress() {
		return mMaxDefProgress;
	}

	public synchronized int getMaxProgress() {
		return mMaxProgress;
	}

	public synchronized int getProgressSection() {
		return mProgressSection;
	}

	public synchronized int getCenterProgress() {
		return mCenterProgress;
	}

	/**
     * Listener interface.
     */
    public interface Listener {
		
		/**
		 * Update text view when progress data change.
		 * 
		 * @param muted Whether muted
		 * @param pressedDown Whether pressed down
		 * @param yPos y pos
		 */
		public void onUpdateTextView(boolean muted, boolean pressedDown,
                int yPos);
    }

    /**
	 * Constructor.
	 * 
	 * @param context The context
	 * @param attrs The attribute set
	 * @param defStyle The style
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mUpAnimator = ValueAnimator.ofInt(0, MOVE_UP_REGION);
        mUpAnimator.setDuration(ANIM_DURATION);
        mUpAnimator.addUpdateListener(this);
        mDownAnimator = ValueAnimator.ofInt(MOVE_UP_REGION, 0);
        mDownAnimator.setDuration(ANIM_DURATION);
        mDownAnimator.addUpdateListener(this);
	}

	/**
	 * Constructor.
	 * 
	 * @param context The context
	 * @param attrs The attribute set
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	/**
	 * Constructor.
	 * 
	 * @param context The context
	 */
	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are swapped so the base class lays its horizontal track along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base class measured with swapped specs, so its result is swapped back into this
		// view's real width and height.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting by the height puts the origin at the bottom-left,
		// so the base class's left-to-right track runs bottom to top.
		c.rotate(-90.0F);
		c.translate(-getHeight(), 0);
		if (mNeedUpdateThumbPos) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			mNeedUpdateThumbPos = false;
		}
		super.onDraw(c);
		// Runs after every draw so the listener sees the current progress and animation offset.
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
			mDownAnimator.cancel();
			mUpAnimator.cancel();
			// Starts lifting the label from 0; both animators are cancelled first so only one
			// writes mAnimationOffset at a time.
			mUpAnimator.start();
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mIsDragging) {
				trackTouchEvent(event);
			} else {
				final float y = event.getY();
				// Moves within the touch slop are ignored; past it the bar enters drag state,
				// tracks the finger and asks the parent not to intercept later events.
				if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
					setPressed(true);
					invalidate();
					onStartTrackingTouch();
					trackTouchEvent(event);
					attemptClaimDrag();
				}
			}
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
				// A tap without dragging still sets progress from the point where the finger
				// lifted.
				onStartTrackingTouch();
				trackTouchEvent(event);
				onStopTrackingTouch();
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			invalidate();
			break;

		// Cancel leaves progress unchanged; it only ends any drag and lowers the label.
		case MotionEvent.ACTION_CANCEL:
			mPressedDown = false;
			mDownAnimator.cancel();
			mUpAnimator.cancel();
			mDownAnimator.start();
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
    protected void onConfigurationChanged(Configuration newConfig) {
        synchronized (this) {
            mNeedUpdateThumbPos = true;
        }
    }

	private synchronized void trackTouchEvent(MotionEvent event) {
		final int height = getHeight();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		final int available = height - paddingTop - paddingBottom;
		final int y = (int) event.getY();
		float scale;

		if (y > height - paddingBottom) {
			scale = 0.0f;
		} else if (y < paddingTop) {
			scale = 1.0f;
		} else {
			// Maps Y inside the padded track to 0..1 with the top at 1: for example, height 200
			// with padding 10 on each side gives available 180, and y 100 yields (180-100+10)/180
			// = 0.5, so a max of 120 gives progress 60.
			scale = (float) (available - y + paddingTop) / (float) available;
		}

		final int max = getMax();
		final float progress = scale * max;
		// Util.clamp holds the result between mMinDefProgress and mMaxDefProgress, so touch cannot
		// reach the margins outside the default window.
		setProgress((int) Util.clamp(progress, mMinDefProgress, mMaxDefProgress));
	}

	void onStartTrackingTouch() {
		mIsDragging = true;
	}

	void onStopTrackingTouch() {
		mIsDragging = false;
	}

	private void attemptClaimDrag() {
		ViewParent p = getParent();
		if (p != null) {
			p.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
    public synchronized void setProgress(int progress) {
	    super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
	
	/**
	 * Mute when open the setting.
	 */
	public synchronized void mute() {
        // Returns the bar to the center, marks it muted and clears the animation offset; it calls
        // the super setter directly and then lays out the thumb itself.
        super.setProgress(mCenterProgress);
	    mMuted = true;
        mAnimationOffset = 0;
        onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

    /**
     * Update text view.
     */
    private void updateValueTextView() {
        if(mListener != null) {
            final int max = getMax();
            final int progress = getProgress();
            float scale = max > 0 ? (float) progress / (float) max : 0;
            int height = getHeight();
            Drawable thumb = getThumb();
            // The view is rotated, so its height is the track length and left and right padding
            // lie along it.
            int available = height - getPaddingLeft() - getPaddingRight();
            int thumbWidth = thumb.getIntrinsicWidth();
            available -= thumbWidth;
            // The extra space for the thumb to move on the track
            available += getThumbOffset() * 2;
            // Example: height 400, no padding, a thumb 40 wide and thumb offset 20 give available
            // 400; progress 60 of 120 gives thumbPos 200 and yPos 220 plus the animation offset.
            int thumbPos = (int) (scale * available);
            final int yPos = thumbPos + getThumbOffset() + mAnimationOffset;
            mListener.onUpdateTextView(mMuted, mPressedDown, yPos);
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
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        synchronized (this) {
            mAnimationOffset = (Integer) valueAnimator.getAnimatedValue();
        }
        // Redraws so onDraw reports the new offset to the listener.
        invalidate();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
