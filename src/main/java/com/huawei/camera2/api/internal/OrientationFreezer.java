/*
 * Lets callers pin the device orientation to a fixed angle, then release it to follow gravity
 * again.
 */
package com.huawei.camera2.api.internal;

public interface OrientationFreezer {
    /**
     * 冻结成指定的设备方向，这种模式下，无论重力方向如何改变，指定的设备方向不变。
     *
     * @param degrees 指定的设备方向
     */
    void freezeOrientation(int degrees);

    /**
     * 取消冻结，让方向能随重力方向改变。
     */
    void unfreezeOrientation();
}
