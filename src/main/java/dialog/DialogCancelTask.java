package dialog;

import com.huawei.camera2.utils.Log;

/**
 * Negative-button task of the story dialogs: the user kept things as they are, so nothing is
 * changed; the dialog closes itself.
 */
public final class DialogCancelTask implements Runnable {
    private static final String TAG = "DialogCancelTask";

    /**
     * Which dialog the task belongs to; 1 is the discard-segment dialog.
     */
    private final int kind;

    /**
     * Creates the task.
     *
     * @param kind which dialog the task belongs to
     */
    public DialogCancelTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Logging is the whole action for every kind; no state is changed, whichever dialog the
        // task belongs to.
        Log.debug(TAG, "dialog canceled, kind " + kind);
    }
}
