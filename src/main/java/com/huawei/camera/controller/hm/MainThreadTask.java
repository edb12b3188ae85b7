/*
 * Defers one typed action on a receiver and an argument, and logs when the pair does not fit.
 * run() checks both objects with instanceof before casting, so a wrong type or an unknown type
 * code reaches the warning instead of throwing.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.utils.Log;

import mivovia.material.StickerOrientationController;

/**
 * A task posted to the main thread that runs the action selected by type on the receiver with
 * the given argument: 2 gives a new Xmage option bar adapter, built with its function
 * environment, the current sticker orientation before it subscribes to orientation changes.
 */
public final class MainThreadTask implements Runnable {
    private static final String TAG = "MainThreadTask";

    private final int type;
    private final Object receiver;
    private final Object argument;

    /**
     * Creates the task.
     *
     * @param type the action to run
     * @param receiver the object the action runs on; its class depends on type
     * @param argument the argument of the action; its class depends on type
     */
    public MainThreadTask(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (type) {
            case 2:
                // Orientation events reach the adapter only on change, so it starts from the
                // orientation the screen has now.
                if (receiver instanceof XmageRotateOptionImageScrollBarAdapter
                        && argument instanceof FunctionEnvironmentInterface) {
                    // Only the receiver and the current sticker orientation are passed on. The
                    // argument takes part only in the type check, so a receiver paired with an
                    // argument that is not a FunctionEnvironmentInterface is not updated.
                    XmageRotateOptionImageScrollBarAdapter.updateRotation(
                            (XmageRotateOptionImageScrollBarAdapter) receiver,
                            StickerOrientationController.getStickerOrientation());
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for every type but 2, and for type 2 with mismatched objects. A null receiver
        // fails instanceof and lands here too.
        Log.warn(TAG, "no action for type " + type + " on " + receiver);
    }
}
