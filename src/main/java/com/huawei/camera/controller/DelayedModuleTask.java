package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Work of CameraApi2Module posted on its delay handler. Kind 1 runs the part of the resume that
 * waits until the other startup resources are ready.
 */
public final class DelayedModuleTask implements Runnable {
    private static final String TAG = "DelayedModuleTask";

    private final CameraApi2Module module;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param module the camera module
     * @param kind   the action; 1 runs the later resume work
     */
    public DelayedModuleTask(CameraApi2Module module, int kind) {
        this.module = module;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 1 does any work. Any other value logs a warning, and the posted task does
        // nothing.
        if (kind == 1) {
            CameraApi2Module.onResumeLaterTask(module);
        } else {
            Log.warn(TAG, "unknown kind " + kind);
        }
    }
}
