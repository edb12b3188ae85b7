package com.huawei.camera.controller.hm;

/**
 * Posted action of the controller service's screen receiver (kind 0: handle screen off) or of a
 * dialog manager (any other kind: the dialog action of {@link TaskRunnables#runDialogAction}).
 */
final class DialogActionRunnable implements Runnable {
    private final Object target;
    private final int kind;

    DialogActionRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 0 belongs to the screen receiver, so dialog actions must use kinds other than 0.
        if (kind == 0) {
            HmCameraControllerService$2.runScreenOffAction((HmCameraControllerService$2) target);
        } else {
            TaskRunnables.runDialogAction((HmCameraDialogManager) target, kind);
        }
    }
}
