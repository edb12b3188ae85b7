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
