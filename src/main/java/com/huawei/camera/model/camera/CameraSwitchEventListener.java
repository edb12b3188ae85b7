/*
 * Callbacks for the start and finish of a camera switch.
 */
package com.huawei.camera.model.camera;

public interface CameraSwitchEventListener {

    void onCameraSwitchStart();

    void onCameraSwitchFinish();

}
