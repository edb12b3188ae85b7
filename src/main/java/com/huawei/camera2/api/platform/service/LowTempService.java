package com.huawei.camera2.api.platform.service;

/**
 * Query the current status of low temperature camera or not.
 */
public interface LowTempService {

    /**
     * Get low temp status.
     * @return low temp status.
     */
    int getLowTempStatus();

    /**
     * add a callback to low temp status changed.
     * @param lowTempCallback callback
     */
    void addCallback(LowTempCallback lowTempCallback);

    /**
     * remove a callback to low temp status changed.
     * @param lowTempCallback callback
     */
    void removeCallback(LowTempCallback lowTempCallback);

    /**
     * low Temp Callback.
     */
    abstract class LowTempCallback {

        /**
         * onLowTempStateChanged.
         * @param isLowTemp whether in low temp mode.
         */
        public abstract void onLowTempChanged(boolean isLowTemp);
    }

}
