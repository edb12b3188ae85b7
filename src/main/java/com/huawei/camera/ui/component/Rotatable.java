package com.huawei.camera.ui.component;

/**
 * Interface of rotatable UI component.
 */
public interface Rotatable {
    /**
     * Set the orientation.
     * 
     * @param orientation indicate the orientation
     * @param animation indicate if it should use animation
     */
    void setOrientation(int orientation, boolean animation);

}
