/*
 * Contract for views whose content can be turned to an orientation.
 */
package com.huawei.camera2.commonui;

public interface Rotatable {
    void setOrientation(int orientation, boolean animation);
}
