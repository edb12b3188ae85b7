/*
 * Runnable carrying a target and an id that dispatches on the id when run: id 4 with a
 * LocationController target calls LocationController.requestTraceLocation on it and returns, and
 * every other pairing falls through to the warning log naming both.
 */
package tasks;

import com.huawei.camera2.function.location.LocationController;
import com.huawei.camera2.utils.Log;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class DelayedLocationRestore implements Runnable {
    private static final String TAG = "DelayedLocationRestore";

    /**
     * The object the task acts on.
     */
    public final Object target;

    /**
     * The task id, which picks the action.
     */
    public final int id;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param id the task id
     */
    public DelayedLocationRestore(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 4:
                // A target of another type under id 4 reaches the warning instead of failing with
                // a ClassCastException.
                if (target instanceof LocationController) {
                    LocationController.requestTraceLocation((LocationController) target);
                    return;
                }
                break;
            default:
                break;
        }
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
