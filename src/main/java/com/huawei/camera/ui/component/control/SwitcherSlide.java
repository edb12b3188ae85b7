package com.huawei.camera.ui.component.control;

/**
 * Slide operations of the mode switcher.
 */
public interface SwitcherSlide {

    /**
     * Called when slide the mode Switcher
     * 
     * @return true if mode change handled
     */
    boolean slideLeft();

    /**
     * Called when slide the mode Switcher
     * 
     * @return true if mode change handled
     */
    boolean slideRight();
}
