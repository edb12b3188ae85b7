package com.huawei.camera2.ui.model;

/**
 * Where the notch sits relative to the activity.
 */
public enum NotchType {
    // There is no notch
    NO_NOTCH,
    NOTCH_IN_ACTIVITY,
    NOTCH_OUTSIDE_ACTIVITY,
}
