package app.task;

import app.ui.rulerlabel.OrientationLabelView;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class OrientationTask implements Runnable {
    private static final String TAG = "OrientationTask";

    /**
     * The task id, which picks the action.
     */
    public final int id;

    /**
     * The object the task acts on.
     */
    public final Object target;

    /**
     * The argument of the action.
     */
    public final Object arg;

    /**
     * Creates the task.
     *
     * @param id the task id
     * @param target the object the task acts on
     * @param arg the argument of the action
     */
    public OrientationTask(int id, Object target, Object arg) {
        // These fields are public and final. They are fixed here, and run reads them only once, on
        // its thread.
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Only id 10 has an action. Its target and arg must then be an OrientationLabelView and an
        // OrientationChanged, or the casts throw ClassCastException.
        if (id == 10) {
            // The landscape label has faded out: the portrait label comes back.
            OrientationLabelView.showPrimaryLabel((OrientationLabelView) target,
                    (GlobalChangeEvent.OrientationChanged) arg);
            return;
        }
        // Every other id only logs. The task then changes nothing.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
