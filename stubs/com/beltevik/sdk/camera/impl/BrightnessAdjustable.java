/*
 * Stand-in for com.beltevik.sdk.camera.impl.BrightnessAdjustable, part of the 3D capture SDK that no registry
 * serves: a camera whose image brightness can be stepped up and down.
 */
package com.beltevik.sdk.camera.impl;

/**
 * A camera whose image brightness can be stepped up and down.
 */
public interface BrightnessAdjustable {
    /**
     * Makes the image darker by a number of exposure steps.
     *
     * @param step number of steps
     */
    void decreaseBrightness(int step);

    /**
     * Makes the image brighter by a number of exposure steps.
     *
     * @param step number of steps
     */
    void increaseBrightness(int step);
}
