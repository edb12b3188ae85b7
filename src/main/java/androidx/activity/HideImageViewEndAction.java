/*
 * Reuses the target and id fields of JobById but replaces its whole dispatch: only id 13 on an
 * AnimationControllerBase does anything, and JobById's own cases never run for this subclass.
 */
package androidx.activity;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.utils.Log;

/**
 * The end action of the treasure box's show animation: when the alpha animation ends it clears the controller's
 * "show running" flag, as the cancel callback does.
 */
public final class HideImageViewEndAction extends JobById {
    private static final String TAG = "HideImageViewEndAction";

    /**
     * Creates the action.
     *
     * @param target the animation controller
     * @param id the action id
     */
    public HideImageViewEndAction(Object target, int id) {
        super(target, id);
    }

    @Override
    public void run() {
        // Both the id and the type must match; any other pair, including a null target, reaches
        // the warning.
        if (id == 13 && target instanceof AnimationControllerBase) {
            AnimationControllerBase.invokeResetAlphaShowRunning((AnimationControllerBase) target);
            return;
        }
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
