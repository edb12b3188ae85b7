package com.huawei.camera2.function.mireno;

/**
 * AbstractMireNoService implements both callbacks as empty methods.
 */
public interface CameraSwitchAnimationEventListener {
    void onCameraSwitchAnimationFinish();

    void onCameraSwitchAnimationStart();
}
