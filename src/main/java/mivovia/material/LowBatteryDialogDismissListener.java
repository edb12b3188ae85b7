/*
 * Dismiss listener handed to the UI service's dialog wrapper along with the low battery dialog. On
 * dismissal it asks the controller to dismiss its stored dialog, which does nothing when no dialog
 * is stored.
 */
package mivovia.material;

import android.content.DialogInterface;

public final class LowBatteryDialogDismissListener implements DialogInterface.OnDismissListener
{
    public final LowBatteryController controller;

    public LowBatteryDialogDismissListener(LowBatteryController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        LowBatteryController.dismissDialog(controller);
    }
}
