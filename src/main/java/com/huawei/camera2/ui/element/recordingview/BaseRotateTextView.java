package com.huawei.camera2.ui.element.recordingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;

/**
 * The base class of rotate TextView. User should use its derived class but not
 * this to achieve rotation for TextView.
 */
public class BaseRotateTextView extends TextView implements Rotatable {

    /** the animation speed */
    protected static final int ANIMATION_SPEED = 180;

    /**
     * Current degree of the TextView
     */
    protected int mCurrentDegree = 0;

    /**
     * The degree of rotation when rotation animation starts.
     */
    protected int mStartDegree = 0;

    /**
     * The degree of rotation when rotation animation ends.
     */
    protected int mTargetDegree = 0;

    /** Whether the next rotation is clockwise or counterclockwise. */
    protected boolean mClockwise = false;

    /** The time when rotation animation starts */
    protected long mAnimationStartTime = 0;

    /** The time when rotation animation ends. */
    protected long mAnimationEndTime = 0;

    /** This constructor is used to create rotate textview using java-code. */
    public BaseRotateTextView(Context context) {
        super(context);
    }

    /**
     * This constructor is used to create rotate textview using xml file.
     */
    public BaseRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This constructor is used by rotate textview's style. */
    public BaseRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * show some animation with the TextView's rotation
     */
    protected void initDegree() {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                // Degrees advance at ANIMATION_SPEED per second: 500 ms after the start the angle
                // has moved 500 * 180 / 1000 = 90 degrees from mStartDegree.
                int degree = mStartDegree + ((mClockwise) ? deltaTime : -deltaTime) * ANIMATION_SPEED / 1000;
                if (degree >= 0) {
                    // Java's % keeps the sign of the dividend, so negative angles take the other
                    // branch to land in 0..359.
                    degree = degree % 360;
                } else {
                    // Example: -30 % 360 is -30, plus 360 gives 330.
                    degree = degree % 360 + 360;
                }
                mCurrentDegree = degree;
                // Redraws again while the animation is still running, so the rotation keeps moving
                // frame by frame.
                invalidate();
            } else {
                // Once the end time has passed, snap to the target so rounding never leaves the
                // view a few degrees short.
                mCurrentDegree = mTargetDegree;
            }
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        degree = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(degree);
        if (degree >= 0) {
            // Same normalization as initDegree, so mTargetDegree is always in 0..359 and
            // comparisons with it are meaningful.
            degree = degree % 360;
        } else {
            degree = degree % 360 + 360;
        }

        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            // Animation restarts from wherever the view is now, even if a previous rotation is
            // still in progress.
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

            int diff = mTargetDegree - mCurrentDegree;
            // Picks the shortest way round: diff ends up in -179..180, e.g. current 0 and target
            // 270 gives 270, then -90, so the view turns counterclockwise.
            diff = diff <= 0 ? diff + 360 : diff;
            diff = diff > 180 ? diff - 360 : diff;
            mClockwise = diff >= 0;
            if (animation) {
                // Duration scales with the angle: 90 degrees at 180 per second takes 500 ms.
                mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
            } else {
                // An end time of 0 is always in the past, so the next initDegree jumps straight to
                // the target.
                mAnimationEndTime = 0;
            }
            invalidate();
        }
    }
}
