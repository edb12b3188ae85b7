/*
 * Forwards any cancel of the low battery dialog, whether from the back key or the countdown's
 * cancel call, to the controller. The controller then posts its power-off runnable and stops the
 * countdown.
 */
package mivovia.material;

import android.content.DialogInterface;

public final class LowBatteryCancelListener implements DialogInterface.OnCancelListener
{
    public final LowBatteryController controller;

    public LowBatteryCancelListener(LowBatteryController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        LowBatteryController.onCancelDialog(controller);
    }
}
