/*
 * Stand-in for com.beltevik.sdk.camera.MotionHints, part of the 3D capture SDK that no registry serves: hint on how
 * the user should move the phone during a 3D capture.
 */
package com.beltevik.sdk.camera;

/**
 * Hint on how the user should move the phone during a 3D capture.
 */
public class MotionHints {
    /**
     * The hints: a direction to move in, or how the current motion is going.
     */
    public enum Hint {
        /** Move to the right. */
        MOTION_RIGHT,
        /** Move to the left. */
        MOTION_LEFT,
        /** Move up. */
        MOTION_UP,
        /** Move down. */
        MOTION_DOWN,
        /** The phone moves too fast. */
        MOVING_TOO_FAST,
        /** The phone moves as it should. */
        MOVING_CORRECTLY,
        /** The phone moves back over the part already recorded. */
        MOVING_BACKWARDS,
    }

    private final Hint motionHint;

    /**
     * Creates the hints.
     *
     * @param motionHint the hint
     */
    public MotionHints(Hint motionHint) {
        this.motionHint = motionHint;
    }

    /**
     * Gets the hint.
     *
     * @return the hint
     */
    public Hint getMotionHint() {
        return motionHint;
    }
}
