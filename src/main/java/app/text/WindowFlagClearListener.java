package app.text;

import android.content.DialogInterface;
import android.view.Window;

public final class WindowFlagClearListener implements DialogInterface.OnShowListener {
    public final Window window;

    public WindowFlagClearListener(Window window) {
        this.window = window;
    }

    /**
     * Clears window flag 8 once the dialog is shown, keeping the dialog window as it was while it
     * is shown.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.window.clearFlags(8);
    }
}
