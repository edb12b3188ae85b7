package com.huawei.camera2.api.internal;

import norrato.NorraToSceneExtension;

import com.huawei.camera2.utils.Log;

/**
 * Runs the action its id selects on its target; id 7 shows the capture tip of a NorraToSceneExtension.
 */
public final class RefreshDispatchRunnable implements Runnable {
    private static final String TAG = "RefreshDispatchRunnable";

    public final Object target;
    public final int id;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param id the task id, which picks the action
     */
    public RefreshDispatchRunnable(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 7:
                // For id 7 the target must be a NorraToSceneExtension; any other target makes this
                // cast throw ClassCastException.
                NorraToSceneExtension.showCaptureTip((NorraToSceneExtension) target);
                break;
            default:
                // An id with no action is only logged, and nothing runs.
                Log.warn(TAG, "no action for id " + id);
                break;
        }
    }
}
