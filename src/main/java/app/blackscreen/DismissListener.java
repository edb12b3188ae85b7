/*
 * When the dialog is dismissed, hides the full-screen view through the controller's UI service,
 * unless that service reports the view must be retained, in which case it stays shown.
 */
package app.blackscreen;

import android.content.DialogInterface;

final class DismissListener
        implements DialogInterface.OnDismissListener
{
    final BlackScreenController controller;

    DismissListener(BlackScreenController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        BlackScreenController blackScreenController = controller;
        if (!blackScreenController.uiService.isFullScreenViewNeedRetain())
        {
            blackScreenController.uiService.hideFullScreenView();
        }
    }
}
