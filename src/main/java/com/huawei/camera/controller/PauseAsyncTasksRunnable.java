/*
 * Wraps one of two calls on a target so it can be posted as a Runnable, and the int code chooses
 * the call.
 */
package com.huawei.camera.controller;

public final class PauseAsyncTasksRunnable implements Runnable {
    public final int code;
    public final Object target;

    /**
     * The parameters come as target then code, while the fields and run() read code first.
     */
    public PauseAsyncTasksRunnable(Object target, int code) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        int code = this.code;
        Object target = this.target;
        // Code 0 requests missing core permissions; every other code pauses async tasks, so the
        // target type must match the code.
        switch (code) {
            case 0:
                ((CorePermissionController) target).requestMissingCorePermissions();
                return;
            default:
                // Negative codes land here as well as every positive one other than 0.
                CameraApi2Module.onPauseAsyncTasks((CameraApi2Module) target);
                return;
        }
    }
}
