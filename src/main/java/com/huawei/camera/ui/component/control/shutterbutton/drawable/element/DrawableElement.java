/*
 * Lets a shutter button drawable element start and stop its animation.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

public interface DrawableElement {

    void start();

    void stop();
}
