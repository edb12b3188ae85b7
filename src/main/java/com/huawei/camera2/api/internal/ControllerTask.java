package com.huawei.camera2.api.internal;

import com.huawei.camera2.controller.BindingController;
import com.huawei.camera2.utils.Log;

/**
 * Controller work run off the main thread, chosen by kind: 2 releases a binding controller when
 * the camera is destroyed.
 */
public final class ControllerTask implements Runnable {
    private static final String TAG = "ControllerTask";

    private final Object controller;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param controller the controller the work is done on
     * @param kind       the work; 2 destroys a BindingController
     */
    public ControllerTask(Object controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        // For kind 2 the controller must be a non-null BindingController, or the cast or call
        // below throws when the task runs.
        if (kind == 2) {
            ((BindingController) controller).destroy();
        } else {
            // Any other kind does nothing beyond this warning.
            Log.warn(TAG, "no action for kind " + kind);
        }
    }
}
