/*
 * Called with VISIBLE or INVISIBLE when a tap expands or collapses the overlay.
 */
package com.huawei.camera2.function.pictureinpicture;

public interface PipVisibilityOperation {
    void doOperation(int visibility);
}
