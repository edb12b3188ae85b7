package com.huawei.camera2.api.platform.service;

import android.content.Intent;

/**
 * Interface used to query and manage the activity status.
 */
public interface ActivityLifeCycleService {

    /**
     * Adds an activity life-cycle callback.
     *
     * @param lifeCycleCallback The activity life-cycle callback instance.
     */
    void addCallback(LifeCycleCallback lifeCycleCallback);

    /**
     * Removes an activity life-cycle callback.
     *
     * @param lifeCycleCallback The activity life-cycle callback instance.
     */
    void removeCallback(LifeCycleCallback lifeCycleCallback);

    /**
     * Adds activity result callback.
     *
     * @param callback to handle the activity result.
     */
    void addActivityResultCallback(ActivityResultCallback callback);

    /**
     * Removes activity result callback.
     *
     * @param callback to handle the activity result.
     */
    void removeActivityResultCallback(ActivityResultCallback callback);

    /**
     * Check whether the activity has paused.
     * @return true if the activity has paused, false otherwise.
     */
    boolean isActivityPaused();

    /**
     * Query window's focus state, including multi-window focus state.
     * @return true if window has focused, false otherwise.
     */
    boolean hasWindowFocus();

    /**
     * Whether gallery in-out is currently in process.
     *
     * @return true if gallery in-out is currently in process, false otherwise.
     */
    boolean isGalleryInOut();

    /**
     * Listener for activity life cycle.
     */
    public interface LifeCycleCallback {
        /**
         * Called when the activity has been resumed.
         */
        default void onResume() {
            // Do nothing
        }

        /**
         * Called when activity is paused.
         */
        default void onPause() {
            // Do nothing
        }

        /**
         * Called when activity get or lose focus.
         * @param hasFocus if the activity has window focus
         */
        default void onWindowFocusChanged(boolean hasFocus) {
            // Do nothing
        }

        /**
         * the activity destroyed.
         */
        default void onDestroy() {
            // Do nothing
        }
    }

    /**
     * Callback used to receive the activity result.
     */
    abstract class ActivityResultCallback {

        /**
         * Notify when the activity result received.
         *
         * @param requestCode request code.
         * @param resultCode result code.
         * @param data receive result.
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    }
}
