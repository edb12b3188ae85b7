package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Runs on the mode switch thread once a mode switch has ended. Kind 0 queues the menu page
 * initialisation of the module behind the mode switch work: TaskRunnable hands it on to the main
 * thread.
 */
public final class ModeSwitchDispatchTask implements Runnable {
    private static final String TAG = "ModeSwitchDispatchTask";

    private final CameraApi2Module.ModeSwitchCallbackImpl callback;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param callback the mode switch callback of the module
     * @param kind     the action; 0 initialises the menu page
     */
    public ModeSwitchDispatchTask(CameraApi2Module.ModeSwitchCallbackImpl callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 does anything. Any other kind is logged and dropped, so a new kind needs a
        // branch here.
        if (kind == 0) {
            // The TaskRunnable runs inline on this thread; the handoff to the main thread happens
            // inside it.
            new TaskRunnable(callback, 0).run();
        } else {
            Log.warn(TAG, "unknown kind " + kind);
        }
    }
}
