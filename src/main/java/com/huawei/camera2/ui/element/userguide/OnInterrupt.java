/*
 * Declares registering a Runnable listener and a cancel operation.
 */
package com.huawei.camera2.ui.element.userguide;

interface OnInterrupt {
    void setOnInterruptListener(Runnable r);
    void cancel();
}
