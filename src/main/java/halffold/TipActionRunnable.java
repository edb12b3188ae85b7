package halffold;

import com.huawei.camera2.utils.Log;

import norrato.NorraToScene2Extension;

/**
 * A task posted after the scene tip changed, picked by type: 6 updates the intelligence layout of the
 * scene extension once the scene icons are shown.
 */
public final class TipActionRunnable implements Runnable {
    private static final String TAG = "TipActionRunnable";

    private final Object target;

    private final int type;

    /**
     * Creates the task.
     *
     * @param target the object the action runs on
     * @param type the action to run
     */
    public TipActionRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        // Type 6 needs a NorraToScene2Extension target; any other type, or a target of another
        // class, only logs a warning.
        if (type == 6 && target instanceof NorraToScene2Extension) {
            NorraToScene2Extension.updateIntelligenceLayout((NorraToScene2Extension) target);
            return;
        }
        Log.warn(TAG, "no action for type " + type);
    }
}
