/*
 * Declares a single callback for objects asked to rearrange their layout.
 */
package com.huawei.camera2.api.uicontroller;

public interface IReArrangeable {
    void reArrangeLayout();
}
