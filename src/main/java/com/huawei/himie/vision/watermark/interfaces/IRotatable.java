package com.huawei.himie.vision.watermark.interfaces;

/**
 * A watermark view that turns with the device orientation.
 */
public interface IRotatable {
    /**
     * Turns the view to an orientation.
     *
     * @param orientation the orientation in degrees
     * @param withAnimation whether the turn is animated
     */
    void setOrientation(int orientation, boolean withAnimation);
}
