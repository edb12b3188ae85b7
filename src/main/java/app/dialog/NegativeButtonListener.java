package app.dialog;

import android.content.DialogInterface;

/**
 * The negative button of a guide dialog: it closes the dialog.
 */
final class NegativeButtonListener implements DialogInterface.OnClickListener {
    private final GuideDialogHandle handle;

    /**
     * Creates the listener.
     *
     * @param handle the dialog handle
     */
    NegativeButtonListener(GuideDialogHandle handle) {
        this.handle = handle;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // This goes through the handle, so a dialog that is not showing is left alone.
        handle.dismiss();
    }
}
