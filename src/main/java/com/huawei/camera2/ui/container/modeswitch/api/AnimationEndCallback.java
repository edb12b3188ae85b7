/*
 * Single-method callback interface, signalled when an animation has stopped.
 */
package com.huawei.camera2.ui.container.modeswitch.api;

public interface AnimationEndCallback {
    /**
     * When animation stopped
     */
    void animationEnd();
}
