package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Using the magnetic effect, generate corresponding lateral offsets according to the touch position of the finger
 *
 */
public class MagnetEffectHelper {
    private static final String TAG = MagnetEffectHelper.class.getSimpleName();
    // Divisor that turns the fling velocity into an extra position offset
    private static final int VELOCITY_NORMALIZE = 40;
    // The duration of the animation
    private static final int GEAR_SWITCH_DURING_MS = 100;

    /**
     * Integer division: configured values below 100 give 0 and 100..199 give 1. A value of 1 lets
     * the offset follow the finger and switches gears without animation. A value of 0 drops the
     * in-gear drag entirely.
     */
    private static final int GEAR_SWITCH_STABLE_RANGE = CustomConfigurationUtilHelper.getMagnetValue() / 100;
    /**
     * Calculator for generating coordinate offset and visual gear switching animation
     */
    private final OffsetRefresher offsetRefresher;
    private ValueAnimator switchGearAnimator;
    private int currentBaseX;
    private int destBaseX;
    private float downX;
    private int currentOffsetX;
    private int nextGearDistance;
    private int lastGearDistance = 0;
    private int startPositionX;

    /**
     * magnet effect helper constructor
     *
     * @param offsetRefresher refresh offset refresher interface
     */
    public MagnetEffectHelper(OffsetRefresher offsetRefresher) {
        this.offsetRefresher = offsetRefresher;
    }

    /**
     * Try to check whether the gear switching animation needs to be executed based on the current touch position,
     * If you need to execute the gear switching animation and move soon to the new gear, return true
     *
     * @param position  position of finger where the finger is currently touching
     * @param translate translation value of the finger movement
     * @param afterSwitchGear to perform the original operation after the gear has switch
     * @param withAnimation perform gear switching animation
     * @return whether the gear was switched
     */
    private boolean switchGearAnimationIfNeeded(int position, int translate, Runnable afterSwitchGear,
                                                boolean withAnimation) {
        // A non-positive gear distance disables switching.
        if (nextGearDistance <= 0) {
            Log.debug(TAG, "switchGearAnimationIfNeeded end, nextGearDistance {}", nextGearDistance);
            return false;
        }
        // The gear step kept is the larger of the first distance since down or the last switch and
        // the current one.
        if (lastGearDistance > nextGearDistance) {
            // The number of gears is fewer than the number of gears after the finger movement is reduced,
            // then adjust the number of gears according to the number of finger gears.
            nextGearDistance = lastGearDistance;
        }
        // Suppose the moving distance of the finger movement is used to calculate the current gear,
        // the calculated gear is not equal to the current gear, then the gear reaction is again judged
        int realMovePositionX = (int) (position - downX);
        // Integer division truncates toward zero to snap to whole gears. Example: start 0, move
        // 150, gear 60 gives 120; move -70 gives -60.
        int tempDestBaseX = startPositionX
                + (realMovePositionX / nextGearDistance) * nextGearDistance;
        // A switch happens only when the snapped target differs from the current destination.
        boolean isSwitchGearAnimationRunning = (tempDestBaseX != destBaseX);
        if (isSwitchGearAnimationRunning) {
            destBaseX = tempDestBaseX;
            // Rebases the drag at the switch point, so later moves are measured from here and a
            // new gear distance is captured.
            startPositionX = destBaseX;
            downX = position;
            lastGearDistance = 0;
            if (switchGearAnimator != null) {
                // Any running switch is cancelled before a new one starts, so only one animator
                // drives currentBaseX.
                switchGearAnimator.cancel();
            }
            if (!withAnimation) {
                afterSwitchGear.run();
                currentBaseX = destBaseX;
            } else {
                Log.debug(TAG, "switchGearAnimator start, from {} to {} ", currentBaseX + translate, destBaseX);
                // The animation starts from the offset currently shown and ends on the new gear.
                // Each frame adds currentOffsetX back in update().
                switchGearAnimator = ValueAnimator.ofInt(currentBaseX + translate, destBaseX);
                switchGearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                        currentBaseX = (Integer) valueAnimator.getAnimatedValue();
                        update();
                    }
                });
                switchGearAnimator.setDuration(GEAR_SWITCH_DURING_MS);
                // The offset is reset before start, so the first frame already uses it.
                afterSwitchGear.run();
                switchGearAnimator.start();
            }
            return true;
        }
        return false;
    }

    /**
     * update offset of model switch slide
     */
    private void update() {
        offsetRefresher.setOffset(currentBaseX + currentOffsetX);
    }

    public boolean isInSwitchGearAnimation() {
        if (switchGearAnimator == null) {
            return false;
        }
        return switchGearAnimator.isRunning() || switchGearAnimator.isStarted();
    }

    /**
     * on finger move handling
     *
     * @param position  position of finger where the finger is currently touching
     * @param translateRight the distance to shift model switcher if finger move right
     * @param translateLeft the distance to shift model switcher if finger move left
     */
    public void onMove(int position, int translateRight, int translateLeft) {
        // Measured from downX, which moves to the finger position at each gear switch.
        int translateX = (int) (position - downX);
        // Direction selects which gear distance applies.
        if (translateX < 0) {// If the mode is shifted to the left, take the left shift value
            translateRight = translateLeft;
        }
        // The touch point has a new gear distance, which is used for movement gear switch judgment
        nextGearDistance = translateRight;
        if (lastGearDistance == 0) {
            lastGearDistance = translateRight;
        }

        // Non-positive distances occur at the ends of the gears. The finger is followed directly
        // only when the range is 1; otherwise the move is ignored.
        if (translateRight <= 0) {
            // Handling exceptions at the ends of the gears outside of the normal scrolling gear scrolling result,
            // which is used directly in accordance with finger moves
            if (MathUtil.floatEqual(GEAR_SWITCH_STABLE_RANGE, 1.0f)) {
                offsetRefresher.setOffset(currentBaseX + translateX);
            } else {
                Log.debug(TAG, "disable gear switch translateX {}, currentBaseX {} ", translateX, currentBaseX);
            }
            return;
        }

        // First executed the steps in the normal scrollable gear scrolling process,
        // and then performed the gear switch calculation and drawing
        int lastOffsetX = currentOffsetX;
        switchGearAnimationIfNeeded(position, lastOffsetX, new Runnable() {
            @Override
            public void run() {
                // Java % keeps the dividend's sign. Example: translateX -70, gear 60, range 1
                // gives -10.
                currentOffsetX = translateX % nextGearDistance * GEAR_SWITCH_STABLE_RANGE;
            }
        }, !MathUtil.floatEqual(GEAR_SWITCH_STABLE_RANGE, 1.0f));
        // The actual gear is not switched in the middle of the gear switch animation,
        // only the offset during the gear switch animation is recorded.
        currentOffsetX = translateX % nextGearDistance * GEAR_SWITCH_STABLE_RANGE;
        // While the animation runs, its frames call update(); skipping here avoids a second,
        // conflicting setOffset.
        if (!isInSwitchGearAnimation()) {
            update();
        }
    }

    /**
     * on touch cancel handling
     */
    public void onTouchCancel() {
        Log.debug(TAG, "onTouchCancel");
        if (isInSwitchGearAnimation()) {
            Log.debug(TAG, "onTouchCancel switchGearAnimator.cancel");
            switchGearAnimator.cancel();
        }
    }

    /**
     * on finger down touch handling
     *
     * @param position  position of finger where the finger is currently touching
     */
    public void onTouchDown(int position) {
        downX = position;
        int breakOffset = (int) offsetRefresher.getBreakOffset();
        // The break offset is included, so snapping starts from the visible position.
        startPositionX = offsetRefresher.getOffset() + breakOffset;
        currentBaseX = startPositionX;
        destBaseX = startPositionX;
        lastGearDistance = 0;
    }

    /**
     * on finger up touch handling
     *
     * @param position  position where finger move up
     * @param velocityX move velocity of x
     * @param onMagnetEndRunnable execute after magnet item position scrolled
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void onTouchUp(int position, float velocityX, @NonNull Runnable onMagnetEndRunnable) {
        Log.debug(TAG, "onTouchUp {}, velocity {}", position, velocityX);
        nextGearDistance = offsetRefresher.getNextGearDistance();
        // Projects a fling: position plus velocity / 40. Example: 2000 at position 300 gives 350.
        velocityX = (velocityX / VELOCITY_NORMALIZE) + position;
        switchGearAnimationIfNeeded((int) velocityX, currentOffsetX, new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "onTouchUp switchGearAnimationIfNeeded success");
                // In the switchGearAnimationIfNeeded function, the manual mode is the actual gear switch,
                // The scroll state before the gear is cleared
                currentOffsetX = 0;
            }
        }, true);
        if (isInSwitchGearAnimation()) {
            Log.debug(TAG, "onTouchUp waiting switchGearAnimator finish");
            // onAnimationEnd also fires after cancel, so the end runnable runs even if the switch
            // is interrupted.
            switchGearAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.debug(TAG, "onTouchUp switchGearAnimator end");
                    onMagnetEndRunnable.run();
                }
            });
        } else {
            onMagnetEndRunnable.run();
        }
    }

    /**
     * calculator for generating coordinate offset and visual gear switching animation
     *
     */
    interface OffsetRefresher {
        int getOffset();

        float getBreakOffset();

        void setOffset(int offset);

        int getNextGearDistance();
    }
}
