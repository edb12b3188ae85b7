/*
 * Implemented by UI elements whose icon switches between two states chosen by a boolean.
 */
package com.huawei.camera2.ui.element;

public interface IconChangeable {
    void changeIcon(boolean state);
}
