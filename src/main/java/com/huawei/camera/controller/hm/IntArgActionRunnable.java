package com.huawei.camera.controller.hm;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.Log;

/**
 * Defers one call that takes an int, selected by kind: 0 handles a camera event on a dialog
 * manager, 1 plays a sound action through the normal player, 2 shows a view that was hidden and
 * raised by the given offset, keeping it raised.
 */
public final class IntArgActionRunnable implements Runnable {
    private static final String TAG = "IntArgActionRunnable";

    private final int value;
    private final int kind;
    private final Object target;

    /**
     * Creates the action.
     *
     * @param value the int argument: an event, a sound action or an offset in pixels
     * @param kind the call to run
     * @param target the object the call runs on: a dialog manager, a context or a view
     */
    public IntArgActionRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The int is the event code handed to the dialog manager.
                HmCameraDialogManager.runOnEventCallback((HmCameraDialogManager) target, value);
                break;
            case 1:
                // SoundClips takes the sound action first and the context second.
                SoundClips.playNormalSound(value, (Context) target);
                break;
            case 2: {
                View view = (View) target;
                // A negative translation moves the view up by the offset; for example, 40 gives
                // translationY -40.
                view.setTranslationY(-value);
                // Alpha is set to fully opaque, which shows the view while it stays raised.
                view.setAlpha(1.0f);
                break;
            }
            default:
                Log.warn(TAG, "unknown action kind " + kind);
                break;
        }
    }
}
