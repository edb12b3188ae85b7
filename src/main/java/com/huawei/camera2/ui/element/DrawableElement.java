/*
 * Declares start and stop for an element drawn within a given width and height.
 */
package com.huawei.camera2.ui.element;

public interface DrawableElement {
    void start(int drawWidth, int drawHeight);

    void stop();
}
