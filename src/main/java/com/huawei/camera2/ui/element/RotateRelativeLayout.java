/*
 * Relative layout that turns to a requested orientation by rotating itself the opposite way,
 * animating along the shorter arc at a fixed angular speed. setOrientation normalizes the angle
 * and records the start, target, direction and end time, then hands off to rotateRunnable. The
 * runnable recomputes currentDegree from the elapsed time on each run and reposts itself until the
 * target is reached. Without animation, or when the view is not shown, the end time is 0 and the
 * runnable jumps straight to the target.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

public class RotateRelativeLayout extends AntiColorRelativeLayout implements Rotatable {
    /**
     * Degrees per second: a 90 degree turn lasts 90 * 1000 / 214.28572 = 420 ms, and a 180 degree
     * turn lasts 840 ms.
     */
    private static final float ANIMATION_SPEED = 214.28572f;
    private static final float MS_TO_S_FLOAT = 1000.0f;
    private static final int MS_TO_S_INT = 1000;
    private long animationEndTime = 0;
    private long animationStartTime = 0;
    private int currentDegree = 0;
    private Interpolator interpolator = DevkitUiUtil.getInterpolator(2130772027);
    private boolean isAeRegistered;
    private boolean isClockwise = false;
    private Runnable rotateRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            // Stops the self-posting loop once the target is reached.
            if (RotateRelativeLayout.this.currentDegree == RotateRelativeLayout.this.targetDegree) {
                return;
            }
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (currentTime < RotateRelativeLayout.this.animationEndTime) {
                long elapsed = currentTime - RotateRelativeLayout.this.animationStartTime;
                float duration = (float) (RotateRelativeLayout.this.animationEndTime - RotateRelativeLayout.this.animationStartTime);
                // The interpolated fraction is scaled back to milliseconds, then turned into
                // degrees at the fixed speed. With a linear curve from 0 toward 90, 210 ms of the
                // 420 would give 45 degrees.
                float interpolatedTime = RotateRelativeLayout.this.interpolator.getInterpolation(elapsed * 1.0f / duration * 1.0f) * duration;
                int degree = RotateRelativeLayout.this.startDegree
                        + (int) ((!RotateRelativeLayout.this.isClockwise ? -interpolatedTime : interpolatedTime) * ANIMATION_SPEED / MS_TO_S_FLOAT);
                // Java's % keeps the sign, so negative angles get 360 added to land in 0..359; for
                // example, 0 minus 45 gives 315.
                RotateRelativeLayout.this.currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
            } else {
                RotateRelativeLayout rotateRelativeLayout2 = RotateRelativeLayout.this;
                rotateRelativeLayout2.currentDegree = rotateRelativeLayout2.targetDegree;
            }
            RotateRelativeLayout rotateRelativeLayout3 = RotateRelativeLayout.this;
            // The view turns against the orientation, so an orientation of 90 shows as a view
            // rotation of -90.
            rotateRelativeLayout3.setRotation(-rotateRelativeLayout3.currentDegree);
            RotateRelativeLayout rotateRelativeLayout4 = RotateRelativeLayout.this;
            // Reposting continues until a run finds currentDegree equal to targetDegree.
            rotateRelativeLayout4.post(rotateRelativeLayout4.rotateRunnable);
        }
    };
    private int startDegree = 0;
    private int targetDegree = 0;

    public RotateRelativeLayout(Context context) {
        this(context, null);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.isAeRegistered) {
            // Registers once per attach; the flag is cleared on detach so a later attach registers
            // again.
            busRegister(this);
            this.isAeRegistered = true;
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(this);
        this.isAeRegistered = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override // com.huawei.camera2.commonui.Rotatable
    public void setOrientation(int orientation, boolean useAnimation) {
        if (orientation != -1) {
            // -1 means unknown and is ignored. Other values are folded into 0..359; for example,
            // -90 becomes 270.
            int degree = orientation >= 0 ? orientation % 360 : (orientation % 360) + 360;
            if (degree != this.targetDegree) {
                this.targetDegree = degree;
                this.startDegree = this.currentDegree;
                this.animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                int target = this.targetDegree;
                int current = this.currentDegree;
                // The delta is brought into -179..180 so the turn takes the shorter way. From 0 to
                // 270 it becomes -90 and runs counterclockwise, and a delta of exactly 180 counts
                // as clockwise.
                int deltaDegree = target - current;
                if (deltaDegree < 0) {
                    deltaDegree += 360;
                }
                if (deltaDegree > 180) {
                    deltaDegree -= 360;
                }
                this.isClockwise = deltaDegree >= 0;
                if (!useAnimation || !UiUtil.isViewShown(this)) {
                    // An end time of 0 is always in the past, so the runnable snaps to the target
                    // in one step.
                    this.animationEndTime = 0;
                    HandlerThreadUtil.runOnMainThread(this.rotateRunnable);
                    return;
                }
                // The duration grows with the angle: |delta| * 1000 / ANIMATION_SPEED ms.
                this.animationEndTime = this.animationStartTime + ((long) ((((float) Math.abs(deltaDegree)) * MS_TO_S_FLOAT) / ANIMATION_SPEED));
                post(this.rotateRunnable);
            }
        }
    }
}
