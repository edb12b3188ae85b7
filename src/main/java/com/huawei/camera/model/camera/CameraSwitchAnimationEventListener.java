/*
 * Callbacks fired at the start and end of the camera switch animation.
 */
package com.huawei.camera.model.camera;

public interface CameraSwitchAnimationEventListener {

    void onCameraSwitchAnimationStart();

    void onCameraSwitchAnimationFinish();

}
