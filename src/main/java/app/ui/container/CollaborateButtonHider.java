/*
 * Wraps one TipScreenArea action in a Runnable so it can be posted to the UI thread, choosing the
 * action by a type code.
 */
package app.ui.container;

import com.huawei.camera2.utils.Log;

/**
 * Runs a collaboration UI action of a TipScreenArea on the UI thread, chosen by type.
 */
final class CollaborateButtonHider implements Runnable {
    private static final String TAG = "LogHelper2";

    private final TipScreenArea area;
    private final int type;

    /**
     * Creates the task.
     *
     * @param area the tip screen area
     * @param type the action to run
     */
    CollaborateButtonHider(TipScreenArea area, int type) {
        this.area = area;
        this.type = type;
    }

    @Override
    public void run() {
        // Only type 2 does anything; any other value logs a warning and the task ends without
        // touching the area.
        if (this.type == 2) {
            // Collaboration mode was left after a mode switch: the button goes too.
            TipScreenArea.hideCollaborateButton(this.area);
            return;
        }
        Log.warn(TAG, "unknown action " + this.type);
    }
}
