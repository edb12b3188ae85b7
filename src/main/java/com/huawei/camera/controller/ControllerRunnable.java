package com.huawei.camera.controller;

import android.os.ConditionVariable;

import app.ixdezo.IxdeZoRenderThread;

import com.huawei.camera2.utils.Log;

/**
 * A posted task that runs one action on a target with one argument; the action code picks the
 * action and fixes the types of target and argument.
 */
public final class ControllerRunnable implements Runnable {
    private static final String TAG = "ControllerRunnable";

    private final int action;
    private final Object target;
    private final Object argument;

    /**
     * Creates the task.
     *
     * @param action the action code
     * @param target the object that the action works on
     * @param argument the argument of the action
     */
    public ControllerRunnable(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Only action 1 does anything. Its target must be an IxdeZoRenderThread and its argument a
        // ConditionVariable, or the cast throws ClassCastException.
        if (action == 1) {
            IxdeZoRenderThread.doRelease((IxdeZoRenderThread) target, (ConditionVariable) argument);
            return;
        }
        // Any other code only logs, and the task does nothing.
        Log.warn(TAG, "unknown action " + action);
    }
}
