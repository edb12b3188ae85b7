package com.huawei.camera.ui.element;

/**
 * The UI element whose layout rotates by orientation of device
 * 
 */
public interface Rotatable {

    /**
     * Set the orientation of UI element
     * 
     * @param orientation the orientation
     * @param animation whether the change is animated
     */
    public void setOrientation(int orientation, boolean animation);

}
