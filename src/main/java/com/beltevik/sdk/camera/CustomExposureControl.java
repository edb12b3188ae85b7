package com.beltevik.sdk.camera;

import com.beltevik.sdk.camera.impl.BrightnessAdjustable;

/**
 * Forwards brightness steps to one target that is fixed at construction. A null target is allowed
 * and turns both methods into silent no-ops.
 */
public class CustomExposureControl<TGT extends BrightnessAdjustable> {
    private TGT target = null;

    public CustomExposureControl(TGT target) {
        this.target = target;
    }

    /**
     * Exposure will be decreased by a particular step.
     *
     * @param step exposure step by which brightness will be applied
     */
    public void decreaseBrightness(int step) {
        // The null check makes calls made without a target do nothing instead of throwing.
        if (target != null) {
            target.decreaseBrightness(step);
        }
    }

    /**
     * Exposure will be increased by a particular step.
     *
     * @param step exposure step by which brightness will be applied
     */
    public void increaseBrightness(int step) {
        if (target != null) {
            target.increaseBrightness(step);
        }
    }
}
