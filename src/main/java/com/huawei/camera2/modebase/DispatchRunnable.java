/*
 * Pairs a target object with an integer selector so that either of two static actions can be
 * posted later as a plain Runnable. The caller must pass a target whose class matches the
 * selector.
 */
package com.huawei.camera2.modebase;

/* Runs the action selected by type on the given target. */
public final class DispatchRunnable implements Runnable {

    public final int type;
    public final Object target;

    public DispatchRunnable(Object o, int type) {
        this.type = type;
        target = o;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                VlogTimerController.runStopRecord((VlogTimerController) target);
                return;
            // Any type other than 0, not only 1, lands here, so the target must then be an
            // AbstractVideoMode or the cast throws ClassCastException.
            default:
                AbstractVideoMode.hideVideoTime((AbstractVideoMode) target);
                return;
        }
    }
}
