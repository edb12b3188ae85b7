package com.huawei.camera2.api.platform.service;

import com.huawei.camera2.api.platform.RectRegion;

/**
 * Interface used to set the ae metering related information.
 */

public interface MeteringService {

    /**
     * set the ae metering mode.
     * @param mode ae metering mode.
     * @return true if set metering mode success, false otherwise.
     */
    boolean setMeteringMode(MeteringMode mode);

    /**
     * Set metering region which can be used by 3A.
     *
     * @param rectRegion metering region.
     * @return true if setRegion successfully, false otherwise.
     */
    boolean setRegion(RectRegion rectRegion);

    /**
     * ae metering mode.
     */
    public enum MeteringMode {
        /**
         * used to normal ae metering mode.
         */
        TOUCH_POINT,
        /**
         * Center metering mode.
         */
        CENTER
    }
}
