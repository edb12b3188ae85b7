/*
 * Stand-in for com.beltevik.sdk.camera.MotionHintsListener, part of the 3D capture SDK that no registry serves: told
 * about motion hints while a 3D capture records.
 */
package com.beltevik.sdk.camera;

/**
 * Told about motion hints while a 3D capture records.
 */
public interface MotionHintsListener {
    /**
     * Called with a new motion hint.
     *
     * @param motionHints the hints
     */
    void onMotionDataEvent(MotionHints motionHints);
}
