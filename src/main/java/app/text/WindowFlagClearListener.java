/*
 * When the dialog shows, clears FLAG_NOT_FOCUSABLE on the given window so that it can take focus
 * and receive input such as keyboard text.
 */
package app.text;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public final class WindowFlagClearListener implements DialogInterface.OnShowListener {
    public final Window window;

    public WindowFlagClearListener(Window window) {
        this.window = window;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
