package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.Log;

/**
 * A callback task posted to the event thread of {@link HmCameraCallbackHelper}, selected by kind: 0 registers the
 * remote controller callback.
 */
final class CallbackActionRunnable implements Runnable {
    private static final String TAG = "CallbackActionRunnable";

    private final int kind;
    private final HmCameraCallbackHelper helper;
    private final IHmCameraControllerInterfaceCallback callback;

    /**
     * Creates the task.
     *
     * @param kind the action to run
     * @param helper the callback helper the action runs on
     * @param callback the remote callback
     */
    CallbackActionRunnable(int kind, HmCameraCallbackHelper helper, IHmCameraControllerInterfaceCallback callback) {
        this.kind = kind;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Registration runs on the event thread, in line with the other tasks posted
                // there.
                HmCameraCallbackHelper.performRegisterCallback(helper, callback);
                break;
            // Any kind other than 0 only logs, and the callback is not registered.
            default:
                Log.warn(TAG, "unknown action kind " + kind);
                break;
        }
    }
}
