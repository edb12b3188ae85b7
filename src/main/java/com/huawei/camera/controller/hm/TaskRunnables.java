package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.Log;

/**
 * Runnables that the dialog manager posts to its main-thread handler.
 */
final class TaskRunnables {
    private static final String TAG = "TaskRunnables";

    /**
     * Holds only a static method and the nested runnable, so it is never instantiated.
     */
    private TaskRunnables() {
    }

    /**
     * Runs one dialog action of the manager: 0 shows the dialog if allowed, 1 shows the
     * synchronizing dialog, 2 dismisses it once its minimum display time is over.
     *
     * @param manager the dialog manager
     * @param action the dialog action
     */
    static void runDialogAction(HmCameraDialogManager manager, int action) {
        switch (action) {
            case 0:
                HmCameraDialogManager.runShowDialog(manager);
                break;
            case 1:
                HmCameraDialogManager.runShowSynchronizingDialog(manager);
                break;
            case 2:
                HmCameraDialogManager.runDismissDialog(manager);
                break;
            default:
                Log.warn(TAG, "unknown dialog action " + action);
                break;
        }
    }

    /**
     * Posted dialog action of a dialog manager.
     */
    static final class ActionRunnable implements Runnable {
        private final HmCameraDialogManager manager;
        private final int action;

        ActionRunnable(HmCameraDialogManager manager, int action) {
            this.manager = manager;
            this.action = action;
        }

        @Override
        public void run() {
            // Goes through runDialogAction, so posted and direct actions share one switch. An
            // unknown action only logs a warning.
            runDialogAction(manager, action);
        }
    }
}
