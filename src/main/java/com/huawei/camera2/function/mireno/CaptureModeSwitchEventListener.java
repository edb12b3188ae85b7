package com.huawei.camera2.function.mireno;

/**
 * Package-private; AbstractMireNoService implements both callbacks as empty methods.
 */
interface CaptureModeSwitchEventListener {
    void onCaptureModeSwitchFinish(boolean success);

    void onCaptureModeSwitchStart(boolean instantHide);
}
