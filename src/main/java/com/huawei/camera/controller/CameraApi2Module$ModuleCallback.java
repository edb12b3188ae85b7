package com.huawei.camera.controller;

/**
 * Callback of CameraApi2Module that runs when the core functions are attached; CameraCleanupTask
 * completes the pending work on the module it keeps.
 */
abstract class CameraApi2Module$ModuleCallback implements Runnable {
    /**
     * The module this callback belongs to.
     */
    final CameraApi2Module module;

    /**
     * The module is kept so the task run on attach can complete its pending work.
     */
    CameraApi2Module$ModuleCallback(CameraApi2Module module) {
        this.module = module;
    }
}
