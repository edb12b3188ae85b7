/*
 * TextView base that animates toward a target angle at 180 degrees per second, taking the shorter
 * way round. setOrientation records the target, start angle, direction and end time, then
 * invalidates. currentDegree moves only when initDegree runs, which works out the angle from the
 * elapsed time and invalidates again until the end time passes, then snaps to the target.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.shortcut.ViewAnimUtil;

/**
 * The TextView with rotation ability
 *
 */
public class BaseRotateTextView extends TextView implements Rotatable {
    private static final int MILLISECOND_UNIT = 1000;
    protected static final int ANIMATION_SPEED = 180;
    protected int currentDegree = 0;
    protected int startDegree = 0;
    protected int targetDegree = 0;
    protected boolean isClockwise = false;
    protected long animationStartTime = 0;
    protected long animationEndTime = 0;

    public BaseRotateTextView(Context context) {
        super(context);
    }

    public BaseRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initDegree() {
        if (currentDegree != targetDegree) {
            long animationCurrentTime = AnimationUtils.currentAnimationTimeMillis();
            if (animationCurrentTime < animationEndTime) {
                // Elapsed milliseconds become degrees at ANIMATION_SPEED per second. For example,
                // 250 ms gives 250 * 180 / 1000 = 45, added to startDegree, or subtracted when
                // counterclockwise.
                int rotation = (int)(animationCurrentTime - animationStartTime);
                rotation = isClockwise ? rotation : -rotation;
                int rotationOrientation = rotation * ANIMATION_SPEED / MILLISECOND_UNIT + startDegree;
                if (rotationOrientation >= 0) {
                    currentDegree = rotationOrientation % 360;
                } else {
                    // Java's % keeps the sign, so a negative result is moved into 0..359. Starting
                    // at 0 and turning 45 counterclockwise gives -45 + 360 = 315.
                    currentDegree = rotationOrientation % 360 + 360;
                }
                // Requests another draw so the next frame advances the angle.
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }
    }

    @Override
    public void setOrientation(int degrees, boolean animation) {
        // Normalizes into 0..359, so -90 becomes 270.
        int newOrientation = degrees % 360;
        if (degrees < 0) {
            newOrientation += 360;
        }
        // Repeating the current target does not restart the animation.
        if (newOrientation == targetDegree) {
            return;
        }
        // In this display mode a request for 0 or 180 has 180 added to the requested degrees.
        if (ViewAnimUtil.isBaliDisplayMode() && (newOrientation == 0 || newOrientation == 180)) {
            newOrientation = degrees + 180;
        }
        targetDegree = newOrientation;
        startDegree = currentDegree;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        int rotation = targetDegree - currentDegree;
        // Picks the shorter direction. From current 0 to target 270 gives 270, then 270 - 360 =
        // -90, counterclockwise. A difference of 0 becomes 360 and then 0, clockwise.
        if (rotation <= 0) {
            rotation = rotation + 360;
        }
        if (rotation > 180) {
            rotation = rotation - 360;
        }
        isClockwise = rotation >= 0;
        if (animation) {
            // A 90-degree turn lasts 1000 * 90 / 180 = 500 ms. Without animation, the end time of
            // 0 makes initDegree snap straight to the target.
            animationEndTime = animationStartTime + MILLISECOND_UNIT * Math.abs(rotation) / ANIMATION_SPEED;
        } else {
            animationEndTime = 0;
        }
        invalidate();
    }
}
