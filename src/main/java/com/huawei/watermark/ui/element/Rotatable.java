package com.huawei.watermark.ui.element;

/**
 * A view of the watermark library that turns with the device.
 */
public interface Rotatable {
    /**
     * Turns the view to this orientation.
     *
     * @param degree the device orientation in degrees
     * @param animation whether to animate the turn
     */
    void setOrientation(int degree, boolean animation);
}
