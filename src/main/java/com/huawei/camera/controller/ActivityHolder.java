package com.huawei.camera.controller;

import android.app.Activity;

/**
 * Base of the camera modules: holds the activity that a module runs in.
 */
public abstract class ActivityHolder {
    /**
     * The activity that the module runs in.
     */
    protected final Activity activityHolder;

    /**
     * Creates the holder.
     *
     * @param activity the activity that the module runs in
     */
    protected ActivityHolder(Activity activity) {
        // The field is final, so a holder never changes its activity after construction.
        this.activityHolder = activity;
    }

    /**
     * Gets the activity that the module runs in.
     *
     * @return the activity
     */
    public Activity getActivity() {
        return activityHolder;
    }
}
