package com.huawei.camera2.impl.cameraservice.device;

import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * open camera callback.
 */
public interface OpenCallback {
    /**
     * open camera failed
     * @param e exception
     */
    void onFailure(Exception e);

    /**
     * open camera aborted
     * @param reason the reason why open camera aborted
     */
    default void onInterrupt(String reason) {
    }

    /**
     * To judge whether it is the Twin mode.
     * @return whether the mode is Twin
     */
    default boolean isTwin() {
        // The default treats every callback as non-Twin; only implementations that override this
        // report Twin mode.
        Log.debug("OpenCallback", "mode is not Twin");
        return false;
    }
}
