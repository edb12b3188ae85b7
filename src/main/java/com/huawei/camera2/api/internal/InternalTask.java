package com.huawei.camera2.api.internal;

import camera.tips.TofStatusFunction;

import com.huawei.camera2.utils.Log;

/**
 * Runs the action its id selects on its target; id 8 shows the sensor-blocked tip of a TofStatusFunction.
 */
public final class InternalTask implements Runnable {
    private static final String TAG = "InternalTask";

    public final Object target;
    public final int id;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param id the task id, which picks the action
     */
    public InternalTask(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 8:
                // For id 8 the target must be a TofStatusFunction, or the cast throws when the
                // task runs.
                TofStatusFunction.showSensorBlockedTip((TofStatusFunction) target);
                break;
            default:
                // An unknown id is only logged, so a wrong id fails quietly.
                Log.warn(TAG, "no action for id " + id);
                break;
        }
    }
}
