package material;

import com.huawei.camera2.utils.Log;
import java.util.List;
import norrato.NorraToScene2Extension;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class ActionRunnable implements Runnable {
    private static final String TAG = "ActionRunnable";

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
    public ActionRunnable(int id, Object target, Object arg) {
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (id) {
            case 1:
                // The instanceof check keeps a target of another class from throwing; it falls
                // through to the warning instead.
                if (target instanceof NorraToScene2Extension) {
                    // The argument is passed on as a raw List; its elements are not checked here.
                    NorraToScene2Extension.addSceneIcons((NorraToScene2Extension) target, (List) arg);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for unknown ids and for id 1 with another target; a null target is logged as
        // null.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
