package com.huawei.camera2.api.platform.service;

import androidx.annotation.NonNull;

/**
 * Interface of a helper that shows the mode indicator.
 */
public interface ModeIndicatorService {

    /**
     * Set exit mode name.
     *@param name exit mode name.
     */
    void setExitModeName(String name);

    /**
     * Set a exit mode barrier.
     *
     * @param barrier The exit mode barrier, used to check whether it can to exit mode.
     */
    void setExitModeBarrier(ExitBarrier barrier);

    /**
     * Interface ExitBarrier, used to check whether it can to exit mode.
     *
     */
    interface ExitBarrier {
        /**
         * Check whether it can exit mode.
         *
         * @param task  The action task that should do before exitting mode.
         * @return True if it can exit mode.
         */
        boolean check(@NonNull ExitModeRunnable task);
    }

    /**
     * Interface ExitModeRunnable, used to do the specific action that should do before exitting mode.
     */
    interface ExitModeRunnable {
        /**
         * Do the specific action that should do before exitting mode.
         *
         * @return the result of the action.
         */
        boolean run();
    }
}
