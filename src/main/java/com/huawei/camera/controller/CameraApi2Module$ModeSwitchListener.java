package com.huawei.camera.controller;

/**
 * Mode switch callback of CameraApi2Module. It keeps the module it belongs to and the time the
 * current mode switch began, which ModeSwitchEndTask reads when the switch ends.
 */
abstract class CameraApi2Module$ModeSwitchListener extends CameraApi2Module.ModeSwitchCallbackImpl {
    /**
     * The module this callback belongs to.
     */
    final CameraApi2Module module;

    /**
     * Time in milliseconds at which the current mode switch began.
     */
    long startTime;

    /**
     * The module goes to the parent constructor as well; this field keeps it reachable for the
     * tasks that read startTime.
     */
    CameraApi2Module$ModeSwitchListener(CameraApi2Module module) {
        super(module);
        this.module = module;
    }
}
