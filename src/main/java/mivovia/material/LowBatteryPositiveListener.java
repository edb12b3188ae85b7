/*
 * Positive button handler of the low battery dialog: it has the controller post its power-off
 * runnable on the capture callback handler and stop the countdown.
 */
package mivovia.material;

import android.content.DialogInterface;

public final class LowBatteryPositiveListener implements DialogInterface.OnClickListener
{
    public final LowBatteryController controller;

    public LowBatteryPositiveListener(LowBatteryController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface unused, int i)
    {
        LowBatteryController.onPositiveClick(controller);
    }
}
