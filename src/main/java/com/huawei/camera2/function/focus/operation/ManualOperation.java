package com.huawei.camera2.function.focus.operation;

import android.util.Range;
import android.util.Rational;

import com.huawei.camera2.api.platform.RectRegion;

/**
 * Manual control of a value of type T kept within a range and moved in rational steps.
 */
public interface ManualOperation<T extends Comparable<T>> {

    /**
     * get current range
     *
     * @return range
     */
    Range<T> getRange();

    /**
     * get current step
     *
     * @return step
     */
    Rational getStep();

    /**
     * lock with given focus index
     *
     * @param focusRegion focus index for different usage scenario
     * @param rectRegion  rect region
     * @param value the lock value
     * @param param some other flags
     * @return lock result
     */
    int lock(FocusRegion focusRegion, RectRegion rectRegion, T value, Object param);

    /**
     * unlock
     *
     * @param focusRegion focus index for different usage scenario
     * @param rectRegion rect region
     * @param delay delay time
     */
    void unlock(FocusRegion focusRegion, RectRegion rectRegion, long delay);

    /**
     * cancel unlock
     */
    void cancelUnlock();

    /**
     * focus region, including unlocked, locked last time, default region.
     */
    enum FocusRegion {
        /**
         * last unlocked region
         */
        LastUnlockedRegion,
        /**
         * last locked region
         */
        LastLockedRegion,
        /**
         * default region
         */
        DefaultRegion,
        /**
         * customized region
         */
        SpecificRegion
    }

}
