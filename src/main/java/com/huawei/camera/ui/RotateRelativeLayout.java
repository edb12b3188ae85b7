/*
 * A RelativeLayout that animates its own rotation toward a requested orientation. setOrientation
 * reduces the angle to 0–359, picks the shorter way round, sets a duration in proportion to the
 * angle, and posts mRotateRunnable. On each run the runnable moves mCurrentDegree along the
 * interpolated curve, applies the negated angle with setRotation, and posts itself again until the
 * target is reached. A new target during an animation starts again from the current angle.
 */
package com.huawei.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.huawei.camera.ui.component.Rotatable;
import com.huawei.camera.util.AppUtil;

public class RotateRelativeLayout extends RelativeLayout implements Rotatable {
    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;
    private Interpolator mInterpolator;

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = AppUtil.getInterpolator(2130968578);
    }

    /**
     * set the rotation orientation.
     *
     * @param degree rotation orientation in degree,
     *               {@code -1}: ignored
     * @param animation unused, rotation is always animated
     *
     * @return {@code void}
     */
    @Override
    public void setOrientation(int degree, boolean animation) {
        if (degree != -1) {
            // transform to positive value
            degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
            if (degree != mTargetDegree) {
                mTargetDegree = degree;
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
                
                // Reduces the difference to -180..180 so the turn takes the shorter way: from 270
                // to 0, -270 becomes 90 (clockwise); from 0 to 270, 270 becomes -90
                // (counter-clockwise).
                int diff = mTargetDegree - mCurrentDegree;
                diff = diff < 0 ? diff + 360 : diff;
                diff = diff > 180 ? diff - 360 : diff;
                mClockwise = diff >= 0 ? true : false;
                
                diff = Math.abs(diff);
                // Turns at 214.28572 degrees per second: 90 degrees takes 420 ms and 180 degrees
                // takes 840 ms.
                long duration = (long) (((float) diff * 1000.0f) / 214.28572F);
                mAnimationEndTime = mAnimationStartTime + duration;
                this.post(mRotateRunnable);
            }
        }
    }

    private Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = false;
            if (mCurrentDegree != mTargetDegree) {
                long time = AnimationUtils.currentAnimationTimeMillis();
                more = time < mAnimationEndTime;
                if (more) {
                    long timeDiff = time - mAnimationStartTime;
                    long timeDuration = mAnimationEndTime - mAnimationStartTime;
                    float interpolatorRatio = mInterpolator.getInterpolation(
                            (timeDiff * 1.0f / timeDuration) * 1.0f);
                    // Interpolated elapsed milliseconds, turned back into degrees at the same
                    // rate: halfway through a 420 ms turn with a ratio of 0.5, delta is 210 ms, or
                    // 45 degrees from the start.
                    float delta = (timeDuration * interpolatorRatio);
                    int degree = mStartDegree + (int) ((mClockwise ? delta : -delta)
                            * 214.28572F / 1000.0f);
                    // Brings the result back into 0–359, so starting at 0 and turning 45
                    // counter-clockwise gives 315.
                    degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                    mCurrentDegree = degree;
                } else {
                    // After the end time the angle snaps exactly to the target, so the next run
                    // sees them equal and stops posting.
                    mCurrentDegree = mTargetDegree;
                }
                setRotation(-mCurrentDegree);
                // Runs again on the next message-loop pass until mCurrentDegree equals
                // mTargetDegree.
                RotateRelativeLayout.this.post(mRotateRunnable);
            }
        }
    };
}
