package com.huawei.camera2.api.internal;

import mute.RingerModeMonitor;

import com.huawei.camera2.utils.Log;

/**
 * Runs the action its id selects on its target; id 5 applies the current ringer mode of a RingerModeMonitor to the mute state.
 */
public final class InternalDispatchTask implements Runnable {
    private static final String TAG = "InternalDispatchTask";

    public final Object target;
    public final int id;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param id the task id, which picks the action
     */
    public InternalDispatchTask(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 5:
                // For id 5 the target must be a RingerModeMonitor, or the cast throws when the
                // task runs.
                RingerModeMonitor.applyRingerMode((RingerModeMonitor) target);
                break;
            default:
                // An unknown id is only logged, so a wrong id fails quietly.
                Log.warn(TAG, "no action for id " + id);
                break;
        }
    }
}
