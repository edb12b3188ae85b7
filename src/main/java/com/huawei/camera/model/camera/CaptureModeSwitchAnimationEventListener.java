/*
 * Callbacks for the start and finish of the capture-mode switch animation.
 */
package com.huawei.camera.model.camera;

public interface CaptureModeSwitchAnimationEventListener {

    void onCaptureModeSwitchAnimationStart();

    void onCaptureModeSwitchAnimationFinish();

}
