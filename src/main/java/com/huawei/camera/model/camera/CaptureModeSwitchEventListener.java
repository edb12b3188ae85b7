/*
 * Callbacks for the start and finish of a capture-mode switch, each taking one boolean.
 */
package com.huawei.camera.model.camera;

public interface CaptureModeSwitchEventListener {

    void onCaptureModeSwitchStart(boolean target);

    void onCaptureModeSwitchFinish(boolean isVideo);

}
