/*
 * Turns touch events into a mode-switch drag made of a damped first phase, an automatic roll
 * toward the next step and an optional follow-up drag. onTouchEvent sends down, move and up/cancel
 * events to helpers that share the down point, a GestureState and two offsets, and report progress
 * through DragListener. While the first move lasts, the reported distance is the finger distance
 * divided by six. Past 68.2% of the step, a spring-driven ValueAnimator carries the distance
 * toward the signed step length while state stays NOT_READY. A further move past 90.9% of the step
 * cancels the roll and resumes raw dragging.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;

import app.shortcut.AltProductUtil;

public class ModeSwitchDragGestureDetector {
    private static final String TAG = "ModeSwitchDragGestureDetector";

    /**
     * Share of the step that the damped move has to pass to roll to the next view.
     */
    private static final float DISTANCE_THRESHOLD = 0.682F;
    /**
     * Share of the step that the move has to pass to start the follow-up phase.
     */
    private static final float BREAK_THRESHOLD = 0.909F;
    /**
     * Stiffness and damping of the roll-to-next animation.
     */
    private static final float INTERPOLATOR_STIFFNESS = 328.0F;
    private static final float INTERPOLATOR_DAMPING = 36.0F;
    /**
     * We use the damping index dividing distanceMove when we move.
     */
    private static final float DAMPING_INDEX = 6.0F;

    /**
     * Unit passed to computeCurrentVelocity, so velocities come out per second.
     */
    private static final int THOUSAND = 1000;

    /**
     * Maximum angle, in degrees, between the move and the horizontal axis for a drag to start.
     */
    private static final float ANGLE_THRESHOLD = 30.0F;

    /**
     * Mainly we use it to recognize scrolling and clicking.
     */
    public static final int DRAG_RECOGNIZE_DISTANCE = AppUtil.getScaledTouchSlop();

    /**
     * Obtained or cleared on each down, recycled and nulled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker = null;

    /**
     * Both thresholds are recomputed on every move from the step in the current direction; with a
     * step of 300 they are 204.6 and 272.7.
     */
    private float distanceThreshold;
    private float breakThreshold;
    /**
     * Down point in layout coordinates from LandscapeUtil; every distance is measured from it.
     */
    private float downX;
    private float downY;
    /**
     * Private copy of the last down event, recycled before it is replaced.
     */
    private MotionEvent currentDownEvent;
    private DragListener dragListener;
    private GestureState state = GestureState.NOT_READY_STATE;
    /**
     * True from a down until the first roll or follow-up phase starts; while true, dragging
     * reports the damped distance and may trigger the roll.
     */
    private boolean isMoveFirst = false;
    /**
     * Set on up or cancel so that later roll frames report setAnimationState(true).
     */
    private boolean isDragUp = false;
    /**
     * Set when a drag starts mostly vertical; it blocks the follow-up phase until the next down.
     */
    private boolean isIgnore = false;
    private float dampDistance = 0;
    /**
     * Gap between the animated distance and the finger distance at roll start, added to later
     * finger distances so movement carries on from the animated position.
     */
    private float animationOffSet = 0;
    /**
     * Remaining distance from the animated value to the roll target; nonzero after a roll, which
     * lets the next move skip the angle check.
     */
    private float breakOffset = 0;
    private ValueAnimator rollToNextAnimator;

    /**
     * The listener may be null; each use is guarded except in onDragStop, whose caller checks it.
     */
    public ModeSwitchDragGestureDetector(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * NOT_READY_STATE is also the state while the roll animation runs and after a drag is rejected
     * as vertical.
     */
    private enum GestureState {
        /**
         * when finger did not move enough to start drag
         */
        NOT_READY_STATE,
        /**
         * finger put down
         */
        READY_STATE,
        /**
         * when drag begins
         */
        DRAGGING_STATE,
        DRAGGING_INTERRUPTS
    }

    public interface DragListener {
        /**
         * when drag update
         * @param distance current distance between original point and final point
         */
        void onDragDistanceChange(float distance);

        /**
         * when finger put down and start to move enough
         */
        void onDragStart();

        /**
         * when finger is lifted after dragging.
         * @param distance with the sign representing moving direction
         * @param velocity the starting velocity of action, in pixels per second.
         */
        void onDragStop(float distance, float velocity);

        /**
         * when the drag gesture is cancelled
         */
        void onDragCancel();

        /**
         * finger will move to next and current has a offset
         * @param offset the remaining offset to the next step
         */
        void setBreakOffset(float offset);

        /**
         * set the step distance in the direction the finger moved
         * @param distance the step distance
         */
        void setNextGearDistance(int distance);

        /**
         * transfer whether is animating to update screen visibility
         * @param isAnimating is animation playing
         */
        void setAnimationState(boolean isAnimating);

        /**
         * The detector uses getLeftStep for a positive x move and getRightStep for a negative one,
         * and swaps them when AltProductUtil.isAltaFolded is true.
         */
        int getLeftStep();
        int getRightStep();
    }

    private void doWhenActionMove(MotionEvent event) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        Point layoutPoint = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        // Adding animationOffSet makes the distance continue from where the roll animation stands,
        // not from the raw finger position.
        float distanceMove = layoutPoint.x - downX + animationOffSet;
        int step = getMoveStep(distanceMove);
        setThreshold(step);
        // Only a gesture that is neither rejected nor already dragging can enter the follow-up
        // phase; with a step of 300 this needs more than 272.7 pixels.
        boolean isMoveEnough = !isIgnore && state == GestureState.NOT_READY_STATE && Math.abs(distanceMove) > breakThreshold;
        if (isMoveEnough) {
            Log.info(TAG, "start follow-up phase");
            // breakOffset is cleared before the cancel because cancelling a running ValueAnimator
            // fires onAnimationEnd, which passes breakOffset to the listener and moves state to
            // READY; the assignment to DRAGGING below then overrides that.
            initialBreakOffset();
            if (rollToNextAnimator != null) {
                rollToNextAnimator.cancel();
            }
            isMoveFirst = false;
            state = GestureState.DRAGGING_STATE;
        }
        if (state == GestureState.DRAGGING_STATE) {
            dampDistance = distanceMove / DAMPING_INDEX;
            // Comparing dampDistance with distanceThreshold / 6 is the same as comparing
            // distanceMove with distanceThreshold: with a step of 300, a move beyond 204.6 gives
            // 34.1 against 34.1. A zero step never rolls.
            if (step != 0 && isMoveFirst && Math.abs(dampDistance) > distanceThreshold / DAMPING_INDEX) {
                startRollToNextViewAnimation(distanceMove);
                state = GestureState.NOT_READY_STATE;
                isMoveFirst = false;
                return;
            }
            if (null != dragListener) {
                dragListener.setAnimationState(false);
                // The damped distance is reported only in the first phase; once the follow-up
                // phase starts the raw distance is passed.
                dragListener.onDragDistanceChange(isMoveFirst ? dampDistance : distanceMove);
            }
        } else if (state == GestureState.READY_STATE && Math.abs(distanceMove) > DRAG_RECOGNIZE_DISTANCE) {
            // Angle of the move against the horizontal axis, in degrees
            double degrees = Math.atan((layoutPoint.y - downY) / (layoutPoint.x - downX)) * 180.0 / Math.PI;
            boolean isHorizontal = Math.abs(degrees) < ANGLE_THRESHOLD;
            // A remaining breakOffset means a roll just finished, so the drag resumes whatever the
            // angle.
            if (isHorizontal || breakOffset != 0) {
                state = GestureState.DRAGGING_STATE;
                if (null != dragListener) {
                    dragListener.onDragStart();
                }
            } else {
                // A vertical start is dropped for the rest of the gesture.
                state = GestureState.NOT_READY_STATE;
                isIgnore = true;
            }
        } else {
            Log.pass();
        }
    }

    private void setThreshold(int step) {
        distanceThreshold = DISTANCE_THRESHOLD * Math.abs(step);
        breakThreshold = BREAK_THRESHOLD * Math.abs(step);
    }

    private int getMoveStep(float distance) {
        int step = 0;
        if (dragListener != null) {
            // Positive distance uses the left step and negative the right step, swapped on the
            // folded product, so thresholds match the direction of travel.
            step = distance > 0 ? dragListener.getLeftStep() : dragListener.getRightStep();
            int foldedStep = distance > 0 ? dragListener.getRightStep() : dragListener.getLeftStep();
            if (AltProductUtil.isAltaFolded()) {
                step = foldedStep;
            }
        }
        return step;
    }

    private void startRollToNextViewAnimation(final float distanceMove) {
        Log.info(TAG, "RollToNextViewAnimation start");
        // The direction is fixed at roll start from the sign of the move.
        final boolean isGo = distanceMove > 0;
        // The roll begins at the damped distance last reported, so the view does not jump.
        final float animationStartValue = dampDistance;
        rollToNextAnimator = ValueAnimator.ofFloat(0,1);
        if (dragListener == null) {
            return;
        }
        // Step sizes are read once at roll start; only the folded check is repeated on each frame.
        final int leftStep = dragListener.getLeftStep();
        final int rightStep = dragListener.getRightStep();
        rollToNextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                float animationLength = getAnimationLength(isGo, leftStep, rightStep);
                float animatedFraction = animator.getAnimatedFraction();
                // ValueUtil.mapValue derives this frame's distance from the target length, the
                // start value and the animated fraction.
                float animationStartValueGet = ValueUtil.mapValue(animationLength, animationStartValue, animatedFraction, animationStartValue);
                if (isDragUp && dragListener != null) {
                    dragListener.setAnimationState(true);
                }
                if (dragListener != null) {
                    dragListener.onDragDistanceChange(animationStartValueGet);
                }
                // Stores the distance left to the target and the gap to the finger, which later
                // moves and onDragStop use.
                breakOffset = animationLength - animationStartValueGet;
                animationOffSet = animationStartValueGet - distanceMove;
                Log.debug(TAG, "onAnimationUpdate animationStartValueGet {}, animationLength {}, breakOffset {}", animationStartValueGet, animationLength, breakOffset);
            }
        });
        rollToNextAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears any offset from an earlier roll; the first update frame sets the new one.
                animationOffSet = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info(TAG, "RollToNextViewAnimation end");
                // Only a roll that ended on its own reopens the gesture; a follow-up move that
                // cancelled it sets DRAGGING right after.
                if (state == GestureState.NOT_READY_STATE) {
                    state = GestureState.READY_STATE;
                }
                if (dragListener != null) {
                    dragListener.setAnimationState(false);
                    dragListener.setBreakOffset(breakOffset);
                }
            }
        });
        // The same interpolator supplies both the easing and, through getEstimatedDuration, the
        // run time, so duration follows from stiffness and damping.
        PhysicalInterpolatorBase physicalInterpolator = new com.huawei.dynamicanimation.interpolator.c(INTERPOLATOR_STIFFNESS, INTERPOLATOR_DAMPING);
        rollToNextAnimator.setDuration((long) physicalInterpolator.d().getEstimatedDuration());
        rollToNextAnimator.setInterpolator(physicalInterpolator);
        rollToNextAnimator.start();
    }

    private float getAnimationLength(boolean isGo, int leftStep, int rightStep) {
        // Signed target length: the positive left step when moving forward, the negative right
        // step otherwise, swapped on the folded product as in getMoveStep.
        float animationLength = isGo ? leftStep : -rightStep;
        return AltProductUtil.isAltaFolded() ? (isGo ? rightStep : -leftStep) : animationLength;
    }

    /**
     * dragListener must be non-null here; onTouchEvent checks it first.
     */
    private void onDragStop(MotionEvent event, float motionSpeed) {
        int leftStep = dragListener.getLeftStep();
        int rightStep = dragListener.getRightStep();
        Point layoutPoint = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        // A finger left of the down point uses the right step, otherwise the left step.
        int gearDistance = layoutPoint.x - downX < 0 ? rightStep : leftStep;
        dragListener.setNextGearDistance(gearDistance);
        Point layoutPoint1 = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        // Adds the roll's remaining offset and its position gap so the final distance matches what
        // the listener last showed.
        float distanceX = layoutPoint1.x - downX + breakOffset + animationOffSet;
        dragListener.onDragStop(distanceX, motionSpeed);
    }

    private void initialAnimation() {
        // Each down restarts the damped first phase and clears flags and offsets left by the
        // previous gesture.
        isMoveFirst = true;
        isDragUp = false;
        isIgnore = false;
        animationOffSet = 0;
        if (rollToNextAnimator != null) {
            rollToNextAnimator.cancel();
        }
    }

    private void initialBreakOffset() {
        breakOffset = 0;
        if (dragListener != null) {
            dragListener.setBreakOffset(breakOffset);
        }
    }

    private void doWhenActionDown(MotionEvent event) {
        initialAnimation();
        state = GestureState.READY_STATE;
        Point layoutPoint = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        downX = layoutPoint.x;
        downY = layoutPoint.y;
        if (currentDownEvent != null) {
            currentDownEvent.recycle();
        }
        // MotionEvent.obtain copies the event, because the system may reuse the one passed in.
        currentDownEvent = MotionEvent.obtain(event);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);

    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                doWhenActionMove(event);
                break;
            case MotionEvent.ACTION_DOWN:
                doWhenActionDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragUp = true;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // A finger lifted after a roll ended without a further move still counts as a
                // drag, because breakOffset is nonzero.
                boolean continueDragging = state == GestureState.READY_STATE && breakOffset != 0;
                if (state == GestureState.DRAGGING_STATE || continueDragging) {
                    float velocity = 0;
                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(THOUSAND);
                        // When the main view is rotated 90 degrees counter-clockwise, the negated
                        // Y velocity stands in for horizontal speed.
                        velocity = LandscapeUtil.isMainViewRotate90Acw() ? -velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    }
                    if (null != dragListener) {
                        if (action == MotionEvent.ACTION_CANCEL) {
                            dragListener.onDragCancel();
                        } else {
                            onDragStop(event, velocity);
                            // breakOffset is cleared only after onDragStop has used it; a cancel
                            // keeps it.
                            initialBreakOffset();
                        }
                    }
                }
                // Every gesture ends in NOT_READY, so a new down is needed before the next drag.
                state = GestureState.NOT_READY_STATE;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Always consumes the event once it is non-null.
        return true;
    }
}
