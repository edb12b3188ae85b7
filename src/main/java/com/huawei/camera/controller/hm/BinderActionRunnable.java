package com.huawei.camera.controller.hm;

/**
 * Dialog action of a dialog manager posted from a binder callback or a timer, run on the main
 * thread; the action codes are those of {@link TaskRunnables#runDialogAction}.
 */
final class BinderActionRunnable implements Runnable {
    private final HmCameraDialogManager manager;
    private final int action;

    BinderActionRunnable(HmCameraDialogManager manager, int action) {
        this.manager = manager;
        this.action = action;
    }

    @Override
    public void run() {
        // The action code is passed on unchecked; runDialogAction decides what it means.
        TaskRunnables.runDialogAction(manager, action);
    }
}
