package com.huawei.camera.controller.hm;

import android.view.View;

import com.huawei.camera2.function.ixdezo.audio.AudioSwitcherLayout;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.utils.Log;

/**
 * A task posted to the main thread that runs one action with a flag on its target; the kind picks the action and
 * fixes the target's type.
 */
public final class ModeActionRunnable implements Runnable {
    private static final String TAG = "ModeActionRunnable";

    private final Object target;
    private final boolean flag;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param target the object that the action works on
     * @param flag the flag of the action
     * @param kind the action: 1 shows or hides an audio switcher layout, 2 tells a slow shutter mode whether its
     *             scene view is shown
     */
    public ModeActionRunnable(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The casts are unchecked. A target whose class does not match the kind throws
        // ClassCastException on the thread that runs the task.
        switch (kind) {
            case 1:
                ((AudioSwitcherLayout) target).setVisibility(flag ? View.VISIBLE : View.GONE);
                break;
            case 2:
                SlowShutterMode.invokeNotifySceneConflict((SlowShutterMode) target, flag);
                break;
            default:
                Log.warn(TAG, "unknown kind " + kind);
                break;
        }
    }
}
