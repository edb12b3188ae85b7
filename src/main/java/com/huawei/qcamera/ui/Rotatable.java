/*
 * Declares one callback taking an orientation and an animate flag.
 */
package com.huawei.qcamera.ui;

public interface Rotatable {
    void setOrientation(int orientation, boolean animate);
}
